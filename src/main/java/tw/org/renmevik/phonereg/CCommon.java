/*
 * Gathers static helpers used across the app's screens: conversion between Gregorian yyyyMMdd
 * strings and Republic of China years (Gregorian minus 1911), date formatting with weekday names
 * from string-array resources, error dialogs looked up in parallel code and message arrays,
 * network and package checks, image-to-Base64 encoding and file utilities. Most nested classes are
 * stateless groups of static methods; SortData, KeyBoardAction and Scan.DoWS keep per-instance
 * state. Scan carries the check-in flow. A scanned URL yields a hidden code and a type that are
 * handed to M15_I01_Activity. DoWS.go runs a web-service call on a worker thread and posts the
 * outcome to a main-thread Handler, which may offer to insert the person into the Family table of
 * the SQLCipher database before calling the caller's listener.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;

import tw.org.renmevik.phonereg.M06.M06_I09_CallDeptList;

import tw.org.renmevik.phonereg.M06.M06_I00_UserList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;
import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import simonvt.net.holopicker.MyAlertDialogFragment;
import simonvt.net.holopicker.OnDialogFragmentListener;
import simonvt.net.holopicker.datepicker.DatePicker;

import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M12.M12_I01_Query_Surgery;
import tw.org.renmevik.phonereg.M15.F_M15;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.M15.WebService_M15;
import tw.org.renmevik.phonereg.dataclass.CGetOprPtdynamic;
import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.AppReceiver;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * The DefaultLocale suppression covers calls such as toUpperCase in UpcaseFirstLast, which use the
 * device's default locale rather than an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class CCommon {
    /**
     * Screen-mode codes carried in intent extras; activitySelector puts Flag_Surgery under the
     * "Flag_Query" key.
     */
    public static final int Flag_Reg = 1;
    public static final int Flag_Surgery = 2;
    public static final int Flag_ToccQuickQry = 3;

    //hospital_b
    public static final String hospital_b_url = "https://www1.hospital.example/branch/b";

    /**
     * Unlike the constants around it, this is not final, so any code in the process can reassign
     * it and every later reader sees the new value.
     */
    public static String memberHospitalID = "PHR";
    /**
     * Sentinel error ID: both showErrorMessage variants show the caller's own text for it instead
     * of looking the ID up in the errCodes resource array.
     */
    public static final String ERR_USER = "ErrUser";
    /**
     * Barcode format names handed to the ZXing IntentIntegrator; ScanQR restricts scanning to
     * ONE_D_CODE_QR, and ScanCustom accepts any of these names.
     */
    public static final String ONE_D_CODE_QR = "QR_CODE";
    public static final String CODE_TYPES_CODE39 = "CODE_39";

    /**
     * Persists the start-screen code in the "App" preferences through SharedPreferencesHelper and
     * passes on its Boolean result.
     */
    public static Boolean setStartActivity(Context ctx, int activity) {
        return SharedPreferencesHelper.getInstance(ctx, "App").setStartActivity(activity);
    }

    /**
     * Resolves the stored code back to an activity class; changeActivity depends on this returning
     * the class just saved by setStartActivity.
     */
    public static Class getStartActivity(Context ctx) {
        return SharedPreferencesHelper.getInstance(ctx, "App").getStartActivity();
    }

    /**
     * The order matters: the code is saved first so that getStartActivity resolves the class that
     * was just stored. CLEAR_TOP together with SINGLE_TOP reuses an instance of that activity
     * already in the task, closing the activities above it and delivering the intent to it. The
     * calling activity is then finished. Any exception, such as one from an unresolved class, is
     * only printed, and the screen stays where it is.
     */
    static void changeActivity(Context context, int code) {
        try {
            setStartActivity(context, code);
            Intent intent = new Intent(context, getStartActivity(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean verificationMail(String mail) {
        String regex = "(?i)^[_a-z0-9-]+([.][_a-z0-9-]+)*@[a-z0-9-]+([.][a-z0-9-]+)*$";
        return mail.matches(regex);
    }

    // dp-->pixel
    public static float convertDpToPixel(float dp, Context context) {
        // Android's baseline density is 160 dpi, so the scale is densityDpi / 160. For example, 16
        // dp on a 480 dpi screen gives 16 × 3 = 48 px. The result is not rounded.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / 160.0F);
    }
    // 首尾大寫
    public static String UpcaseFirstLast(String s) {
        // Uses the default locale for both changes. For example, "abc" becomes "AbC", and "a"
        // becomes "A" because the second step needs at least two characters. An empty string comes
        // back unchanged, and null throws.
        if (s.length() >= 1) {
            s = s.substring(0, 1).toUpperCase() + s.substring(1, s.length());
        }
        if (s.length() >= 2) {
            s = s.substring(0, s.length() - 1) + s.substring(s.length() - 1, s.length()).toUpperCase();
        }
        return s;
    }

    /**
     * Takes the first four characters as the Gregorian year and the next four as MMdd, and drops
     * anything after the eighth character. For example, "20240315" gives 2024 − 1911 = 113,
     * formatted as "0113", so the result is "01130315". A year before 1911 turns negative and
     * DecimalFormat gives it a sign, e.g. 1906 becomes "-0005". A string shorter than eight
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String DateToTaiwanDate(String strDate) {
        String strTWYear = strDate.substring(0, 4);
        String strMD = strDate.substring(4, 8);
        int nTWYear = Integer.valueOf(strTWYear) - 1911;
        DecimalFormat newTWYear = new DecimalFormat("0000");
        String Years = newTWYear.format(nTWYear);
        return (Years + strMD);
    }
    // 算年齡
    public static int getAge(String birthday) {
        // Joda measures completed years between the birth date and today's local date. For
        // example, a birthday of 20000316 checked on 20240315 gives 23. An unparseable string
        // throws from parseLocalDate and is not caught here.
        LocalDate birthdate = DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(birthday);
        LocalDate now = new LocalDate();
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());
        return period.getYears();
    }

    /**
     * Works only for patterns that format as a number within int range. "yyyyMMdd" gives 20240315.
     * Patterns with separators, or long ones such as "yyyyMMddHHmm", throw NumberFormatException.
     */
    public static int getToday(String pattern) {
        String sDate = new SimpleDateFormat(pattern).format(new Date());
        LogUtils.debug("date ", sDate);
        return Integer.valueOf(sDate);
    }

    /**
     * An invalid pattern throws from the SimpleDateFormat constructor, before the try block is
     * reached, so only formatting failures fall back to the empty string.
     */
    public static String getTodayStr(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        String strDate = "";
        try {
            strDate = sdf.format(date);
            LogUtils.debug("date ", strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    // 全型轉半型
    public static String chartToFullwidth(String src) {
        // The ideographic space U+3000 becomes an ASCII space. Characters strictly between U+FF00
        // and U+FF5F move down by 0xFEE0 (65248) onto ASCII 0x21 to 0x7E; for example, 'Ａ'
        // (U+FF21) becomes 'A' (U+0041). All other characters pass through unchanged.
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Reverses DateToTaiwanDate. A leading '-' marks a five-character signed year, so the month
     * and day are read from positions 5 to 9 instead of 4 to 8. For example, "01130315" gives 113
     * + 1911 = 2024, so "20240315". "-00050101" gives −5 + 1911 = 1906, so "19060101".
     */
    public static String TaiwanDateToDate(String strTWDate) {
        String strTWYear = strTWDate.substring(0, 4);
        String strMD = "";
        if (strTWDate.substring(0, 1).equals("-")) {
            strMD = strTWDate.substring(5, 9);
            strTWYear = strTWDate.substring(0, 5);
        } else {
            strMD = strTWDate.substring(4, 8);
        }
        int nEngYear = Integer.valueOf(strTWYear) + 1911;
        DecimalFormat newEngYear = new DecimalFormat("0000");
        String Years = newEngYear.format(nEngYear);
        return (Years + strMD);
    }

    /**
     * Despite the parameter name, strTWDate is parsed as a Gregorian yyyyMMdd date, and the ROC
     * year comes from its first four digits minus 1911. An empty string returns "" straight away.
     * If parsing fails, tmpDate keeps the current time, so the month, day and weekday come from
     * now while the year still comes from the string.
     */
    public static String dateTaiwanFormat(Context context, String strTWDate, int nOutTWDateType, int nTypeDayOfWeek) {
        if (strTWDate.equals("")) {
            return "";
        }
        SimpleDateFormat tmpSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date tmpDate = new Date();
        try {
            tmpDate = tmpSimpleDateFormat.parse(strTWDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String strTmpOut = "";
        String strTailDayOfweek = "";

        // Date.getDay() returns 0 for Sunday through 6 for Saturday, so each weekday array must
        // have at least seven entries starting with Sunday. Type 0 adds no weekday, types 1 to 4
        // pick their own array, and any other value falls back to weekday_type1.
        String strDayofWeekArr[] = context.getResources().getStringArray(R.array.weekday_type1);
        switch (nTypeDayOfWeek) {
            case 0:
                strTailDayOfweek = "";
                break;
            case 1:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type1);
                strTailDayOfweek = " " + strDayofWeekArr[tmpDate.getDay()];
                break;
            case 2:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type2);
                strTailDayOfweek = " " + strDayofWeekArr[tmpDate.getDay()];
                break;
            case 3:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type3);
                strTailDayOfweek = " " + strDayofWeekArr[tmpDate.getDay()];
                break;
            case 4:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type4);
                strTailDayOfweek = " " + strDayofWeekArr[tmpDate.getDay()];
                break;
            default:
                strTailDayOfweek = " " + strDayofWeekArr[tmpDate.getDay()];
                break;
        }
        String strTWYear = strTWDate.substring(0, 4);
        int nTWYear = Integer.valueOf(strTWYear) - 1911;
        DecimalFormat newTWYear = new DecimalFormat("0000");
        // For 20240315 the output is: type 0 gives "113年3月15日"; type 1 gives "民國113年3月15日"; type 2
        // gives "113/3/15". Month and day are not zero-padded. Any other type leaves the date part
        // empty, so only the weekday suffix, with its leading space, is returned.
        switch (nOutTWDateType) {
            case 0:
                strTmpOut = Integer.toString(nTWYear) + "年" + Integer.toString(tmpDate.getMonth() + 1) + "月" + Integer.toString(tmpDate.getDate()) + "日";
                break;
            case 1:
                // A year before 1911 has a negative ROC year, so this branch switches to the "民國前"
                // prefix with the absolute value, e.g. 1906 gives "民國前5年".
                if (nTWYear >= 0) {
                    strTmpOut = "民國" + Integer.toString(nTWYear) + "年" + Integer.toString(tmpDate.getMonth() + 1) + "月" + Integer.toString(tmpDate.getDate()) + "日";
                } else {
                    strTmpOut = "民國前" + Integer.toString(Math.abs(nTWYear)) + "年" + Integer.toString(tmpDate.getMonth() + 1) + "月" + Integer.toString(tmpDate.getDate()) + "日";
                }
                break;
            case 2:
                strTmpOut = Integer.toString(nTWYear) + "/" + Integer.toString(tmpDate.getMonth() + 1) + "/" + Integer.toString(tmpDate.getDate());
                break;
            default:
                break;
        }
        return strTmpOut + strTailDayOfweek;
    }

    /**
     * Returns null for null or empty input and for a string that does not match the pattern, after
     * printing the exception. The DateTime uses the default time zone.
     */
    public static DateTime stringToDate(String dateStr, String pattern) {
        if (dateStr != null && !dateStr.equals("")) {
            try {
                return DateTimeFormat.forPattern(pattern).parseDateTime(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The result is signed: 20240301 to 20240315 gives 14, and the reverse order gives −14. If
     * either date fails to parse, stringToDate returns null, Joda rejects the null, and the catch
     * leaves the result at 0.
     */
    public static int getDays(String startdate, String enddate) {
        int difdays = 0;
        try {
            difdays = Days.daysBetween(stringToDate(startdate, "yyyyMMdd"), stringToDate(enddate, "yyyyMMdd")).getDays();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return difdays;
    }

    /**
     * The input is always read as yyyyMMdd; only the output uses pattern. A weekday type of 99
     * drops the weekday, types 1 to 5 choose an array, and any other value appends a weekday_type1
     * name. For example, "20240315" with "yyyy/MM/dd" and 99 gives "2024/03/15". If parsing fails,
     * the current time is formatted instead.
     */
    public static String dateFormat(Context context, String strDate, String pattern, int nTypeDayOfWeek) {
        if (strDate != null && !strDate.equals("")) {
            SimpleDateFormat tmpSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            Date tmpDate = new Date();
            try {
                tmpDate = tmpSimpleDateFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String strDayofWeekArr[] = context.getResources().getStringArray(R.array.weekday_type1);
            switch (nTypeDayOfWeek) {
                case 1:
                    strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type1);
                    break;
                case 2:
                    strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type2);
                    break;
                case 3:
                    strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type3);
                    break;
                case 4:
                    strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type4);
                    break;
                case 5:
                    strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type5);
                    break;
                default:
                    break;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            String strDayofWeek = strDayofWeekArr[tmpDate.getDay()];
            return (nTypeDayOfWeek == 99) ? dateFormat.format(tmpDate) : dateFormat.format(tmpDate) + " " + strDayofWeek;
        }
        return "";
    }

    /**
     * nTypeClinicTime picks the input layout: 0 means yyyyMMddHHmmss and 1 means yyyyMMddHHmm. Any
     * other value leaves the parser null, so the parse call throws NullPointerException, which the
     * ParseException catch does not handle. The weekday handling matches dateFormat, including 99
     * for no weekday.
     */
    public static String dateTimeFormat(Context context, String strDate, String pattern, int nTypeDayOfWeek, int nTypeClinicTime) {
        SimpleDateFormat tmpSimpleDateFormat = null;
        switch (nTypeClinicTime) {
            case 0:
                tmpSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 1:
                tmpSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                break;
            default:
                break;
        }
        Date tmpDate = new Date();
        try {
            tmpDate = tmpSimpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String strDayofWeekArr[] = context.getResources().getStringArray(R.array.weekday_type1);
        switch (nTypeDayOfWeek) {
            case 1:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type1);
                break;
            case 2:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type2);
                break;
            case 3:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type3);
                break;
            case 4:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type4);
                break;
            case 5:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type5);
                break;
            default:
                break;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

        String strDayofWeek = strDayofWeekArr[tmpDate.getDay()];
        return (nTypeDayOfWeek == 99) ? dateFormat.format(tmpDate) : dateFormat.format(tmpDate) + " " + strDayofWeek;
    }
    // Show 錯誤訊息
    public static void showErrorMessage(Context context, String strErrID, String strErrMsg, AlertDialog.Builder dialog) {
        String[] strErr_ID = context.getResources().getStringArray(R.array.errCodes);
        String[] strErr_MSG = context.getResources().getStringArray(R.array.errMsg);
        if (strErrID.equals(ERR_USER)) {
            dialog.setMessage((strErrMsg == null || strErrMsg.equals(""))
                    ? strErr_MSG[0] : strErrMsg);
        } else {
            int code = 0;
            for (int idx = 0; idx < strErr_ID.length; idx++) {
                if (strErrID.equals(strErr_ID[idx])) {
                    code = idx;
                }
            }
            dialog.setMessage(strErr_MSG[code]);
        }
        dialog.setNegativeButton(android.R.string.ok, null);
        dialog.create();
        dialog.show();
    }

    /**
     * Same lookup rules as showErrorMessage, but the message is returned instead of shown, so it
     * can be used where no dialog is wanted.
     */
    public static String showErrorMessage2(Context context, String strErrID, String strErrMsg) {
        String[] strErr_ID = context.getResources().getStringArray(R.array.errCodes);
        String[] strErr_MSG = context.getResources().getStringArray(R.array.errMsg);
        String result = "";
        if (strErrID.equals(ERR_USER)) {
            result = (strErrMsg == null || strErrMsg.equals(""))
                    ? strErr_MSG[0] : strErrMsg;
        } else {
            int code = 0;
            for (int idx = 0; idx < strErr_ID.length; idx++) {
                if (strErrID.equals(strErr_ID[idx])) {
                    code = idx;
                }
            }
            result = strErr_MSG[code];
        }
        return result;
    }

    /**
     * Logs only when ConfigUtils reports debug mode and the request is not null. The log tag is
     * the method name at a fixed depth of the current stack trace, with "Params " appended when
     * flag is 1. Any failure while reading the stack is printed and otherwise ignored.
     */
    public static void printRequestData(SoapObject request, int flag) {
        if (ConfigUtils.getIsDebug() && request != null) {
            try {
                String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
                if (flag == 1) {
                    LogUtils.debug(methodName + "Params ", request.toString());
                } else {
                    LogUtils.debug(methodName, request.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 判斷是否有網路
    public static boolean haveInternet(Context context) {
        boolean netSataus = false;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            netSataus = info.isAvailable();
        }
        return netSataus;
    }

    /**
     * Before Lollipop, the top task's package is read from ActivityManager. From Lollipop on,
     * usage events from the last 10 seconds (1000 × 10 ms) are scanned and the last
     * MOVE_TO_FOREGROUND package wins. Without usage-access permission, or with no such event in
     * that window, the result is "".
     */
    public static String getLauncherTopApp(Context mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
            if (null != appTask && !appTask.isEmpty()) {
                return appTask.get(0).topActivity.getPackageName();
            }
        } else {
            long time = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 1000 * 10, time);
            UsageEvents.Event event = new UsageEvents.Event();
            String result = "";
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                int type = event.getEventType();
                if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    result = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return "";
    }



    /**
     * The install and uninstall actions and the data scheme all come from resources. Adding a data
     * scheme restricts matches to intents whose data URI uses that scheme. The receiver is
     * registered on the given context, so it must be unregistered through the same context.
     */
    public static void registerR(Context context, AppReceiver r) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(context.getString(R.string.receiver_action_install));
        intent.addAction(context.getString(R.string.receiver_action_uninstall));
        intent.addDataScheme(context.getString(R.string.data_scheme_package));
        context.registerReceiver(r, intent);
    }

    public static boolean detectAppInstalled(Context context, String packageName) {
        return appInstalledOrNot(context, packageName);
    }

    // check if apps are installed
    private static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Preselects index 1, so the idTypes array needs at least two entries. The positions shown
     * here line up with the idTypes_id codes returned by getIDType.
     */
    public static void getRegType(Spinner spinner, Context ctx) {
        String strRegArr[] = ctx.getResources().getStringArray(R.array.idTypes);
        ArrayAdapter aAdapter = new ArrayAdapter(ctx, R.layout.spinner_style, strRegArr);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(ctx.getString(R.string.id_type));
        spinner.setAdapter(aAdapter);
        spinner.setSelection(1);
    }

    // 取得身份碼
    public static String getIDType(int nIDType, Context context) {
        String IDType_id[] = context.getResources().getStringArray(R.array.idTypes_id);
        return (IDType_id != null && IDType_id.length > nIDType) ? IDType_id[nIDType] : "";
    }
    // 資料到下拉選單
    public static void setSpinnerData(Spinner spinner, Context context, String[] strSpinnerDataArr) {
        // Always resets the selection to the first entry after swapping in the new adapter.
        ArrayAdapter aAdapter = new ArrayAdapter<>(context, R.layout.spinner_style, strSpinnerDataArr);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aAdapter);
        spinner.setSelection(0);
    }

    /**
     * On any failure the input comes back unchanged, so callers cannot tell a failed conversion
     * from success. For example, "20240315" from "yyyyMMdd" to "yyyy-MM-dd" gives "2024-03-15".
     * SimpleDateFormat is lenient by default, so "20241315" rolls over to 2025-01-15 instead of
     * failing.
     */
    public static String myDateFormat(String strDate, String inputPattern, String outPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
        try {
            Date date = inputFormat.parse(strDate);
            SimpleDateFormat outFormat = new SimpleDateFormat(outPattern, Locale.getDefault());
            return outFormat.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Accepts only values within int range with an optional sign. "2147483648" and " 5" both give
     * false, and null also gives false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * Double.parseDouble trims surrounding whitespace and also accepts forms such as "1e5" and
     * "NaN". dateTimePicker relies on this test because a 12-digit date-time is too large for
     * isInteger.
     */
    public static boolean isDouble(String s) {
        try {
            Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to Android's built-in EMAIL_ADDRESS pattern. That pattern is separate from the
     * regex in verificationMail, so the two can disagree on the same input.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Same weekday rules as dateFormat, but the input pattern is chosen by the caller. If parsing
     * fails, the current time is formatted instead.
     */
    public static String myDateFormat(Context context,String strDate, String inputPattern, String outPattern,int nTypeDayOfWeek) {
        SimpleDateFormat tmpSimpleDateFormat = new SimpleDateFormat(inputPattern);
        Date tmpDate = new Date();
        try {
            tmpDate = tmpSimpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String strDayofWeekArr[] = context.getResources().getStringArray(R.array.weekday_type1);
        switch (nTypeDayOfWeek) {
            case 1:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type1);
                break;
            case 2:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type2);
                break;
            case 3:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type3);
                break;
            case 4:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type4);
                break;
            case 5:
                strDayofWeekArr = context.getResources().getStringArray(R.array.weekday_type5);
                break;
            default:
                break;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(outPattern);
        String strDayofWeek = strDayofWeekArr[tmpDate.getDay()];
        return (nTypeDayOfWeek == 99) ? dateFormat.format(tmpDate) : dateFormat.format(tmpDate) + " " + strDayofWeek;
    }

    /**
     * The caller's intent must carry extras with "hospitalID", or getExtras() returns null and
     * this throws. For each known mode, the screen is chosen by whether family rows exist. A null
     * or unknown mode reuses the incoming intent itself, so the current activity's intent is
     * started again.
     */
    public static void activitySelector(Activity context, String mode) {
        Intent in = context.getIntent();
        String Hospital = in.getExtras().getString("hospitalID");
        Intent inAct = in;
        Bundle b = new Bundle();
        if (mode != null && mode.equals("M04_i07_Reg_Query")) {
            inAct = new Intent(context, M04_i07_Reg_Query.class);
            if (isFamilyExist(context.getApplicationContext())) {
                inAct = new Intent(context, M04_I08_Reg_Query_User.class);
            }
        } else if (mode != null && mode.equals("M06_I00_UserList")) {
            inAct = new Intent(context, M06_I09_CallDeptList.class);
            if (isFamilyExist(context.getApplicationContext())) {
                inAct = new Intent(context, M06_I00_UserList.class);
            }
        } else if (mode != null && mode.equals("M12_I01_Query_Surgery")) {
            inAct = new Intent(context, M12_I01_Query_Surgery.class);
            // Flag_Query is put into the bundle before the family check, so it also reaches
            // M04_I08_Reg_Query_User when that screen is chosen instead.
            b.putInt("Flag_Query", CCommon.Flag_Surgery);
            if (isFamilyExist(context.getApplicationContext())) {
                inAct = new Intent(context, M04_I08_Reg_Query_User.class);
            }
        }
        if (inAct != null) {
            b.putString("hospital", Hospital);
        }
        // The new bundle is applied first and the original extras second, so a key present in
        // both, including "hospital", ends up with the original value.
        inAct.putExtras(b);
        inAct.putExtras(context.getIntent().getExtras());
        context.startActivity(inAct);
    }

    /**
     * Counts all Family rows through DataBaseHelper and closes the cursor at once. A null cursor
     * counts as no family.
     */
    public static boolean isFamilyExist(Context context) {
        boolean result = false;
        int myFamilyCount = 0;
        Cursor cursor = DataBaseHelper.getMyFamilyAllData(context);
        if (cursor != null) {
            myFamilyCount = cursor.getCount();
            cursor.close();
        }
        if (myFamilyCount > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Pairs with getMethodTime: keep this timestamp and pass it back later to log the elapsed
     * time.
     */
    public static long setStartTime() {
        return System.currentTimeMillis();
    }

    /**
     * Logs the elapsed time in seconds as a decimal; for example, a start 1500 ms earlier logs
     * "1.5".
     */
    public static void getMethodTime(String title, long stTime) {
        long nowTime = System.currentTimeMillis();
        double time = (double) (nowTime - stTime) / 1000;
        LogUtils.debug(title, String.valueOf(time));
    }

    /**
     * With bResize false, the file is read whole and kb is ignored. The length check rejects
     * anything that does not fit in an int, about 2 GB, before the buffer is allocated. The
     * Base64.DEFAULT output breaks lines every 76 characters. With bResize true, the image is
     * decoded and re-encoded as JPEG. BitmapFactory returns null for a file it cannot decode,
     * which makes the compress call throw.
     */
    public static String base64Picture(String rootPath, int kb, boolean bResize) throws Exception {//bResize  true:縮圖 , false:原圖
        LogUtils.debug("TAG_Process", "path " + rootPath);
        if (!bResize) {
            RandomAccessFile f = new RandomAccessFile(rootPath, "r");
            try {
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                byte[] data = new byte[length];
                f.readFully(data);
                return new String(Base64.encode(data, Base64.DEFAULT));
            } finally {
                f.close();
            }
        } else {
            Bitmap mBm = BitmapFactory.decodeFile(rootPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            mBm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            LogUtils.debug("TAG_Process", "base64Picture option before " + String.valueOf(options) + "\nlength " + String.valueOf(baos.toByteArray().length));
            // The size test uses integer division, so anything under (kb + 1) × 1024 bytes passes.
            // With kb = 100, up to 103423 bytes is accepted. Qualities tried are 100, 100, 95, 90
            // and so on, because the decrement follows each compress. If the limit is never
            // reached, the loop stops before the quality drops below 0.
            while (baos.toByteArray().length / 1024 > kb && options >= 0) {
                baos.reset();
                mBm.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 5;
                LogUtils.debug("TAG_Process", "base64Picture option after " + String.valueOf(options) + "\nlength " + String.valueOf(baos.toByteArray().length));
            }
            // NO_WRAP gives a single unbroken line, unlike the DEFAULT flag in the branch without
            // resizing, so the two modes produce differently shaped strings.
            String ormPicture = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            baos.flush();
            baos.close();
            // The bitmap was decoded in this method, so it is recycled here once its bytes have
            // been encoded.
            mBm.recycle();
            return ormPicture;
        }
    }

    /**
     * Compares fully qualified class names against getRunningServices. Since Android 8.0 that call
     * reports only the caller's own services, so this can find only this app's services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Catches failures such as calling from a thread without a Looper, where Toast throws, so
     * callers need no guard.
     */
    public static void tryToast(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centring the text uses the Material library's snackbar_text view. Any failure there is
     * ignored, so the snackbar still shows, just uncentred. The duration is set to a custom 3000
     * ms. A null snackbar does nothing.
     */
    public static void trySnackbar(Snackbar snackbar, String msg) {
        if (snackbar != null) {
            try {
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } catch (Exception e) {
            }
            snackbar.setDuration(3000).setText(msg).show();
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read call, then decodes it as UTF-8.
     * Any IOException, including a missing asset, returns null.
     */
    public static String getJsonFromAssets(Context context, String fileName) {
        String jsonString;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonString;
    }

    public static class Verification {

        public enum Type {
            IDNumber,
            Birthday
        }

        /**
         * balanceObject must be an EditText for IDNumber and a Button for Birthday; any other type
         * throws ClassCastException. Text that is empty or only whitespace shows the matching
         * prompt in a dialog and returns false. The dialog's OK listener is empty, so OK only
         * closes it. Non-empty text returns true with no dialog.
         */
        public static boolean checkOK(@NonNull Type type, @NonNull Context context, @NonNull Object balanceObject) {
            boolean result = false;
            String msg;
            switch (type) {
                case IDNumber:
                    String idNumber = ((EditText) balanceObject).getText().toString();
                    msg = (idNumber.trim().length() == 0) ? context.getString(R.string.PleaseInputID) : "";
                    break;
                case Birthday:
                    String birthday = ((Button) balanceObject).getText().toString();
                    msg = (birthday.trim().length() == 0) ? context.getString(R.string.PleaseInputBirthday) : "";
                    break;
                default:
                    msg = "";
                    break;
            }
            if (!msg.isEmpty()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(msg);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.create();
                alertDialog.show();
            } else {
                result = true;
            }
            return result;
        }
    }

    public static class ImageManager {
        // 縮圖 , maxSize: 大小上限(KB) , path:存放位置
        public static void compressImage(Bitmap image, int maxSize, String path) throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            // Retries use qualities 90, 80, 70 and so on. The check accepts up to (maxSize + 1) ×
            // 1024 − 1 bytes, and the loop stops before the quality drops below 0.
            while (baos.toByteArray().length / 1024 > maxSize && options >= 0) {
                baos.reset(); //重置baos即清空baos

                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;//每次都減少10

            }
            FileOutputStream fostream2 = new FileOutputStream(path);
            BufferedOutputStream bostream = new BufferedOutputStream(fostream2);
            baos.writeTo(bostream);
            bostream.flush();
            bostream.close();
            fostream2.close();
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把壓縮後的數據baos存放到ByteArrayInputStream中
            BitmapFactory.decodeStream(isBm, null, null); //把ByteArrayInputStream數據生成圖片

            baos.flush();
            baos.close();
            isBm.close();
        }
    }

    public static class FileManager {

        /**
         * Returns "" on success, "error!" when the source does not exist, and the exception text
         * for any other failure. An existing destination is overwritten. Both streams are closed
         * by try-with-resources even if the copy fails. The data is moved in chunks of 1444 bytes.
         */
        public static String copyFile(String pFrom, String pTo) {

            try {
                File resultFile = new File(pFrom);
                if (resultFile.exists()) {

                    try (InputStream in = new FileInputStream(pFrom);
                         FileOutputStream out = new FileOutputStream(pTo)) {
                        byte[] buf = new byte[1444];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                    return "";
                } else {
                    return "error!";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
        }

        /**
         * Only logs whether the path exists; it returns nothing and has no other effect.
         */
        public static void checkFileExist(String pFrom) {

            File file = new File(pFrom);
            if (!file.exists()) {
                LogUtils.debug("checkFile Tag", String.valueOf(false));
            } else {
                LogUtils.debug("checkFile Tag", String.valueOf(true));
            }
        }

        /**
         * Returns false without trying when the path is missing. Otherwise File.delete decides the
         * result, and it fails for a directory that is not empty.
         */
        public static boolean deleteFile(String filePath) {
            File file = new File(filePath);
            if (!file.exists()) {
                LogUtils.debug("Delete Tag", String.valueOf(false));
                return false;
            }
            boolean result = file.delete();
            LogUtils.debug("Delete Tag", String.valueOf(result));
            return result;
        }
    }

    public static class TestData {
        /**
         * Reads the bundled test.txt asset line by line. Every line, including the last, ends with
         * '\n' in the result, so CRLF line endings come back as LF. A failure to open the asset
         * gives "", while a read failure returns whatever was gathered up to that point.
         */
        public static String getFileFromPath(Context context, String path) {
            InputStream is = null;
            try {
                is = context.getAssets().open("test.txt");
            } catch (IOException e1) {
                e1.printStackTrace();
                return "";
            }
            ClassLoader loader = context.getClassLoader();
            Reader r = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(r);
            StringBuilder sb = new StringBuilder();
            String str = null;
            try {
                while ((str = br.readLine()) != null) {
                    sb.append(str).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }

    /**
     * Sorts the caller's list in place, so any view backed by that list sees the new order. mFlag
     * true sorts ascending and false sorts descending, using a Traditional Chinese Collator. A
     * null list is left alone.
     */
    public static class SortData {

        private boolean mFlag;

        private List<CGetOprPtdynamic> mValues;

        public SortData(boolean flag, List<CGetOprPtdynamic> values) {
            this.mFlag = flag;
            this.mValues = values;
        }

        /**
         * Orders rows by the Cnm field.
         */
        public void sortName() {
            if (mValues != null) {
                Collections.sort(mValues, new Comparator<CGetOprPtdynamic>() {
                    @Override
                    public int compare(CGetOprPtdynamic o1, CGetOprPtdynamic o2) {
                        Comparator<Object> comparator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
                        return (mFlag == true) ? comparator.compare(o1.Cnm, o2.Cnm) : comparator.compare(o2.Cnm, o1.Cnm);
                    }
                });
            }
        }

        /**
         * Same as sortName but orders by the Ptflow field, using the same collation.
         */
        public void sortUpdate() {
            if (mValues != null) {
                Collections.sort(mValues, new Comparator<CGetOprPtdynamic>() {
                    @Override
                    public int compare(CGetOprPtdynamic o1, CGetOprPtdynamic o2) {
                        Comparator<Object> comparator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
                        return (mFlag == true) ? comparator.compare(o1.Ptflow, o2.Ptflow) : comparator.compare(o2.Ptflow, o1.Ptflow);
                    }
                });
            }
        }
    }

    public static class MyTraceBug {

        public static void WS(String methodName, String inParams, String result, JSONObject jsonObject) {
            if ((methodName == null || methodName.equals("")) && jsonObject != null && !jsonObject.equals("")) {
                String str = jsonObject.toString();
                if (str.length() >= 256)
                    str = str.substring(0, 255);
            }
        }
    }

    public static class Picker {

        /**
         * JodaTimeAndroid.init loads the time-zone data that DateTimeZone.forID needs. The zone
         * does not change the instant returned by getMillis, so the limit is one second before
         * now, which blocks picking any future date.
         */
        public static void setMaxDate(Activity activity, DatePicker datePicker) {
            try {
                JodaTimeAndroid.init(activity);
                DateTime date = new DateTime(DateTimeZone.forID("Asia/Taipei"));
                datePicker.setMaxDate(date.getMillis() - 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With no usable input, the dialog opens on 15 July, 40 years before the current year,
         * because months are zero-based and 6 means July. An eight-digit numeric string such as
         * "19850704" opens year 1985, month index 6 and day 4. The listener is attached after
         * show, through the fragment returned by the library.
         */
        public static void datePicker(Activity activity, String strYMDEnginee, OnDialogFragmentListener onDialogFragmentListener) {
            int year, month, date;
            year = Calendar.getInstance().get(Calendar.YEAR) - 40;//預設
            month = 6;
            date = 15;
            if (strYMDEnginee != null && !strYMDEnginee.equals("") && strYMDEnginee.length() == 8 && isInteger(strYMDEnginee)) {//存在
                year = Integer.valueOf(strYMDEnginee.substring(0, 4));
                month = Integer.valueOf(strYMDEnginee.substring(4, 6)) - 1;
                date = Integer.valueOf(strYMDEnginee.substring(6, 8));

            }
            MyAlertDialogFragment dialog = MyAlertDialogFragment.newDatePickerDialog(year, month, date);
            dialog.show(activity.getFragmentManager(), "dialog");
            dialog.setOnDialogFragmentListener(onDialogFragmentListener);
        }

        /**
         * Same defaults and parsing as the three-argument datePicker; the only difference is that
         * the optional-callback listener is also registered.
         */
        public static void datePicker(Activity activity, String strYMDEnginee, OnDialogFragmentListener onDialogFragmentListener,
                                      OnDialogFragmentListener.OnDialogFragmentOptionalsListener onDialogFragmentOptionalsListener) {
            int year, month, date;
            year = Calendar.getInstance().get(Calendar.YEAR) - 40;//預設
            month = 6;
            date = 15;
            if (strYMDEnginee != null && !strYMDEnginee.equals("") && strYMDEnginee.length() == 8 && isInteger(strYMDEnginee)) {//存在
                year = Integer.valueOf(strYMDEnginee.substring(0, 4));
                month = Integer.valueOf(strYMDEnginee.substring(4, 6)) - 1;
                date = Integer.valueOf(strYMDEnginee.substring(6, 8));
            }
            MyAlertDialogFragment dialog = MyAlertDialogFragment.newDatePickerDialog(year, month, date);
            dialog.show(activity.getFragmentManager(), "dialog");
            dialog.setOnDialogFragmentListener(onDialogFragmentListener, onDialogFragmentOptionalsListener);
        }

        /**
         * The input must be 12 characters in yyyyMMddHHmm order. isDouble is used because such a
         * value, for example 202403151230, exceeds int range. That example opens 2024, month index
         * 2, day 15, at 12:30. Without usable input, the time defaults to 00:00. The confirm and
         * cancel labels come from resources.
         */
        public static void dateTimePicker(Activity activity, String strYMDEnginee, OnDialogFragmentListener onDialogFragmentListener) {
            int year, month, date, hour, minute;
            year = Calendar.getInstance().get(Calendar.YEAR) - 40;//預設
            month = 6;
            date = 15;
            hour = 0;
            minute = 0;

            if (strYMDEnginee != null && !strYMDEnginee.equals("") && strYMDEnginee.length() == 12 && isDouble(strYMDEnginee)) {//存在
                year = Integer.valueOf(strYMDEnginee.substring(0, 4));
                month = Integer.valueOf(strYMDEnginee.substring(4, 6)) - 1;
                date = Integer.valueOf(strYMDEnginee.substring(6, 8));
                hour = Integer.valueOf(strYMDEnginee.substring(8, 10));
                minute = Integer.valueOf(strYMDEnginee.substring(10, 12));
            }
            MyAlertDialogFragment dialog = MyAlertDialogFragment.newDateTimePickerDialog(activity.getString(R.string.sure), activity.getString(R.string.cancel), year, month, date, hour, minute);
            dialog.show(activity.getFragmentManager(), "dialog");
            dialog.setOnDialogFragmentListener(onDialogFragmentListener);
        }
    }

    public static class DateTimeManager {
        /**
         * Calendar numbers the days 1 for Sunday through 7 for Saturday, unlike the 0 to 6 indexes
         * from Date.getDay() used by the weekday arrays above.
         */
        public static int getWeekOfToday() {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());//設置起時間
            return cal.get(Calendar.DAY_OF_WEEK);
        }

        //三個參數:第一個:context  第二個:起始時間 第三個:結束時間
        public static boolean checkTimeBetweenRange(Context context, String startTime, String endTime) {//判斷現在時間是否在時間範圍內
            boolean result = false;
            JodaTimeAndroid.init(context);
            DateTime date = new DateTime(DateTimeZone.forID("Asia/Taipei"));
            DateTimeFormatter formatter = DateTimeFormat.forPattern("HHmm");
            DateTime waitTimeStart = DateTime.parse(startTime, formatter);//起始時間
            DateTime waitTimeEnd = DateTime.parse(endTime, formatter);//結束時間
            DateTime waitTime = DateTime.parse(date.toString("HHmm"), formatter);//現在時間
            if (!waitTime.isBefore(waitTimeStart)) {  //確認現在的時間是否在正確範圍內
                if (!waitTime.isAfter(waitTimeEnd)) {
                    result = true;
                }
            }
            return result;
        }
    }

    public static class Payment {
        /**
         * The package name comes from a string resource. If it is installed, its launch intent is
         * started directly. Otherwise a dialog offers a store link, and if starting that fails, a
         * web link built from another resource prefix plus the package name is opened. If no
         * activity can handle the web link, the exception message is shown as a toast.
         */
        public static void GoPayment(final Context context) {
            final String appPackage = context.getString(R.string.detect_app_EHealthpay);
            boolean installed = detectAppInstalled(context, appPackage);
            if (installed) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
                context.startActivity(launchIntent);
            } else {
                AlertDialog.Builder paymentDialog = new AlertDialog.Builder(context);
                paymentDialog.setMessage(context.getResources().getString(R.string.payment_disable_msg));
                paymentDialog.setPositiveButton(context.getResources().getString(R.string.payment_disable_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(context.getString(R.string.uri_market)
                                            + appPackage)
                            ));
                        } catch (Exception e) {
                            // market app not installed. use browser
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(context.getString(R.string.URI_URL)
                                            + appPackage)
                            );
                            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                            if (list != null && list.size() > 0) {
                                // browser installed
                                context.startActivity(intent);
                            } else {
                                // no browser installed
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });
                paymentDialog.setNegativeButton(R.string.payment_disable_cancel, null);
                paymentDialog.create();
                paymentDialog.show();

            }
        }
    }

    /**
     * Keeps the Activity it was built with, so an instance must not outlive that screen.
     */
    public static class KeyBoardAction {

        private Activity mActivity;

        public KeyBoardAction(Activity activity) {
            mActivity = activity;
        }

        /**
         * Does nothing when no view has focus. The hide call is posted to the focused view's queue
         * with a 1 ms delay, so it runs after the work already queued on the UI thread.
         */
        public void hideKeyboard() {
            final View v = mActivity.getCurrentFocus();
            if (v != null) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 1);
            }
        }

        /**
         * Uses the same posting as hideKeyboard. SHOW_IMPLICIT lets the system decline to show the
         * keyboard.
         */
        public void showKeyboard() {
            final View v = mActivity.getCurrentFocus();
            if (v != null) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 1);
            }
        }
    }

    public static class MyInputType {
        /**
         * The field is single-line, upper-cased and capped at four characters. Filters run in
         * array order, so for a paste of "ab-1" the first length filter keeps "ab-1", AllCaps
         * makes it "AB-1", and the character filter then rejects the whole chunk because of the
         * '-'. Deletions arrive with an empty source and are let through.
         */
        public static void ID(EditText ID) {
            ID.setInputType(InputType.TYPE_CLASS_TEXT);
            ID.setEllipsize(TextUtils.TruncateAt.END);
            ID.setMaxLines(1);
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(4),
                    new InputFilter.AllCaps(),
                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("")) {
                                return source;
                            }
                            if (source.toString().matches("[0-9a-zA-Z ]+")) {
                                return source;
                            }
                            return "";
                        }
                    }, new InputFilter.LengthFilter(4),
            };
            ID.setFilters(filters);
        }
    }

    public static class Scan {
        /**
         * Returns true only when no Family row matches, meaning the person may be added. IDType
         * "1" compares the PATIENT_NUMBER column; any other type compares the ID column. The
         * stored IDTYPE is the incoming value minus one, the same shift addFamily uses. COLLATE
         * NOCASE makes "a123" match "A123". A null cursor gives false. A non-numeric IDType throws
         * NumberFormatException.
         */
        private static boolean checkNoSameDataInMyFamily(SQLiteDatabase db, String id, String strBirthday, String IDType) {
            boolean result = false;
            String where = FamilyTableColumn.ID.getName() + "=?";
            if (IDType.equals("1")) {
                where = FamilyTableColumn.PATIENT_NUMBER.getName() + "=?";
            }
            String sql = "SELECT " + FamilyTableColumn.ID.getName() + " FROM Family WHERE " + where + " COLLATE NOCASE AND " + FamilyTableColumn.IDTYPE.getName() + "=?";
            Cursor mCursor = db.rawQuery(sql, new String[]{id, String.valueOf(Integer.valueOf(IDType) - 1)});//搜尋證號及身分別
            String myFamilyCount = "0";
            if (mCursor != null) {
                myFamilyCount = String.valueOf(mCursor.getCount());
                mCursor.close();
                if (Integer.valueOf(myFamilyCount) == 0) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * The type is shifted down by one before storing. A stored type of 0 puts the id into
         * PATIENT_NUMBER, and any other type puts it into ID, which matches the columns
         * checkNoSameDataInMyFamily searches. insertOrThrow raises an exception on a constraint
         * failure; that exception is shown as a toast and the method returns false.
         */
        private static boolean addFamily(Context context, SQLiteDatabase db, String id, String name, String strIDType, String birthday) {
            boolean result = false;
            ContentValues insertValues = new ContentValues();
            insertValues.put(FamilyTableColumn.NAME.getName(), name);
            insertValues.put(FamilyTableColumn.BIRTHDAY.getName(), birthday);
            String IDType = String.valueOf(Integer.valueOf(strIDType) - 1);
            if (Integer.valueOf(IDType) == 0) {//病歷號
                insertValues.put(FamilyTableColumn.PATIENT_NUMBER.getName(), id);
            } else {
                insertValues.put(FamilyTableColumn.ID.getName(), id);
            }
            insertValues.put(FamilyTableColumn.IDTYPE.getName(), Integer.valueOf(Integer.valueOf(strIDType) - 1));
            try {   //增加聯絡人
                if ((db.insertOrThrow("Family", null, insertValues)) != -1) {
                    result = true;
                }
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();//出現錯誤訊息
            }
            return result;
        }

        /**
         * Uses the ERR_USER path so the scan-error text from resources is shown as it is, not
         * looked up as a code.
         */
        static void ShowScanError(Context context) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            CCommon.showErrorMessage(context, CCommon.ERR_USER, context.getString(R.string.CheckIn_ScanError), dialog);
        }

        public static class DoWS {
            /**
             * One message code serves both the WSIT01 and the WSIT02 call, so the handler cannot
             * tell which one ran.
             */
            private static final int Result_WSIT01 = 0;

            private Context mContext;

            private DialogHelper mDialog;

            private WebService_M15 webService_m15;

            private CWSIT01 myData;

            private ProgressDialog myDialog;

            private String mID;

            private String mBirthday;

            private String mIDType;

            private Object mCallback;

            /**
             * When raised, the next goNext call skips the hand-off to the next screen; goNext
             * lowers it again every time it finishes.
             */
            private boolean disableGoNex = false;

            public CWSIT01 getMyData() {
                return myData;
            }

            /**
             * The Handler field is created during construction and binds to the constructing
             * thread's Looper. That means DoWS must be built on the main thread for its dialogs to
             * work. The context must also be an Activity, because the keyboard helpers and goNext
             * cast it.
             */
            public DoWS(Context context) {
                this.mContext = context;
                mDialog = new DialogHelper(context);
            }

            /**
             * The inputs are kept in fields so that the family check and insert after the result
             * can reuse them. The worker thread calls doWSIT02 when type is "1" and doWSIT01
             * otherwise. It assigns myData before sending the message, so the handler reads the
             * finished result on the main thread. The progress dialog shown here is closed only by
             * the handler.
             */
            public void go(@NonNull String ID, @NonNull String IDType, @NonNull String Birthday, String vHiddenCode, String type, Object callback) {//vHiddenCode:掃描qrcode 的畫面才有出現
                try {
                    KeyBoardAction keyBoardAction = new KeyBoardAction((Activity) mContext);
                    keyBoardAction.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCallback = callback;
                mID = ID;
                mBirthday = Birthday;
                mIDType = IDType;
                webService_m15 = new WebService_M15();
                myDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading), true);
                new Thread() {
                    @Override
                    public void run() {
                        if (type.equals("1")) {
                            Log.d("@@@@", "WSIT02");
                            myData = webService_m15.doWSIT02(ID, IDType, Birthday, vHiddenCode);
                            handler.sendEmptyMessage(Result_WSIT01);//顯示結果訊息
                        } else {
                            Log.d("@@@@", "WSIT01");
                            myData = webService_m15.doWSIT01(ID, IDType, Birthday, vHiddenCode);
                            handler.sendEmptyMessage(Result_WSIT01);//顯示結果訊息
                        }
                    }
                }.start();
            }

            /**
             * Checks run in a fixed order: a non-empty service error ID shows that error, a null
             * result shows the "Err01" message, "Y" reports success, and "N" reports failure. Any
             * other result value only closes the progress dialog.
             */
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    myDialog.dismiss();//關閉圈圈
                    if (msg.what == Result_WSIT01) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        String strErrID, strErrMsg, strErrMessage = "";
                        strErrID = webService_m15.strErrorID;
                        strErrMsg = webService_m15.strErrMsg;
                        if (!strErrID.equals("")) {
                            CCommon.showErrorMessage(mContext, strErrID, strErrMsg, alertDialog);
                        } else if (myData == null) {
                            CCommon.showErrorMessage(mContext, "Err01", "", alertDialog);

                        } else if (myData.result != null && myData.result.equals("Y")) {
                            StringBuilder stringBuilder = new StringBuilder();
                            if (myData.Msg != null && !myData.Msg.equals("")) {
                                stringBuilder.append(myData.Msg);
                            } else {
                                stringBuilder.append(mContext.getString(R.string.CheckIn_CheckInSuccess));
                            }
                            // Opens the user database through the MyDB singleton with the key from
                            // MyKey. Success is reported only after the duplicate check decides
                            // which dialog to show.
                            SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(mContext).key, mContext).userDB;
                            boolean isChecked = checkNoSameDataInMyFamily(db, mID, mBirthday, mIDType);
                            // If the person is not yet in Family, adding them is offered.
                            // Otherwise a plain confirmation appears, and its dismissal goes
                            // through defaultGoNextListener to goNext.
                            if (isChecked) {
                                showAddFamilyDialog(stringBuilder, db);
                            } else {
                                mDialog.create("", stringBuilder.toString(), null, R.string.Dialog_Confirm, null, 0, defaultGoNextListener, R.string.Dialog_TypeInName, 0);
                            }

                        } else if (myData.result != null && myData.result.equals("N")) {
                            strErrMessage = (myData.Msg != null && !myData.Msg.equals("")) ? myData.Msg : mContext.getString(R.string.CheckIn_CheckInFailed);
                            mDialog.create("", strErrMessage, null, R.string.Dialog_Confirm, null, 0, defaultGoNextListener, R.string.Dialog_TypeInName, 0);
                        }
                    }
                }
            };

            /**
             * 新增聯絡人窗
             */
            private void showAddFamilyDialog(StringBuilder stringBuilder, final SQLiteDatabase db) {
                // The add-family question is appended after a platform line break, below the
                // success message built by the handler.
                stringBuilder.append(System.getProperty("line.separator"));
                stringBuilder.append(mContext.getString(R.string.ask_add_family2));
                DialogHelper.DialogListener dialogListener = new DialogHelper.DialogListener() {
                    @Override
                    public void getEditTextListener(EditText editText) {
                        // An empty name inserts nothing. After a successful insert, the caller is
                        // told through onListener, but only when the callback is a
                        // QueryCallbackListener.
                        if (editText != null && !editText.getText().toString().equals("")) {
                            if (addFamily(mContext, db, mID, editText.getText().toString(), mIDType, mBirthday)) {
                                if (mCallback != null && mCallback instanceof Fragment_Query.QueryCallbackListener) {
                                    try {
                                        ((Fragment_Query.QueryCallbackListener) mCallback).onListener();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onDismissListener() {
                        try {
                            goNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // disableGoNex is raised before the name dialog opens, so the next goNext call
                // skips the hand-off once and then lowers the flag.
                DialogInterface.OnClickListener neutralButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disableGoNex = true;
                        showFamilyInputDialog(dialogListener);
                    }
                };
                mDialog.create("", stringBuilder.toString(), neutralButtonListener, R.string.Dialog_FamilyAdd, null, R.string.Dialog_Cancel, dialogListener,
                        R.string.Dialog_TypeInName, 0);
            }

            /**
             * Reuses the listener built in showAddFamilyDialog, so its getEditTextListener and
             * onDismissListener handle this dialog too.
             */
            private void showFamilyInputDialog(DialogHelper.DialogListener dialogListener) {
                StringBuilder stringBuilder = new StringBuilder(mContext.getString(R.string.Dialog_TypeInName));
                mDialog.create("", stringBuilder.toString(), null, R.string.Dialog_Confirm, null, R.string.Dialog_Cancel, dialogListener,
                        R.string.Dialog_TypeInName, 1);
            }

            /**
             * Shared by the result dialogs that offer no add option. Text input is ignored, and
             * dismissal always leads to goNext.
             */
            private DialogHelper.DialogListener defaultGoNextListener = new DialogHelper.DialogListener() {
                @Override
                public void onDismissListener() {
                    try {
                        goNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getEditTextListener(EditText editText) {
                }
            };

            /**
             * The hand-off happens only when ShowInfo is "Y" and disableGoNex is down. It passes a
             * new F_M15 to the callback, which must then be a QueryCallbackListener or the cast
             * throws. The flag reset and the keyboard hiding run only if that hand-off did not
             * throw; both callers catch and print any exception.
             */
            private void goNext() throws Exception {
                if (myData.ShowInfo.equals("Y") && !disableGoNex) {
                    F_M15 f_m15 = F_M15.newInstance(null, false);
                    ((Fragment_Query.QueryCallbackListener) mCallback).goNextListener(f_m15);
                }
                disableGoNex = false;
                KeyBoardAction keyBoardAction = new KeyBoardAction((Activity) mContext);
                keyBoardAction.hideKeyboard();
            }
        }//end DoWS class

        /**
         * 掃描QR code*
         */
        public static void ScanQR(Activity activity) {
            // The ZXing IntentIntegrator limits scanning to QR codes, uses camera 0 and allows
            // rotation. The scan result comes back to the activity's onActivityResult.
            IntentIntegrator mIntentIntegrator = new IntentIntegrator(activity);
            mIntentIntegrator.setDesiredBarcodeFormats(ONE_D_CODE_QR);
            mIntentIntegrator.setCameraId(0);
            mIntentIntegrator.setOrientationLocked(false);
            mIntentIntegrator.initiateScan();
        }

        /**
         * 掃描客製化的條碼*
         */
        public static void ScanCustom(Activity activity, String... strings) {
            // Takes any number of format names, for example ScanCustom(activity,
            // CODE_TYPES_CODE39, ONE_D_CODE_QR), and allows only those.
            IntentIntegrator mIntentIntegrator = new IntentIntegrator(activity);
            mIntentIntegrator.setDesiredBarcodeFormats(customScan.list(strings));
            mIntentIntegrator.setCameraId(0);
            mIntentIntegrator.setOrientationLocked(false);
            mIntentIntegrator.initiateScan();
        }

        public static class customScan extends IntentIntegrator {

            public customScan(Activity activity) {
                super(activity);
            }

            /**
             * Wraps the varargs in a read-only list, which is the form setDesiredBarcodeFormats is
             * given.
             */
            private static List<String> list(String... desiredBarcodeFormats) {
                return Collections.unmodifiableList(Arrays.asList(desiredBarcodeFormats));
            }
        }

        /**
         * A missing "type" parameter gives "0". For a URL whose query is type=1&hiddenCode=abc,
         * the result is "1". Android's Uri throws UnsupportedOperationException for an opaque URI
         * without "//", so callers should expect that.
         */
        public static String getType(String url) {
            Log.d("@@@@", "getType=" + url);
            Uri uri = Uri.parse(url);
            return (uri.getQueryParameter("type") == null) ? "0" : uri.getQueryParameter("type");
        }

        /**
         * Returns null when the URL has no "hiddenCode" parameter; goCheckInActivity treats that
         * the same as an empty code.
         */
        public static String getHiddenCode(String url) {
            Log.d("@@@@", "getHiddenCode=" + url);
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("hiddenCode");
        }

        /**
         * A null or empty regDate leaves the button's visibility as it was. In debug mode the
         * button is always shown. Otherwise it is shown only when regDate equals today in yyyyMMdd
         * form and hidden on any other date.
         */
        public static void setCheckInButton(String regDate, Button btnCheckin) {
            if (regDate != null && !regDate.equals("")) {//今天是否有門診
                String now = CCommon.getTodayStr("yyyyMMdd");
                if (ConfigUtils.getIsDebug()) {
                    btnCheckin.setVisibility(View.VISIBLE);
                } else if (regDate.equals(now)) {
                    btnCheckin.setVisibility(View.VISIBLE);
                } else {
                    btnCheckin.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A failure while parsing the URL is caught and leaves the hidden code empty, which leads
         * to the scan-error dialog. Both type branches start M15_I01_Activity with the same
         * bundle, so the type reaches that screen only as the "type" extra.
         */
        public static void goCheckInActivity(Context context, String url) {
            Log.d("@@@@", "goCheckInActivity = ?");
            String hiddenCode = "";
            String tp = "";
            try {
                hiddenCode = getHiddenCode(url);
                tp = getType(url);
                Log.d("@@@@", "goCheckInActivity = tp = " + tp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hiddenCode != null && !hiddenCode.equals("")) {
                Log.d("@@@@", "goCheckInActivity = " + hiddenCode);
                Bundle bundle = new Bundle();
                bundle.putString("hiddenCode", hiddenCode);
                bundle.putString("type", tp);
                if (tp.equals("1")) {
                    Intent intent = new Intent(context, M15_I01_Activity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, M15_I01_Activity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            } else {//掃描錯誤的qrCode
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                CCommon.showErrorMessage(context, CCommon.ERR_USER, context.getString(R.string.CheckIn_ScanError), dialog);
            }
        }
    }
}
