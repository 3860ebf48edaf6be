package tw.org.renmevik.phonereg.util.model;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date helpers. Dates are stored as yyyyMMdd and shown as yyyy/MM/dd.
 */
public class Date {

    /**
     * True when today lies between the two yyyyMMdd dates, both days included.
     */
    public static boolean checkDateInRange(String from, String to) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date());
        return today.compareTo(from) >= 0 && today.compareTo(to) <= 0;
    }

    /**
     * Stored birthday to display text: "19720601" gives "1972/06/01". Any other text is returned
     * as it is, and null gives "".
     */
    public static String formatBirthday(String birthday) {
        if (birthday == null) {
            return "";
        }
        if (birthday.length() == 8) {
            return birthday.substring(0, 4) + "/" + birthday.substring(4, 6) + "/" + birthday.substring(6, 8);
        }
        return birthday;
    }

    /**
     * Display text back to the stored form: the slashes are removed, so "1972/06/01" gives
     * "19720601".
     */
    public static String trimBirthday(String birthday) {
        if (birthday == null) {
            return "";
        }
        return birthday.replace("/", "");
    }
}
