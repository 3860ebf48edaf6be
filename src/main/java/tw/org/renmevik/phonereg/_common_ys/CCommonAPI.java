/*
 * Static helpers shared by the app's screens: message, error, loading and date-picker dialogs (the
 * picker can show Minguo years), date parsing and formatting through java.text, Joda-Time and
 * java.time, stream and raw-resource reading, form checks and version comparison. The class keeps
 * no state of its own, but several methods reach the app context through
 * CgmhActivity.getContext(), so that context must be available when they run. Error display runs
 * from showWSErrorMessage into showMessageDlg. The loading dialog pairs showLoadingDialog, which
 * only builds the dialog, with dismissLoadingDialog. DLog, ILog and ELog, which the other methods
 * call for logging, have empty bodies, so those calls write nothing.
 */
package tw.org.renmevik.phonereg._common_ys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.Chronology;
import java.time.chrono.MinguoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DecimalStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.R;

public class CCommonAPI {

    /**
     * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and
     * non-empty input always ends with "\n". Closing the reader also closes the stream that was
     * passed in.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
            sb.append(line).append("\n");
        reader.close();
        return sb.toString();
    }

    /**
     * Looks only at fields declared by the object's runtime class, not inherited ones. The
     * matching value goes through String.valueOf, so a null field gives "null" and a name with no
     * match gives "".
     */
    public static String getObjectValue(Object obj, String strValueName) throws IllegalArgumentException, IllegalAccessException {


        Class objcls = obj.getClass();
        HashMap hasMap = new HashMap();
        Field[] fields = objcls.getDeclaredFields();
        String retValue = "";
        for (int i = 0; i < fields.length; i++) {
            String strKey = fields[i].getName();
            if (strKey.equals(strValueName)) {
                Object objVal = fields[i].get(obj);
                retValue = String.valueOf(objVal);
                DLog("get value ", strKey + " / " + retValue);
            }
        }

        return retValue;
    }

    /**
     * Maps a web-service error type to a message using two parallel string-array resources, where
     * errCodes[i] pairs with errMsg[i]. For "ErrUser" the caller's message is kept, unless it is
     * null or empty, in which case errMsg[0] is used.
     */
    public static void showWSErrorMessage(Context ctx, String errType, String errMsg) {

        String[] errCodes = ctx.getResources().getStringArray(R.array.errCodes);
        String[] errCodeStr = ctx.getResources().getStringArray(R.array.errMsg);

        if (errType.equals("ErrUser")) {
            if (errMsg == null || errMsg.equals("")) {
                errMsg = errCodeStr[0];
            }
        } else {

            // The loop has no break, so the last matching code wins. An unknown type leaves the
            // index at 0 and shows the first message.
            int firstMatch = 0;
            for (int i = 0; i < errCodes.length; i++) {
                if (errType.equals(errCodes[i])) {
                    firstMatch = i;
                }
            }
            errMsg = errCodeStr[firstMatch];
        }

        showMessageDlg(ctx, "錯誤", errMsg);

    }

    /**
     * The dialog cannot be cancelled, so only the OK button closes it, and a blank or all-space
     * title is left off. The one-element array lets the anonymous listener clear the dialog
     * reference after dismissing it.
     */
    public static void showMessageDlg(final Context ctx, String title, String msg) {
        final AlertDialog[] mAlertDialog = new AlertDialog[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        if (!title.trim().equals("")) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog[0] = null;
            }
        });
        builder.setCancelable(false);
        mAlertDialog[0] = builder.create();
        mAlertDialog[0].show();
    }
    
    /**
     * Same dialog as showMessageDlg, but OK also finishes the screen, so ctx must be an Activity
     * or the cast in the listener fails.
     */
    public static void showMessageDlgAndBack(final Context ctx, String title, String msg) {
        final AlertDialog[] mAlertDialog = new AlertDialog[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        if (!title.trim().equals("")) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog[0] = null;
                ((Activity)ctx).finish();
            }
        });
        builder.setCancelable(false);
        mAlertDialog[0] = builder.create();
        mAlertDialog[0].show();
    }

    //傳入Date物件與格式
    public static String dateFormat(Date date, String pattern) {
        // The one-argument SimpleDateFormat constructor uses the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    //傳入年月日和格式
    public static String dataFormatFromYMD(int year, int month, int day, String pattern) {
        // month is zero-based, as Calendar.MONTH expects (0 = January). Hour and minute stay at
        // the current time, which matters only if the pattern prints them.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);

        return dateFormatFromCalendar(c, pattern);
    }

    //傳入yyyyMMdd格式字串和格式
    public static String dateFormat(Context ctx, String strDate, String pattern) {
        // If strDate is not in yyyyMMdd form, the ParseException is only printed and the current
        // date and time are formatted instead, so the caller gets a string rather than an error.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        Date date = new Date();

        try {
            date = sdf.parse(strDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    //傳入字串與inPattern和格式
    public static String strDateFormat(Context ctx, String strDate, String inPattern, String pattern) {
        // Same fallback as above: input that does not match inPattern formats the current moment.
        SimpleDateFormat sdf = new SimpleDateFormat(inPattern);

        Date date = new Date();

        try {
            date = sdf.parse(strDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    //自Calendar作格式化
    public static String dateFormatFromCalendar(Calendar cal, String pattern) {
        Date date = CalendarToDate(cal);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    //自String取得Date
    public static DateTime StrToDate(Context ctx, String strDate, String pattern) {
        // This is a Joda-Time parse: unlike stringToDate below, input that does not match throws
        // IllegalArgumentException instead of returning null.
        return DateTimeFormat.forPattern(pattern).parseDateTime(strDate);
    }

    public static DateTime StrToDate(String strDate, String pattern) {
        return DateTimeFormat.forPattern(pattern).parseDateTime(strDate);
    }

    /**
     * Parse errors reach the caller as ParseException. The calendar uses the default time zone and
     * locale.
     */
    public static Calendar dateStringToCalendar(String dateString,String pattern) throws ParseException {
        Date date = new SimpleDateFormat(pattern).parse(dateString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    //自Calendar取得Date
    public static Date CalendarToDate(Calendar cal) {
        return cal.getTime();
    }

    /**
     * Changes and returns the same Calendar, so the caller's instance moves too.
     */
    public static Calendar addMonth(Calendar cal, int val) {
        cal.add(Calendar.MONTH, val);
        return cal;
    }

    //當欲顯示的時間沒有加上冒號，加上冒號後回傳
    public static String displayTime(String strDate) {
        // Only input of exactly four characters is split, so "0930" becomes "09:30". Any other
        // length, including an already formatted "09:30", is returned unchanged.
        if (strDate.length() == 4) {
            String s1_2 = strDate.substring(0, 2);
            String s3_4 = strDate.substring(2, 4);
            return s1_2 + ":" + s3_4;
        } else {
            return strDate;
        }
    }

    //時間選單用
    //將時分傳入,回乎取得時間字串  ex:  11:31  return: 1131
    public static String timeString(int hour, int min) {
        // Pads each part to two digits: (9, 5) gives "0905", the four-digit form that displayTime
        // turns back into "09:05".
        String h = String.format("%02d", hour);
        String m = String.format("%02d", min);
        return h + m;
    }

    //Birthday Picker 預設年份生日初始化用
    public static Calendar initBirthday(Calendar calendar) {

        //40年前
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 40);
        // Month index 6 is July because Calendar months start at 0, so the picker opens on July 15
        // of the year 40 years back. The passed calendar is changed in place.
        calendar.set(Calendar.MONTH, 6);
        calendar.set(Calendar.DAY_OF_MONTH, 15);

        return calendar;
    }

    /**
     * Logs each SOAP property as "name : value" through DLog, in property order.
     */
    public static void logRequest(SoapObject requestObject) {
        for (int i = 0; i < requestObject.getPropertyCount(); i++) {
            PropertyInfo propertyInfo = new PropertyInfo();
            requestObject.getPropertyInfo(i, propertyInfo);
            DLog("Soap", propertyInfo.name + " : " + requestObject.getProperty(i));
        }
    }

    //將Inputstream 轉成String
    public static String steam2string(InputStream is) {
        // Reads as many bytes as is.available() reports, in a single read call, and decodes them
        // with the platform default charset. On IOException the stack trace is printed and the
        // buffer is still decoded; it is empty if available() itself failed.
        byte[] buffer = new byte[0];
        try {
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(buffer);
    }

    //驗證欄位輸入狀態, 於進入下一頁前使用
    public static String chkCommonPatInput(String idno, String birthday, boolean checkCaptcha, String captcha, String inputCaptcha) {
        // Returns "" when every check passes. Each blank field adds a "-- label --" line; the
        // lines are joined by newlines and headed by please_input_info. For example, a blank ID
        // and a blank birthday give the header, then the ID line, then the birthday line. The
        // captcha is compared only when no field is blank, exactly and case-sensitively, and a
        // mismatch yields CaptchaWrong.
        String valid = "";
        if (idno.trim().length() == 0) {
            valid = "-- " + CgmhActivity.getContext().getString(R.string.id_number) + " --";
        }

        if (birthday.trim().length() == 0) {
            if (valid.trim().length() != 0) {
                valid = valid + "\n";
            }
            valid = valid + "-- " + CgmhActivity.getContext().getString(R.string.birthday) + " --";
        }

        if (checkCaptcha) {
            if (inputCaptcha.trim().length() == 0) {
                if (valid.trim().length() != 0) {
                    valid = valid + "\n";
                }
                valid = valid + "-- " + CgmhActivity.getContext().getString(R.string.theCaptcha) + " --";
            }
        }

        if (valid.trim().length() != 0) {
            String intputMsg = CgmhActivity.getContext().getString(R.string.please_input_info);
            valid = intputMsg + "\n" + valid;

            return valid;
        } else {
            if (checkCaptcha) {
                DLog("mCaptcha", captcha);
                DLog("inputCaptcha", inputCaptcha);
                if (!captcha.equals(inputCaptcha)) {
                    valid = CgmhActivity.getContext().getString(R.string.CaptchaWrong);
                }
            }
            return valid;
        }

    }

    /**
     * Add months in latest day
     *
     */
    public static Date dateAddMonth(Date date, int month) {
        // Calendar.add clamps the day to the length of the target month, so January 31 plus one
        // month gives the last day of February. The Date passed in is not changed.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, month);
        return cal.getTime();
    }

    /**
     * The same clamping applies here: February 29 plus one year lands on February 28.
     */
    public static Date dateAddYears(Date date, int year) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * Adding days rolls over months and years: December 31 plus 1 gives January 1.
     */
    public static Date dateAddDays(Date date, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the browser. The
     * fallback start is not wrapped in a try, so if nothing can handle the URL the
     * ActivityNotFoundException reaches the caller.
     */
    public static void openURLinChrome(Context ctx , String strURL){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed, so allow user to choose instead
            i.setPackage(null);
            ctx.startActivity(i);
        }
    }

    /**
     * Splits the text into 1000-character pieces by recursion, so each logcat entry stays short:
     * 2500 characters log as 1000, then 1000, then 500. The tag is the second argument, not the
     * first.
     */
    static public void longLog(String str, String TAG) {
        if (str.length() > 1000) {
            Log.d(TAG, str.substring(0, 1000));
            longLog(str.substring(1000), TAG);
        } else
            Log.d(TAG, str);
    }

    /**
     * Reads a raw resource as text through steam2string, then closes the stream; a failure to
     * close is only printed.
     */
    public static String getJsonStr(Context ctx, int id) {
        InputStream is = ctx.getResources().openRawResource(id);
        String jsonStr = steam2string(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Reads a static int field of c by name; for a static field, getInt ignores its argument. Any
     * failure to look up or read the field returns -1.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Masks the middle of a string, keeping beginLen leading and endLen trailing characters and
     * writing after once for each hidden character: "abcdefghij" with 2, 3 and "*" becomes
     * "ab*****hij". A string no longer than beginLen + endLen comes back unchanged.
     */
    public static String filterString(String strIn, int beginLen, int endLen, String after) {
        String strFilter = strIn;
        if (strFilter.length() > beginLen + endLen) {
            String first = strFilter.substring(0, beginLen);
            String end = strFilter.substring(strFilter.length() - endLen, strFilter.length());
            StringBuilder strAfter = new StringBuilder();
            for (int i = 0; i < strFilter.length() - beginLen - endLen; i++) {
                strAfter.append(after);
            }

            strFilter = first + strAfter.toString() + end;
        }


        return strFilter;
    }

    /**
     * Null, empty or unparseable input returns null instead of throwing; parse errors are only
     * printed.
     */
    public static DateTime stringToDate(String strDate, String format) {
        DateTime birthday = null;
        if (strDate != null && !strDate.equals("")) {
            try {
                birthday = DateTimeFormat.forPattern(format).parseDateTime(strDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return birthday;
    }

    //取IP
    public static String getIP() {
        // Reads the IPv4 address of the current Wi-Fi connection, held as an int, and formats it
        // as dotted text. Only the Wi-Fi connection is consulted.
        String ip = "";
        WifiManager wifiManager = (WifiManager) CgmhActivity.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        ip = Formatter.formatIpAddress(ipAddress);
        return ip;
    }

    //Get dips from code pixel
    public static int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = CgmhActivity.getContext().getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    static public void DLog(String strTag, String strInfo) {
    }

    static public void ILog(String strTag, String strInfo) {
    }

    static public void ELog(String strTag, String strInfo) {
    }


    //TWN Date Picker
    public static void setDatePickerDialogTWN(DatePickerDialog datePicker) {
        // Shows the year column in Minguo years by formatting the value minus 1911, so 2000
        // appears as 89. The selected value stays Gregorian, so the listener still receives
        // Gregorian years. The columns are found through getIdentifier, using the framework's own
        // "year" and "day" view IDs.
        DatePicker dp = datePicker.getDatePicker();
        dp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Resources r = CgmhActivity.getContext().getResources();
        NumberPicker yearNumberPicker = (NumberPicker) dp.findViewById(r.getIdentifier("year", "id", "android"));
        yearNumberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d", value - 1911);  //中華民國元年 = 西元1912年
            }
        });
        // The day column gets a plain %d formatter, so days show without leading zeros.
        final NumberPicker dayNumberPicker = (NumberPicker) dp.findViewById(r.getIdentifier("day", "id", "android"));

        dayNumberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d", value);
            }
        });


    }

    /**
     * Converts the Date to a LocalDate in the system default time zone and formats it in
     * MinguoChronology, so the year field prints the ROC year (2000 gives 89). Digits follow the
     * default locale's DecimalStyle. parseLenient affects only parsing, not this formatting.
     */
    public static String DateToTwnDateStr(Date input, String format) {
        Chronology chrono;
        chrono = MinguoChronology.INSTANCE;

        DateTimeFormatter fmtHSK = new DateTimeFormatterBuilder()
                .parseLenient().appendPattern(format)
                .toFormatter()
                .withChronology(chrono)
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault()));

        Instant instant = input.toInstant();

        LocalDate local = instant.atZone(ZoneId.systemDefault()).toLocalDate();
        return fmtHSK.format(local);
    }


    /**
     * curCalendar's month is zero-based, which is what DatePickerDialog expects. isAd false gives
     * the ROC title and the Minguo year display; true keeps Gregorian years. The dialog is shown
     * right away, and the chosen date goes to listener.
     */
    public static void showDatePicker(Context ctx, DatePickerDialog.OnDateSetListener listener, Calendar curCalendar, Boolean isAd) {

        DatePickerDialog datePicker = new DatePickerDialog(ctx, DatePickerDialog.THEME_HOLO_LIGHT, listener, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH));
        if (isAd == false) {
            datePicker.setTitle(ctx.getString(R.string.common_input_twn_year));
            setDatePickerDialogTWN(datePicker);
        } else {
            datePicker.setTitle(ctx.getString(R.string.common_input_ad_year));
        }
        datePicker.show();


    }


    //Check has input JCK
    public static boolean checkhasJCK(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);

        if (m.find()) { //find() 可找到部分符合MATCHER
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the dialog but does not show it: callers show it and later pass it to
     * dismissLoadingDialog. The progress bar is set to 450 by 450 pixels. With an empty msg, the
     * text view is hidden and the window background made transparent, leaving only the spinner.
     */
    public static androidx.appcompat.app.AlertDialog showLoadingDialog(Context ctx, LayoutInflater inflater, String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
        View dialogView = inflater.inflate(R.layout.common_dialog_loading,null);

        final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        progressBar.setLayoutParams( new LinearLayout.LayoutParams(150 * 3,150 * 3));

        TextView loadingMessage = dialogView.findViewById(R.id.loadingMessage);
        if( msg.equals("")){
            loadingMessage.setVisibility(View.GONE);
        }else{
            loadingMessage.setText(msg);
        }


        builder.setView(dialogView);
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        if( msg.equals("")  && (dialog.getWindow() != null)){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;

    }

    /**
     * Accepts null and skips a dialog that is not showing, so it can be called more than once.
     */
    public static void dismissLoadingDialog(androidx.appcompat.app.AlertDialog dialog) {
        if ( dialog != null && dialog.isShowing() == true) {
            dialog.dismiss();
        }
    }

    /**
     * Only v1 is cut at its first space, so "1.2.3 (beta)" compares as "1.2.3"; v2 is used whole.
     * Parts are compared as numbers, and a missing part counts as 0: "1.10" against "1.9" gives 1,
     * and "1.2" against "1.2.0" gives 0. A part that is not a number throws NumberFormatException.
     */
    public static int compareVersionStrings(String v1, String v2) {
        //只比較空白之前的字串
        String[] lastCheckedApiVersionArray = v1.split(" ");
        v1 = lastCheckedApiVersionArray[0];

        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;

        while (i < vals1.length || i < vals2.length) {
            int v1AsInt = (i < vals1.length) ? Integer.parseInt(vals1[i]) : 0;
            int v2AsInt = (i < vals2.length) ? Integer.parseInt(vals2[i]) : 0;

            if (v1AsInt < v2AsInt) {
                return -1;
            } else if (v1AsInt > v2AsInt) {
                return 1;
            }
            i++;
        }

        return 0;
    }

    /**
     * Like compareVersionStrings, but never throws: each part counts by its leading digits (none
     * counts as 0), so a store page's text such as "Varies with device" is not taken as newer.
     */
    public static int compareVersionNumbers(String v1, String v2) {
        String[] vals1 = v1.trim().split("\\.");
        String[] vals2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(vals1.length, vals2.length); i++) {
            // Everything from the first non-digit onward is dropped, and "0" is put in front so an
            // empty remainder still parses: "3b" gives 3 and "beta" gives 0. Comparing "2" with
            // "2.0.1" reaches the third part as 0 against 1 and returns -1.
            int x = i < vals1.length ? Integer.parseInt("0" + vals1[i].trim().replaceAll("\\D.*", "")) : 0;
            int y = i < vals2.length ? Integer.parseInt("0" + vals2[i].trim().replaceAll("\\D.*", "")) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * Logs each key with its value and the value's runtime class name, or "null" for a null value,
     * through DLog. A null bundle logs nothing.
     */
    public static void listAllBundle(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // 取得 Bundle 中的鍵值對
                Object value = bundle.get(key);
                // 列印鍵值對
                DLog("BundleDebug",String.format("%s: %s (%s)", key, value, (value != null) ? value.getClass().getName() : "null"));
            }
        }
    }
}
