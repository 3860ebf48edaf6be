/*
 * Holds process-wide static flags: a debug query that always returns false, and the calendar
 * on/off setting GoogleCalendar checks.
 */
package tw.org.renmevik.phonereg.util;

public class ConfigUtils {
    static boolean isDebug = false;
    private static boolean CalendarSetting;

    public static boolean getIsDebug(){
        isDebug = false;
        return false;
    }

    public static void setCalendarSetting(boolean value){
        CalendarSetting=value;
    }

    public static boolean getCalendarSetting(){
        return CalendarSetting;
    }
}
