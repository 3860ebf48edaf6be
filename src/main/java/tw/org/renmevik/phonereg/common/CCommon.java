/*
 * Gathers static helpers used across the app's screens: Minguo-calendar date conversion and
 * weekday-labelled formatting, error text looked up from paired resource arrays, file copying and
 * JPEG size reduction, spinner setup, soft-keyboard control, and opening other apps or their store
 * pages. The nested Scan classes drive a check-in flow. A scanned link yields a hidden code and a
 * type, and goCheckInActivity hands both to the check-in screen. DoWS then runs the matching
 * web-service call on a worker thread, returns to the UI thread through its Handler to show the
 * outcome, and offers to save the person in the SQLCipher Family table. Most helpers keep no
 * state; the exceptions are DoWS instances, which hold the last request and reply between go and
 * the handler, and the App preferences, which store the start screen and device id.
 */
package tw.org.renmevik.phonereg.common;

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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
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
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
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
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;
import tw.org.renmevik.phonereg.M06.M06_I00_UserList;
import tw.org.renmevik.phonereg.M06.M06_I09_CallDeptList;
import tw.org.renmevik.phonereg.M12.BaseClass.CGetOprPtdynamic;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M12.M12_I01_Query_Surgery;
import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.M15.F_M15;
import tw.org.renmevik.phonereg.M15.M15_I01_Activity;
import tw.org.renmevik.phonereg.M15.WebService_M15;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.AppReceiver;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class CCommon {
    /**
     * Both helpers read the device clock at call time, so their results change with the current
     * day and time.
     */
    public static class DateTimeManager {

        /**
         * Returns Calendar.DAY_OF_WEEK in the default time zone, where 1 is Sunday and 7 is
         * Saturday.
         */
        public static int getWeekOfToday() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            return calendar.get(Calendar.DAY_OF_WEEK);
        }

        /**
         * Tests whether the current Taipei wall-clock time lies in the inclusive range from start
         * to end, both given as HHmm. With start 0800 and end 1730, a time of 17:30 gives true and
         * 17:31 gives false. A range whose start is later than its end, such as 2200 to 0600,
         * never matches, and unparsable bounds throw.
         */
        public static boolean checkTimeBetweenRange(Context baseContext, String start, String end) {
            // Joda-Time on Android must be initialised before a zone can be looked up with forID.
            JodaTimeAndroid.init(baseContext);
            DateTimeZone dtz = DateTimeZone.forID("Asia/Taipei");
            DateTime dateTime = new DateTime(dtz);
            DateTimeFormatter formatter = DateTimeFormat.forPattern("HHmm");
            DateTime startTime = DateTime.parse(start, formatter);
            DateTime endTime = DateTime.parse(end, formatter);
            // Formatting now as HHmm and parsing it back drops the date, so now gets the same
            // default date as the parsed bounds and only hours and minutes are compared.
            DateTime nowTime = DateTime.parse(dateTime.toString("HHmm"), formatter);
            if (nowTime.isBefore(startTime)) {
                return false;
            } else return !nowTime.isAfter(endTime);
        }
    }

    /**
     * Sorts a caller-owned list in place with Traditional Chinese collation. mFlag true gives
     * ascending order and false gives descending order.
     */
    public static class SortData {
        private boolean mFlag;
        private List<CGetOprPtdynamic> mValues;

        public SortData(boolean flag, List<CGetOprPtdynamic> values) {
            mFlag = flag;
            mValues = values;
        }

        /**
         * Orders the list by Ptflow; a null list is left alone. The caller's own list object is
         * reordered, not a copy.
         */
        public void sortUpdate() {
            if (mValues != null)
                Collections.sort(mValues, new Comparator<CGetOprPtdynamic>() {
                    @Override
                    public int compare(CGetOprPtdynamic lhs, CGetOprPtdynamic rhs) {
                        // A collator is fetched on every comparison; swapping the arguments in the
                        // else branch is what reverses the order.
                        Collator sCollator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
                        if (mFlag) {
                            return sCollator.compare(lhs.Ptflow, rhs.Ptflow);
                        } else {
                            return sCollator.compare(rhs.Ptflow, lhs.Ptflow);
                        }
                    }
                });
        }

        /**
         * Uses the same ordering rules as sortUpdate, keyed on Cnm instead.
         */
        public void sortName() {
            if (mValues != null)
                Collections.sort(mValues, new Comparator<CGetOprPtdynamic>() {
                    @Override
                    public int compare(CGetOprPtdynamic lhs, CGetOprPtdynamic rhs) {
                        Collator sCollator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
                        if (mFlag) {
                            return sCollator.compare(lhs.Cnm, rhs.Cnm);
                        } else {
                            return sCollator.compare(rhs.Cnm, lhs.Cnm);
                        }
                    }
                });
        }
    }

    public static class FileManager {
        /**
         * 複製檔案
         *
         * @param src  原路徑
         * @param dest 到路徑
         * @return
         */
        public static String copyFile(String src, String dest) {
            // Returns an empty string on success, "error!" when src does not exist, or the
            // exception text if opening, reading or writing fails. An existing dest is
            // overwritten, and try-with-resources closes both streams even when the copy throws.
            try {
                int byteRead;
                File tempFile = new File(src);
                if (tempFile.exists()) { // 檔案存在時
                    try (InputStream inStream = new FileInputStream(src); // 讀入原檔
                         FileOutputStream fs = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[1444];
                        // read returns -1 at end of file; writing only byteRead bytes keeps a
                        // short final chunk from carrying stale buffer contents.
                        while ((byteRead = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteRead);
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
         * 刪除指定檔案
         *
         * @param fileName
         * @return boolean
         */
        public static boolean deleteFile(String fileName) {
            // Returns false when the file is missing, and otherwise the result of File.delete;
            // both outcomes are logged under the same tag.
            boolean flag = false;
            File file = new File(fileName);
            if (!file.exists()) {
                LogUtils.debug("Delete Tag", String.valueOf(flag));
                return false;
            }
            flag = file.delete();
            LogUtils.debug("Delete Tag", String.valueOf(flag));
            return flag;
        }

        /**
         * Only logs whether the file exists; the caller gets nothing back.
         */
        public static void checkFileExist(String fileName) {
            boolean flag = false;
            File file = new File(fileName);
            if (!file.exists()) {
                LogUtils.debug("checkFile Tag", String.valueOf(flag));
                return;
            }
            flag = true;
            LogUtils.debug("checkFile Tag", String.valueOf(flag));
        }
    }

    /**
     * 影像處理管理器
     */
    public static class ImageManager {
        /**
         * 影像壓縮
         *
         * @param maxSize (KB)
         * @throws Exception
         */
        public static void compressImage(Bitmap image, int maxSize, String path)
                throws Exception {
            // Encodes once at quality 100, then re-encodes at 90, 80 and so on down to 0 until the
            // size in whole kilobytes is no more than maxSize. With maxSize 200 and a 350 KB first
            // pass, it tries 90, then 80, and stops at the first pass of 200 KB or less. Integer
            // division lets up to 200.99 KB through. If quality 0 is still too large, that last
            // attempt is written anyway.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            int options = 90;
            while (baos.toByteArray().length / 1024 > maxSize && options >= 0) { // 循環判斷如果壓縮後圖片是否大於maxSize(KB),大于繼續壓縮
                // reset is needed because compress appends to the stream; without it each pass
                // would be added after the previous bytes.
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // 這裡壓縮options%，把壓縮後的資料存放到baos中
                options -= 10;
            }
            // 將壓縮後的bitmap寫回 path
            File file = new File(path);

            // The file at path is overwritten with the final bytes, and I/O failures propagate to
            // the caller.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    fileOutputStream);
            baos.writeTo(bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            fileOutputStream.close();

            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());// 把壓縮後的資料baos存放到
            // ByteArrayInputStream中
            BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream資料生成圖片

            baos.flush();
            baos.close();
            isBm.close();
        }

    }

    /**
     * 自動測試資料管理器
     */
    public static class TestData {
        /**
         * Reads the bundled asset test.txt line by line and puts a newline after every line,
         * including the last. Returns an empty string if the asset cannot be opened, and whatever
         * was read so far if reading fails midway.
         */
        public static String getFileFromPath(Context context, String path) {
            InputStream in;
            String testData;
            StringBuilder sb = new StringBuilder();
            try {
                in = context.getAssets().open("test.txt");
            } catch (IOException e) {
                e.printStackTrace();
                return sb.toString();
            }
            context.getClassLoader();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));
            try {
                while ((testData = reader.readLine()) != null) {
                    sb.append(testData).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }

    /**
     * 自訂輸入類型
     */
    public static class MyInputType {
        /**
         * Sets an EditText up for a single-line ID of at most six characters, upper-cased and made
         * only of ASCII letters, digits and spaces.
         */
        public static void ID(EditText editText) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setMaxLines(1);
            // Filters run in array order, so the length cap and upper-casing are applied before
            // the character check sees the text.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new InputFilter.AllCaps(), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // An insertion is accepted or refused as a whole: pasting "AB-1" inserts
                    // nothing because of the hyphen. An empty source, as in a deletion, always
                    // passes.
                    if (source.equals("") || source.toString().matches("[0-9a-zA-Z ]+")) {
                        return source;
                    }
                    return "";
                }
            },
                    new InputFilter.LengthFilter(6)});
        }
    }

    /**
     * Holds the activity whose currently focused view decides which window the keyboard is shown
     * for or hidden from.
     */
    public static class KeyBoardAction {
        private Activity mActivity;

        public KeyBoardAction(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Does nothing when no view has focus. The work is posted to the view's queue with a 1 ms
         * delay, so it runs after the current UI pass rather than inside it.
         */
        public void hideKeyboard() {
            final View view = mActivity.getCurrentFocus();
            if (view != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 1);
            }
        }

        /**
         * Follows the same focus and posting rules as hideKeyboard; SHOW_IMPLICIT makes this a
         * non-forced request.
         */
        public void showKeyboard() {
            final View view = mActivity.getCurrentFocus();
            if (view != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 1);
            }
        }
    }

    /**
     * Web Service
     * Debug模式
     */
    public static class MyTraceBug {
        public static void WS(String WSName, String URL, String methodName, JSONObject jObj) {
            if ((WSName == null || WSName.equals("")) && jObj != null && !jObj.equals("")) {
                String json = jObj.toString();
                if (json.length() >= 256) {
                    json.substring(0, 255);
                }
            }
        }
    }

    /**
     * set/get Activity
     */
    public static final String ERR_USER = "ErrUser";
    /**
     * Barcode format names passed to the ZXing integrator; ScanQR uses ONE_D_CODE_QR.
     */
    public static final String CODE_TYPES_CODE39 = "CODE_39";
    public static final String ONE_D_CODE_QR = "QR_CODE";

    /**
     * Integer flags. Flag_Surgery is also sent as the Flag_Query extra when the surgery query
     * screen is opened.
     */
    public static final int Flag_Reg = 1;
    public static final int Flag_Surgery = 2;
    public static final int Flag_ToccQuickQry = 3;

    /**
     * Stores the start-screen choice in the App preferences through SharedPreferencesHelper and
     * returns that helper's result.
     */
    public static Boolean setStartActivity(Context choose, int i) {
        SharedPreferencesHelper mAppPref = SharedPreferencesHelper.getInstance(choose, "App");
        return mAppPref.setStartActivity(i);
    }

    public static Class getStartActivity(Context choose) {

        SharedPreferencesHelper mAppPref = SharedPreferencesHelper.getInstance(choose, "App");
        return mAppPref.getStartActivity();
    }

    /**
     * Saves the choice first so that getStartActivity reads the new class, then starts that class
     * with CLEAR_TOP and SINGLE_TOP. An instance already in the task is reused and the activities
     * above it are closed. The calling activity is finished afterwards, and any failure is only
     * printed.
     */
    static void changeActivity(Context context, int i) {
        try {
            setStartActivity(context, i);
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

    /**
     * Email正規表示式檢查
     *
     * @param target email
     * @return
     */
    public static final boolean isValidEmail(CharSequence target) {
        // Null gives false; otherwise the whole sequence must match the platform email pattern,
        // not just part of it.
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
    }

    /**
     * 不用android內建email檢查方式
     *
     * @param email
     * @return
     */
    public static boolean verificationMail(String email) {
        return email
                .matches("(?i)^[_a-z0-9-]+([.][_a-z0-9-]+)*@[a-z0-9-]+([.][a-z0-9-]+)*$");
    }

    /**
     * convert dp to pixel
     *
     * @param dp
     * @return
     */

    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160 dpi, so 10 dp on a 480 dpi screen becomes 10 * 3 = 30 px; the
        // result is not rounded.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * 整串字串前一個字元和後一個字元大寫
     *
     * @param name
     * @return
     */
    public static String UpcaseFirstLast(String name) {
        // Upper-cases the first and the last character, so "abc" becomes "AbC" and "a" becomes
        // "A". An empty string comes back unchanged, and a null name throws.
        if (name.length() >= 1) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
        }
        if (name.length() >= 2) {
            name = name.substring(0, name.length() - 1) + name.substring(name.length() - 1, name.length()).toUpperCase();
        }
        return name;
    }

    /**
     * 西元年轉民國年 原日期格式為：yyyyMMdd
     *
     * @param date
     * @return result
     */
    public static String DateToTaiwanDate(String date) {
        // Expects at least eight characters: yyyy followed by MMdd. The year minus 1911 is
        // zero-padded to four digits and the MMdd part is appended unchanged, so a year part of
        // 2000 gives 89, written 0089. Shorter input throws.
        String taiwanDate;
        String year = date.substring(0, 4);
        String month = date.substring(4, 8);

        DecimalFormat decimalFormat = new DecimalFormat("0000");
        int t = Integer.valueOf(year) - 1911;

        taiwanDate = decimalFormat.format(t);
        taiwanDate += month;
        return taiwanDate;
    }

    /**
     * 取得年齡
     *
     * @param birthday 格式為 yyyyMMdd
     * @return int
     */
    public static int getAge(String birthday) {
        // Counts whole years between the birthday and today's local date, so a birthday still
        // ahead this year gives one less than the plain year difference. Input must match
        // yyyyMMdd, or parsing throws.
        LocalDate birth = DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(birthday);
        LocalDate now = new LocalDate();
        Period p = new Period(birth, now, PeriodType.yearMonthDay());
        return p.getYears();
    }

    /**
     * 取得現在日期 yyyyMMdd
     *
     * @return result
     */
    public static int getToday(String format) {
        // Formats the current time and parses the text as an int, so the pattern must yield only
        // digits within int range. yyyyMMdd fits, while the 14 digits of yyyyMMddHHmmss exceed int
        // and throw NumberFormatException.
        String result = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date currentTime = new Date();

        result = simpleDateFormat.format(currentTime);
        LogUtils.debug("date ", result);
        return Integer.valueOf(result);
    }

    /**
     * 取得現在日期，格式為String yyyyMMdd
     *
     * @param format sample:簡單格式化"yyyyMMdd"，詳細格式化"yyyyMMddHHmmss"，完整格式"yyyy/MM/dd HH:mm:ss"
     * @return result
     */
    public static String getTodayStr(String format) {
        // Returns the current time in the given pattern. A pattern that SimpleDateFormat rejects
        // throws from the constructor, before the try is reached.
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date currentTime = new Date();
        try {
            result = simpleDateFormat.format(currentTime);
            LogUtils.debug("date ", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 全形文字轉成半形文字
     *
     * @param ss
     * @return String
     */
    public static String chartToFullwidth(String ss) {
        // Maps full-width forms to ASCII. The ideographic space 12288 becomes the plain space 32,
        // and each char from 65281 to 65374 is shifted down by 65248, so 65281 becomes '!' (33)
        // and 65374 becomes '~' (126). All other chars are kept.
        char[] cc = ss.toCharArray();
        for (int i = 0; i < cc.length; i++) {
            if (cc[i] == 12288) {
                cc[i] = (char) 32;
            } else if (cc[i] > 65280 && cc[i] < 65375) {
                cc[i] = (char) (cc[i] - 65248);
            }
        }
        return new String(cc);
    }

    /**
     * 民國年轉西元年 原日期格式為：yyyyMMdd or yyyymmdd
     *
     * @param date
     * @return result
     */
    public static String TaiwanDateToDate(String date) {
        // Takes a Minguo date as a four-digit zero-padded year followed by MMdd, or a minus sign
        // and four digits for years before the era. Adding 1911 gives the Gregorian year,
        // zero-padded to four digits, and the MMdd part is appended. Year 0089 gives 2000, and
        // "-0010" followed by MMdd gives 1901 followed by that MMdd.
        String year = date.substring(0, 4);
        String day;
        String month;
        if (date.substring(0, 1).equals("-")) {
            day = date.substring(1, 9);
            year = date.substring(0, 5);
        } else {
            day = date;
        }
        month = day.substring(4, 8);

        DecimalFormat decimalFormat = new DecimalFormat("0000");
        int t = Integer.valueOf(year) + 1911;

        day = decimalFormat.format(t);
        day += month;
        return day;
    }

    /**
     * 帶入星期格式化日期
     *
     * @param mContext
     * @param date
     * @param format
     * @param iFlag
     * @return String
     */
    public static String dateTaiwanFormat(Context mContext, String date, int format, int iFlag) {
        // Turns a Gregorian yyyyMMdd string into Minguo-calendar text, optionally followed by a
        // space and a weekday name. iFlag 0 adds no weekday, 1 to 4 pick one of four weekday
        // arrays, and any other value uses the first array. format 0 gives the N年M月D日 form, 1 adds
        // the 民國 prefix and 2 gives N/M/D; any other format leaves only the weekday part. Empty
        // input returns an empty string.
        Date mDate = new Date();
        String result = "";
        String ch_week = "";
        if (date.equals("")) {
            return result;
        }
        SimpleDateFormat formatChange = new SimpleDateFormat("yyyyMMdd");
        try {
            // If parsing fails, the stack trace is printed and mDate keeps the current time, so
            // the output then describes today.
            mDate = formatChange.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] week = mContext.getResources().getStringArray(R.array.weekday_type1);
        switch (iFlag) {
            case 0:
                ch_week = "";
                break;
            case 1:
                week = mContext.getResources().getStringArray(R.array.weekday_type1);
                // Date.getDay returns 0 for Sunday through 6 for Saturday, so each weekday array
                // must list seven names starting with Sunday.
                ch_week = " " + week[mDate.getDay()];
                break;
            case 2:
                week = mContext.getResources().getStringArray(R.array.weekday_type2);
                ch_week = " " + week[mDate.getDay()];
                break;
            case 3:
                week = mContext.getResources().getStringArray(R.array.weekday_type3);
                ch_week = " " + week[mDate.getDay()];
                break;
            case 4:
                week = mContext.getResources().getStringArray(R.array.weekday_type4);
                ch_week = " " + week[mDate.getDay()];
                break;
            default:
                ch_week = " " + week[mDate.getDay()];
                break;
        }

        String year = date.substring(0, 4);
        // The Minguo year is the Gregorian year minus 1911: 2000 gives 89, and 1900 gives -11,
        // which format 1 shows as 民國前11年.
        int t = Integer.valueOf(year) - 1911;

        DecimalFormat decimalFormat = new DecimalFormat("0000");
        decimalFormat.format(t);
        switch (format) {
            // getMonth is zero-based, hence the +1 in each branch; month and day are written
            // without zero padding.
            case 0:
                //0000年00月00日
                result = Integer.toString(t) + "年" + Integer.toString(mDate.getMonth() + 1) + "月" + Integer.toString(mDate.getDate()) + "日";
                break;
            case 1:
                // 民國000年6月6日
                if (t >= 0)
                    result = "民國" + Integer.toString(t) + "年" + Integer.toString(mDate.getMonth() + 1) + "月" + Integer.toString(mDate.getDate()) + "日";
                else
                    result = "民國前" + Integer.toString(Math.abs(t)) + "年" + Integer.toString(mDate.getMonth() + 1) + "月" + Integer.toString(mDate.getDate()) + "日";
                break;
            case 2:
                //000/0/0
                result = Integer.toString(t) + "/" + Integer.toString(mDate.getMonth() + 1) + "/" + Integer.toString(mDate.getDate());
                break;
        }
        result = result + ch_week;
        return result;
    }

    /**
     * 根據STRING得到JODA TIME
     *
     * @param string
     * @param format
     * @return DATE
     */
    public static DateTime stringToDate(String string, String format) {
        // Returns null for null or empty input and for text that does not fit the pattern, so
        // callers must handle null.
        DateTime result = null;
        if (string == null || string.equals("")) {
            return result;
        }
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            result = formatter.parseDateTime(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getDays(String startDate, String endDate) {
        // Counts whole days from startDate to endDate, both yyyyMMdd, so an end ten days after the
        // start gives 10 and the reverse gives -10. An unparsable date reaches daysBetween as
        // null; that failure, like any other, is printed and yields 0.
        int result = 0;
        try {
            DateTime start = stringToDate(startDate, "yyyyMMdd");
            DateTime end = stringToDate(endDate, "yyyyMMdd");
            Days days = Days.daysBetween(start, end);
            result = days.getDays();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 帶入星期格式化日期
     *
     * @param mContext
     * @param date
     * @param format
     * @param week
     * @return String
     */
    public static String dateFormat(Context mContext, String date, String format, int week) {
        // Parses a yyyyMMdd date and renders it in the given pattern, followed by a space and a
        // weekday name. week 1 to 5 picks one of five weekday arrays, any other value keeps the
        // first array, and 99 leaves the weekday out. Null or empty input returns an empty string,
        // and an unparsable date falls back to the current time.
        if (date == null || date.equals("")) {
            return "";
        }
        Date mDate = new Date();
        SimpleDateFormat formatChange = new SimpleDateFormat("yyyyMMdd");
        try {
            mDate = formatChange.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type1);
        switch (week) {
            case 1:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type1);
                break;
            case 2:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type2);
                break;
            case 3:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type3);
                break;
            case 4:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type4);
                break;
            case 5:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type5);
                break;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // The weekday is looked up before the 99 check, so the chosen array needs seven entries
        // even when no weekday is printed.
        String result = arrayWeek[mDate.getDay()];
        if (week == 99) {
            return simpleDateFormat.format(mDate);
        }
        return simpleDateFormat.format(mDate) + " " + result;
    }

    /**
     * 帶入時分秒格式化
     *
     * @param mContext
     * @param date
     * @param format
     * @param week
     * @param inputMode
     * @return String
     */
    public static String dateTimeFormat(Context mContext, String date, String format, int week, int inputMode) {
        // Applies the same output and week rules as dateFormat, but the input carries a time:
        // inputMode 0 reads yyyyMMddHHmmss and 1 reads yyyyMMddHHmm. Any other mode leaves the
        // parser null, and the parse call then throws NullPointerException, which is not caught.
        SimpleDateFormat formatChange = null;
        switch (inputMode) {
            case 0:
                formatChange = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 1:
                formatChange = new SimpleDateFormat("yyyyMMddHHmm");
                break;
        }
        Date mDate = new Date();
        try {
            mDate = formatChange.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type1);
        switch (week) {
            case 1:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type1);
                break;
            case 2:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type2);
                break;
            case 3:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type3);
                break;
            case 4:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type4);
                break;
            case 5:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type5);
                break;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String result = arrayWeek[mDate.getDay()];
        if (week == 99) {
            return simpleDateFormat.format(mDate);
        }
        return simpleDateFormat.format(mDate) + " " + result;
    }

    /**
     * error message
     *
     * @param mContext
     * @param errCode
     * @param errMsg
     * @param builder
     * @return void
     */
    public static void showErrorMessage(Context mContext, final String errCode, final String errMsg, AlertDialog.Builder builder) {
        // errCodes and errMsg are parallel resource arrays, and the message at the same index as
        // the matching code is shown. ERR_USER means the caller supplies the text, falling back to
        // the first message when errMsg is null or empty. An unknown code also falls back to the
        // first message, and if a code repeats, the last match wins.
        String[] errorCodes = mContext.getResources().getStringArray(R.array.errCodes);
        String[] errorMsg = mContext.getResources().getStringArray(R.array.errMsg);

        if (errCode.equals(ERR_USER)) {
            if (errMsg == null || errMsg.equals("")) {
                builder.setMessage(errorMsg[0]);
            } else {
                builder.setMessage(errMsg);
            }
        } else {
            int index = 0;
            for (int i = 0; i < errorCodes.length; i++) {
                if (errCode.equals(errorCodes[i])) {
                    index = i;
                }
            }
            builder.setMessage(errorMsg[index]);
        }
        // The OK button only closes the dialog. show builds and displays it, so this method has to
        // run on the UI thread.
        builder.setNegativeButton(android.R.string.ok, null);
        builder.create();
        builder.show();
    }

    /**
     * error message
     *
     * @param mContext
     * @param errCode
     * @param errMsg
     * @return String
     */
    public static String showErrorMessage2(Context mContext, final String errCode, final String errMsg) {
        // Performs the same lookup as showErrorMessage but returns the text instead of showing a
        // dialog, after logging both inputs.
        CCommonAPI.DLog("errCode", "" + errCode);
        CCommonAPI.DLog("errMsg", "" + errMsg);

        String[] errorCodes = mContext.getResources().getStringArray(R.array.errCodes);
        String[] errorMsg = mContext.getResources().getStringArray(R.array.errMsg);

        if (errCode.equals(ERR_USER)) {
            if (errMsg == null || errMsg.equals("")) {
                return errorMsg[0];
            } else {
                return errMsg;
            }
        } else {
            int index = 0;
            for (int i = 0; i < errorCodes.length; i++) {
                if (errCode.equals(errorCodes[i])) {
                    index = i;
                }

            }
            return errorMsg[index];
        }
    }

    /**
     * WS Debug 模式
     *
     * @params data
     * @params printOption
     */
    public static void printRequestData(SoapObject data, int printOption) {
        // 若為debug模式，顯示WS Data
        if (ConfigUtils.getIsDebug() && data != null) {
            // Runs only in debug mode with non-null data. The method name found at stack depth 3,
            // a frame above this method, becomes the log tag, and printOption 1 appends "Params "
            // to that tag.
            try {
                String function = Thread.currentThread().getStackTrace()[3]
                        .getMethodName();
                switch (printOption) {
                    case 1:
                        LogUtils.debug(function + "Params ", data.toString());
                        break;
                    default:
                        LogUtils.debug(function, data.toString());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 檢查網路
     *
     * @params context
     */
    public static boolean haveInternet(Context context) {
        // True only when an active network exists and reports itself both connected and available;
        // a missing ConnectivityManager also yields false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    /**
     * 彈出視窗
     *
     * @params context
     */
    public static void tryToast(Context context, String text) {
        // Failures while building or showing the toast, such as a call from a thread without a
        // Looper, are printed instead of thrown.
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 彈出視窗
     *
     * @param snackbar Snackbar對象
     * @param text     文字
     */
    public static void trySnackbar(Snackbar snackbar, String text) {
        // A null snackbar is ignored. Centring the text is best effort: if the text view cannot be
        // found or cast, the snackbar still shows the new text for 3000 ms.
        if (snackbar != null) {
            try {
                //此設定可以讓文字置中
                TextView tv = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } catch (Exception ignore) {
            }
            snackbar.setDuration(3000)
                    .setText(text)
                    .show();
        }
    }

    /**
     * 取得最近十秒內移至前景的app套件名稱
     *
     * @param context
     * @return
     */
    public static String getLauncherTopApp(Context context) {
        // Reads usage events from the last ten seconds and returns the package of the latest
        // move-to-foreground event, or an empty string when there is none.
        String lruPackage = "";
        UsageStatsManager usage_stats_manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        long ts = now - 10000;

        if (usage_stats_manager == null) {
            usage_stats_manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents usageEvents = usage_stats_manager.queryEvents(ts, now);
        // Events arrive in time order, so overwriting lruPackage on each match leaves the most
        // recent foreground package.
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                lruPackage = event.getPackageName();
            }
        }

        if (!TextUtils.isEmpty(lruPackage))
            return lruPackage;
        return "";
    }

    /**
     * 註冊廣播
     *
     * @param context
     * @param appReceiver
     */
    public static void registerR(Context context, AppReceiver appReceiver) {
        // Listens for the install and uninstall actions named in resources. Because a data scheme
        // is added, only broadcasts whose data URI has that scheme match. The receiver stays
        // registered until the caller unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getString(R.string.receiver_action_install));
        filter.addAction(context.getString(R.string.receiver_action_uninstall));
        filter.addDataScheme(context.getString(R.string.data_scheme_package));
        context.registerReceiver(appReceiver, filter);

    }

    /**
     * 偵測 packageName 所定義的app是否有安裝
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean detectAppInstalled(Context context, String packageName) {
        return appInstalledOrNot(context, packageName);
    }

    /**
     * check if the app is installed or not
     *
     * @param uri
     */
    private static boolean appInstalledOrNot(Context context, String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that becomes false; the returned info itself is not used.
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            CCommonAPI.DLog("appInstalledOrNot", "No Found");
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }


    public static void getRegType(Spinner iAD, Context mContext) {
        // Fills the spinner with the idTypes array and preselects the second entry, index 1.
        String[] idTypes = mContext.getResources().getStringArray(R.array.idTypes);
        //用來綁定多個元素的
        ArrayAdapter<String> sAD = new ArrayAdapter<String>(mContext,
                R.layout.spinner_style, idTypes);
        //設置彈出式選單的樣式
        sAD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iAD.setPrompt(mContext.getString(R.string.id_type));
        iAD.setAdapter(sAD);
        iAD.setSelection(1);
    }

    public static void getGander(Spinner iAD, Context mContext) {
        // Uses the same setup as getRegType with the Genders array, preselecting the first entry.
        String[] genders = mContext.getResources().getStringArray(R.array.Genders);
        ArrayAdapter<String> sAD = new ArrayAdapter<String>(mContext,
                R.layout.spinner_style, genders);
        sAD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iAD.setPrompt(mContext.getString(R.string.Gender));
        iAD.setAdapter(sAD);
        iAD.setSelection(0);
    }

    public static String getIDType(int vindex, Context mContext) {
        // Maps a spinner position to the entry at the same index of idTypes_id, so that array is
        // read in step with the idTypes array shown by getRegType.
        String[] obj = mContext.getResources().getStringArray(R.array.idTypes_id);
        if (obj != null && obj.length >= vindex) {
            return obj[vindex];
        }
        return "";
    }

    /**
     * 填入清單內容
     *
     * @param vSN        填入控制項的Object
     * @param mContext   填入控制項的Context
     * @param resourceID 清單資料來源
     */
    public static void setSpinnerData(Spinner vSN, Context mContext, String[] resourceID) {
        // resourceID holds the display strings themselves, not a resource id; the first entry is
        // preselected.
        ArrayAdapter<String> sAD = new ArrayAdapter<>(mContext,
                R.layout.spinner_style, resourceID);
        sAD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vSN.setAdapter(sAD);
        vSN.setSelection(0);
    }

    /**
     * 將日期字串由 srcFormat 轉換成 dstFoemat
     *
     * @param src
     * @param srcFormat
     * @param dstFoemat
     * @return
     */
    public static String myDateFormat(String src, String srcFormat, String dstFoemat) {
        // Re-renders src from srcFormat into dstFoemat in the default locale: "0930" with HHmm and
        // HH:mm gives "09:30". On any failure the input comes back unchanged, so a failed
        // conversion cannot be told apart from an identical result.
        SimpleDateFormat sdf = new SimpleDateFormat(srcFormat, Locale.getDefault());
        try {
            Date dt = sdf.parse(src);
            SimpleDateFormat sdf2 = new SimpleDateFormat(dstFoemat, Locale.getDefault());
            return sdf2.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return src;
    }

    /**
     * 檢查是否為數字
     *
     * @param input
     * @return
     */
    public static boolean isInteger(String input) {
        // "12" and "-7" give true; "1.5", "", null and "3000000000", which is beyond int range,
        // give false.
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * 檢查是否為浮點數
     *
     * @param input
     * @return
     */

    public static boolean isDouble(String input) {
        // Accepts anything Double.parseDouble accepts, including "1e3", " 2.5 " with surrounding
        // spaces, and "NaN"; null and empty give false.
        try {
            Double.parseDouble(input);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * 帶入星期格式化日期
     *
     * @param mContext
     * @param date
     * @param inFormat
     * @param outFormat
     * @param week
     * @return String
     */
    public static String myDateFormat(Context mContext, String date, String inFormat, String outFormat, int week) {
        // Works like dateFormat but with a caller-chosen input pattern; the same week codes apply,
        // and an unparsable date falls back to the current time. A null date throws from parse,
        // since only ParseException is caught.
        Date mDate = new Date();
        SimpleDateFormat formatChange = new SimpleDateFormat(inFormat);
        try {
            mDate = formatChange.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type1);
        switch (week) {
            case 1:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type1);
                break;
            case 2:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type2);
                break;
            case 3:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type3);
                break;
            case 4:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type4);
                break;
            case 5:
                arrayWeek = mContext.getResources().getStringArray(R.array.weekday_type5);
                break;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(outFormat);
        String result = arrayWeek[mDate.getDay()];
        if (week == 99) {
            return simpleDateFormat.format(mDate);
        }
        return simpleDateFormat.format(mDate) + " " + result;
    }

    public static void activitySelector(Activity activity, String token) {
        // Picks the next screen from token. The two registration-query tokens differ only in the
        // CgmhActivity.isVedioQry value they set. Each token's default screen is replaced by a
        // user-list screen when the Family table has rows. With no matching token, intent is still
        // this activity's incoming intent, and that intent is started again with the added extras.
        // The incoming intent must carry extras, or getExtras returns null and this throws.
        Intent intent = activity.getIntent();
        String hospitalID = intent.getExtras().getString("hospitalID");
        Bundle bundle = new Bundle();
        if (token != null && token.equals("M04_i07_Reg_Query")) {
            CgmhActivity.isVedioQry = false;
            intent = new Intent(activity, M04_i07_Reg_Query.class);
            if (isFamilyExist(activity.getApplicationContext())) {
                intent = new Intent(activity, M04_I08_Reg_Query_User.class);
            }
        } else if (token != null && token.equals("M04_i07_Reg_Query_Vedio")) {
            CgmhActivity.isVedioQry = true;
            intent = new Intent(activity, M04_i07_Reg_Query.class);
            if (isFamilyExist(activity.getApplicationContext())) {
                intent = new Intent(activity, M04_I08_Reg_Query_User.class);
            }
        } else if (token != null && token.equals("M06_I00_UserList")) {
            intent = new Intent(activity, M06_I09_CallDeptList.class);
            if (isFamilyExist(activity.getApplicationContext())) {
                intent = new Intent(activity, M06_I00_UserList.class);
            }
        } else if (token != null && token.equals("M12_I01_Query_Surgery")) {
            intent = new Intent(activity, M12_I01_Query_Surgery.class);
            // Flag_Query goes into bundle rather than into the intent, so it also reaches the
            // user-list screen chosen just below.
            bundle.putInt("Flag_Query", Flag_Surgery);
            if (isFamilyExist(activity.getApplicationContext())) {
                intent = new Intent(activity, M04_I08_Reg_Query_User.class);
            }
        }

        if (intent != null)
            bundle.putString("hospital", hospitalID);
        // The new bundle is added first and the incoming extras second, so an incoming key with
        // the same name, such as hospital or Flag_Query, overwrites the value set here.
        intent.putExtras(bundle);
        intent.putExtras(activity.getIntent().getExtras());
        activity.startActivity(intent);
    }

    public static boolean isFamilyExist(Context context) {
        // True when the Family query returns at least one row; a null cursor counts as none. The
        // cursor is closed here.
        Cursor cursor = DataBaseHelper.getMyFamilyAllData(context);
        int cnt = 0;
        if (cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt > 0;
    }

    /**
     * Pairs with getMethodTime: keep this value and pass it back later to log the elapsed seconds.
     */
    public static long setStartTime() {
        return System.currentTimeMillis();
    }

    public static void getMethodTime(String TAG, long start) {
        // Elapsed milliseconds are divided by 1000 as a double, so 1500 ms logs 1.5.
        double end_s = ((double) (System.currentTimeMillis() - start) / 1000);
        LogUtils.debug(TAG, String.valueOf(end_s));
    }

    /**
     * @param srcPath  檔案路徑
     * @param strength 壓縮圖片需要大小(Kb)
     * @param isImg    是否為圖檔;true:檔案路徑為圖檔|false:檔案路徑為圖檔編碼
     * @return
     * @throws Exception
     */
    public static String base64Picture(String srcPath, int strength, boolean isImg)
            throws Exception {
        // With isImg false, the file's raw bytes are encoded as they are with Base64.DEFAULT,
        // which inserts line breaks. With isImg true, the file is decoded as a bitmap and
        // re-encoded as JPEG to fit strength kilobytes, and NO_WRAP keeps the text on one line.
        LogUtils.debug("TAG_Process", "path " + srcPath);
        String encodedString = null;
        byte[] buffer;
        if (!isImg) {
            RandomAccessFile f = new RandomAccessFile(srcPath, "r");
            try {
                long longlength = f.length();
                // Files of 2 GB or more would be cut short by the int cast, so the mismatch check
                // rejects them before the buffer is allocated.
                int length = (int) longlength;
                if (length != longlength) {
                    throw new IOException("File size >= 2 GB");
                }
                buffer = new byte[length];
                f.readFully(buffer);
                encodedString = new String(Base64.encode(buffer, Base64.DEFAULT));
            } finally {
                f.close();
            }
        } else {
            Bitmap bmp = BitmapFactory.decodeFile(srcPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            LogUtils.debug("TAG_Process", "base64Picture option before "
                    + String.valueOf(quality)
                    + "\nlength " + String.valueOf(bos.toByteArray().length));
            // Quality is used before it is lowered, so the passes run at 100, 100, 95, 90 and so
            // on down to 0. The loop ends at the first pass whose size in whole kilobytes is no
            // more than strength, or after the quality-0 pass, whose output is used even if still
            // too large. An undecodable file makes decodeFile return null and compress throw.
            while (bos.toByteArray().length / 1024 > strength && quality >= 0) { // 循環判斷如果壓縮後圖片是否大於strength,大于繼續壓縮
                bos.reset();// 重置baos即清空baos
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                // 這裡壓縮options%，把壓縮後的資料存放到baos中
                quality -= 5;
                LogUtils.debug("TAG_Process", "base64Picture option after "
                        + String.valueOf(quality)
                        + "\nlength " + String.valueOf(bos.toByteArray().length));
            }
            buffer = bos.toByteArray();
            encodedString = Base64.encodeToString(buffer, Base64.NO_WRAP);
            bos.flush();
            bos.close();
            // recycle frees the bitmap's pixels; bmp must not be used after this.
            bmp.recycle();
        }
        return encodedString;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // Compares class names against every running service the system reports and stops at the
        // first match.
        boolean result = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 取得json檔案，需要內容檔案放在assets目錄
     *
     * @param context
     * @param filepath
     * @return
     */
    public static String getJsonFromAssets(Context context, String filepath) {
        // Reads the whole asset as UTF-8 with one read sized by available(); returns null if the
        // asset cannot be opened or read.
        String json = null;
        try {
            InputStream is = context.getAssets().open(filepath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public static void logWSProperty(SoapObject soapObject) {
        // Logs each property as name : [value] under the SOAP object's name; a property whose
        // value is null throws on toString.
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            PropertyInfo p = new PropertyInfo();
            soapObject.getPropertyInfo(i, p);
            CCommonAPI.DLog(soapObject.getName(), p.name + " : " + "[" + soapObject.getProperty(i).toString() + "]");
        }
    }

    /**
     * 將訊息寫入檔案，檔名為debug-yyyyMMdd-.log
     *
     * @param msg 要寫入的訊息
     */
    public static void writeToFile(String msg) {
        try {
            // Appends one line per call to a private app file whose name carries today's date in
            // the yyyyMMdd- pattern, so each day gets its own file. Each line starts with a
            // yyyyMMddHHmmss- timestamp. The file is opened through CgmhActivity.getContext(), and
            // write failures are only logged.
            String fileName = "debug" + "-" + CCommonAPI.dateFormat(new Date(), "yyyyMMdd-") + ".log";
            msg = CCommonAPI.dateFormat(new Date(), "yyyyMMddHHmmss-") + msg;
            msg = msg + "\n";
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(CgmhActivity.getContext().openFileOutput(fileName, Context.MODE_APPEND))) {
                outputStreamWriter.write(msg);
            }
        } catch (IOException e) {
            CCommonAPI.ELog("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * 透過SharedPreferences來取得CGMHDeviceID，如沒有則從其他SharedPreferences的deviceID取得並儲存
     *
     * @param context
     * @return
     */
    public static String getCGMHDeviceID(Context context) {
        // The anonymous Object subclasses supply a class name and, through getEnclosingMethod,
        // this method's name for the log line.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        String result = "";
        String key = context.getString(R.string.CGMHDeviceID);
        final SharedPreferences sharedPreferences = context.getSharedPreferences("App", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Returns the id stored under the CGMHDeviceID key in the App preferences. If it is empty,
        // the preference files below are checked in order for a deviceID entry. The first one
        // found is saved under the key, so later calls return it directly, and the remaining files
        // are skipped because result is no longer empty. If no file has it, an empty string is
        // returned.
        result = sharedPreferences.getString(key, "");
        String[] SPKeys = new String[]{
                "userPushInfo",
                "App",
                "Notify",
                "AgreePush"};
        for (String spKey : SPKeys) {
            if (result.isEmpty()) {
                final SharedPreferences sp = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);
                try {
                    // A file without deviceID makes get return null and toString throw; the catch
                    // treats that as not found and moves on to the next file.
                    if (!sp.getAll().isEmpty()) {
                        result = result + sp.getAll().get("deviceID").toString();
                        if (!result.equals("")) {
                            editor.putString(key, result);
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    //pass
                }
            }
        }
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName() + "[" + result + "]");
        return result;
    }

    /**
     * Check-in helpers: starting a scan, reading the scanned link, calling the check-in web
     * service and showing the outcome.
     */
    public static class Scan {

        /**
         * Handles one check-in request per call to go: the worker thread fills myData and handler
         * consumes it. handler is bound to the thread that builds this object. Build it on the UI
         * thread with an Activity context, since the handler shows dialogs and go casts the
         * context to Activity.
         */
        public static class DoWS {
            /**
             * Message code that the worker thread sends after both the WSIT01 and the WSIT02
             * calls.
             */
            private static final int Result_WSIT01 = 0;
            Handler handler = new Handler() {

                // Runs on the handler's thread after the worker finishes and always dismisses the
                // progress dialog first. It then checks, in order, for a service error id, a
                // missing reply (shown as Err01), result Y and result N; any other result shows
                // nothing more.
                public void handleMessage(Message msg) {
                    myDialog.dismiss();
                    if (msg.what == Result_WSIT01) {
                        StringBuilder sb = new StringBuilder();
                        AlertDialog.Builder object = new AlertDialog.Builder(mContext);
                        if (!WebService_M15.strErrorID.equals("")) {
                            showErrorMessage(mContext,
                                    WebService_M15.strErrorID,
                                    WebService_M15.strErrMsg, object);
                        } else if (myData == null) {
                            showErrorMessage(mContext,
                                    "Err01",
                                    "", object);
                        } else if (myData.result != null && myData.result.equals("Y")) {
                            if (myData.Msg != null && !myData.Msg.equals("")) {
                                sb.append(myData.Msg);
                            } else {
                                sb.append(mContext.getString(R.string.CheckIn_CheckInSuccess));
                            }
                            // On success the user database is opened with the stored key. If no
                            // Family row matches the checked-in identity, the user is asked
                            // whether to add it before the result dialog; otherwise the result
                            // dialog shows at once.
                            SQLiteDatabase myDb = MyDB.getInstance(MyKey.getInstance(mContext).key, mContext).userDB;
                            if (checkNoSameDataInMyFamily(myDb, mID, mBirthday, mIDType)) {
                                CCommonAPI.DLog("familyNotExist", "Here");
                                showAddFamilyDialog(sb, myDb);
                            } else {
                                showProcResultDialog();
                            }

                        } else if (myData.result != null && myData.result.equals("N")) {
                            // A refusal shows the service message, or a default failure text, with
                            // a confirm button. defaultGoNextListener, whose onDismissListener
                            // runs goNext, is passed as the dialog's listener.
                            mDialog.create("", myData.Msg != null && !myData.Msg.equals("") ? myData.Msg : mContext.getString(R.string.CheckIn_CheckInFailed), null, R.string.Dialog_Confirm, null, 0, defaultGoNextListener, R.string.Dialog_TypeInName, 0);
                        }
                    }
                }
            };
            private Context mContext;
            private WebService_M15 webService_m15;
            /**
             * Reply from the last service call, written by the worker thread and read by the
             * handler and the dialogs.
             */
            private CWSIT01 myData;
            private DialogHelper mDialog;
            private ProgressDialog myDialog;
            /**
             * Cast to Fragment_Query.QueryCallbackListener when moving on to the detail fragment,
             * so it must implement that interface.
             */
            private Object mCallback;
            /**
             * Identity from the last request, kept for the family lookup and the family save after
             * the reply arrives.
             */
            private String mID;
            private String mBirthday;
            private String mIDType;
            /**
             * When true, goNext skips moving on once and then resets the flag to false.
             */
            private boolean disableGoNex = false;

            public DoWS(Context mContext) {
                this.mContext = mContext;
                mDialog = new DialogHelper(mContext);
            }

            public CWSIT01 getMyData() {
                return myData;
            }

            /**
             * Exceptions from goNext, such as a failed cast of mCallback or a null myData, are
             * printed rather than thrown.
             */
            private DialogHelper.DialogListener defaultGoNextListener = new DialogHelper.DialogListener() {
                public void onDismissListener() {
                    try {
                        goNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void getEditTextListener(EditText editText) {
                }
            };


            /**
             * Hides the keyboard, stores the request, shows an indeterminate progress dialog and
             * starts a worker thread. tp "1" calls doWSIT02 and any other value calls doWSIT01.
             * Both calls post Result_WSIT01, so the handler dismisses the progress dialog either
             * way.
             */
            public void go(String idNumber, String idType, String birthday, String hiddenCode, final String tp, Object callback) {

                try {
                    new KeyBoardAction(((Activity) mContext)).hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mCallback = callback;
                mID = idNumber;
                mBirthday = birthday;
                mIDType = idType;
                Thread myT;
                webService_m15 = new WebService_M15();
                // The progress dialog is shown before the thread starts, so it already exists when
                // the handler dismisses it.
                myDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading), true);

                myT = new Thread() {

                    public void run() {
                        if (tp.equals("1")) {
                            CCommonAPI.DLog("@@@@", "WSIT02");
                            myData = webService_m15.doWSIT02(idNumber, idType, birthday, hiddenCode);
                            handler.sendEmptyMessage(Result_WSIT01);
                        } else {
                            CCommonAPI.DLog("@@@@", "WSIT01");
                            myData = webService_m15.doWSIT01(idNumber, idType, birthday, hiddenCode);
                            handler.sendEmptyMessage(Result_WSIT01);
                        }

                    }

                };

                myT.start();
            }


            /**
             * Moves to the detail fragment only when the reply's ShowInfo is Y and disableGoNex is
             * false. The flag is cleared either way, and the keyboard is hidden.
             */
            private void goNext() throws Exception {
                if (myData.ShowInfo.equals("Y") && !disableGoNex)
                    ((Fragment_Query.QueryCallbackListener) mCallback).goNextListener(F_M15.newInstance(null, false));

                disableGoNex = false;
                new KeyBoardAction(((Activity) mContext)).hideKeyboard();
            }


            /**
             * Shows the reply message with up to three buttons. Confirm finishes the activity, the
             * virtual-card button calls goNHI, and the detail button, offered only when ShowInfo
             * is Y, opens the detail fragment. The dialog cannot be cancelled, so one of the
             * buttons must be pressed.
             */
            private void showProcResultDialog() {
                StringBuilder sb = new StringBuilder();
                if (myData.Msg != null && !myData.Msg.equals("")) {
                    sb.append(myData.Msg);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("");
                builder.setMessage(sb.toString());
                builder.setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }

                    }
                });
                builder.setNeutralButton(mContext.getString(R.string.nhi_virtual_card), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CCommon.Scan.goNHI(mContext);
                    }
                });
                if (myData.getShowInfo().equals("Y")) {
                    builder.setNegativeButton(mContext.getString(R.string.detail_data), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Fragment_Query.QueryCallbackListener) mCallback).goNextListener(F_M15.newInstance(null, false));
                        }
                    });
                }
                builder.setCancelable(false);
                builder.create().show();
            }

            /**
             * Asks whether to save the checked-in person as a family member. OK sits in the
             * neutral slot and saves through CMyFamily.addFamily with an empty name; Cancel sits
             * in the positive slot and saves nothing. Both buttons then show the result dialog,
             * and the back key cannot dismiss this one.
             */
            private void showAddFamilyDialog(StringBuilder sb, final SQLiteDatabase myDb) {
                CCommonAPI.DLog("--Start--", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName());
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setMessage(mContext.getString(R.string.ask_add_family2));
                builder1.setNeutralButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CCommonAPI.DLog("showAddFamilyDialog", "處理加入我的家人");
                        CMyFamily.addFamily(mIDType, mID, "", mBirthday);
                        showProcResultDialog();
                    }
                });
                builder1.setPositiveButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CCommonAPI.DLog("showAddFamilyDialog", "不加入我的家人");
                        showProcResultDialog();
                    }
                });
                builder1.setCancelable(false);
                builder1.create();
                builder1.show();
            }

            private void showFamilyInputDialog(DialogHelper.DialogListener dialogListener) {
                StringBuilder sb = new StringBuilder(mContext.getString(R.string.Dialog_TypeInName));
                mDialog.create("", sb.toString(), null, R.string.Dialog_Confirm, null, R.string.Dialog_Cancel, dialogListener, R.string.Dialog_TypeInName, InputType.TYPE_CLASS_TEXT);
            }
        }

        /**
         * Returns true when the Family table has no row for this identity. idType "1" matches on
         * PATIENT_NUMBER and any other type on ID, compared case-insensitively. The stored IDTYPE
         * is idType minus 1, so "2" is looked up as 1. A null cursor returns false, and a
         * non-numeric idType throws.
         */
        private static boolean checkNoSameDataInMyFamily(SQLiteDatabase myDb, String id, String birthday, String idType) {
            String strDBSearch = FamilyTableColumn.ID.getName() + "=?";
            if (idType.equals("1")) {
                strDBSearch = FamilyTableColumn.PATIENT_NUMBER.getName() + "=?";
            }
            // The id and the type are passed as bound arguments; only column and table names are
            // concatenated into the SQL.
            Cursor cursor = myDb.rawQuery("SELECT " + FamilyTableColumn.ID.getName() + " FROM " + "Family" + " WHERE " + strDBSearch
                            + " COLLATE NOCASE AND " + FamilyTableColumn.IDTYPE.getName() + "=?",
                    new String[]{String.valueOf(id), String.valueOf(Integer.valueOf(idType) - 1)});
            if (cursor != null) {
                int data = cursor.getCount();
                cursor.close();
                if (data == 0) {
                    return true;
                }
            }
            return false;

        }

        /**
         * Inserts a Family row under the same type rule as checkNoSameDataInMyFamily. Type 1
         * stores the id under PATIENT_NUMBER and other types under ID, and IDTYPE holds idType
         * minus 1. Insert errors are shown as a toast and return false.
         */
        private static boolean addFamily(Context mContext, SQLiteDatabase myDb, String id, String realName, String idType, String birthday) {
            ContentValues cv = new ContentValues();
            boolean result;
            cv.put(FamilyTableColumn.NAME.getName(), realName);
            cv.put(FamilyTableColumn.BIRTHDAY.getName(), birthday);
            if ((Integer.valueOf(idType) - 1) == 0) {
                cv.put(FamilyTableColumn.PATIENT_NUMBER.getName(), id);
            } else {
                cv.put(FamilyTableColumn.ID.getName(), id);
            }
            cv.put(FamilyTableColumn.IDTYPE.getName(), Integer.valueOf(idType) - 1);
            try {
                result = myDb.insertOrThrow("Family", null, cv) != -1;
            } catch (Exception e) {
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                result = false;
            }
            return result;
        }

        /**
         * If the app named by detect_app_nhi is installed, it is opened through its URI scheme and
         * launch errors are ignored. Otherwise the store page for that package is opened, which
         * throws if no activity can handle it.
         */
        private static void goNHI(Context context) {
            String appId = context.getString(R.string.detect_app_nhi);
            if (detectAppInstalled(context, appId)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(context.getString(R.string.app_nhi_schema)));
                    context.startActivity(intent);
                } catch (Exception e) {
                    //pass
                }
            } else {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.uri_market) + appId)));
            }
        }

        /**
         * Shows the generic scan-error text as a caller-supplied message under ERR_USER.
         */
        public static void ShowScanError(Context mContext) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            showErrorMessage(mContext, ERR_USER, mContext.getString(R.string.CheckIn_ScanError), builder);
        }

        /**
         * Starts the ZXing scanner for QR codes only, on camera 0, with rotation allowed; the
         * result comes back to the activity's onActivityResult.
         */
        public static void ScanQR(Activity activity) {
            CCommonAPI.DLog("ScanQR", "Start");
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setDesiredBarcodeFormats(ONE_D_CODE_QR);
            integrator.setCameraId(0);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        }

        /**
         * Works like ScanQR but scans only the format names passed in, such as CODE_TYPES_CODE39.
         */
        public static void ScanCustom(Activity activity, String... strings) {
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setDesiredBarcodeFormats(customScan.list(strings));
            integrator.setCameraId(0);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        }

        /**
         * Hosts the list helper, which wraps the varargs in a read-only list for
         * setDesiredBarcodeFormats.
         */
        public static class customScan extends IntentIntegrator {
            public customScan(Activity activity) {
                super(activity);
            }

            private static List<String> list(String... values) {
                return Collections.unmodifiableList(Arrays.asList(values));
            }
        }

        /**
         * A null or empty date leaves the button as it is. In debug builds the button is always
         * shown; otherwise it is shown only when date, as yyyyMMdd, equals today.
         */
        public static void setCheckInButton(String date, Button btnCheckIn) {
            if (date != null && !date.equals("")) {
                String today = getTodayStr("yyyyMMdd");
                if (ConfigUtils.getIsDebug()) {
                    btnCheckIn.setVisibility(View.VISIBLE);
                } else {
                    if (date.equals(today)) {
                        btnCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        btnCheckIn.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Returns the hiddenCode query parameter, or null when the link has none.
         */
        public static String getHiddenCode(String url) {
            CCommonAPI.DLog("@@@@", "getHiddenCode=" + url);
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("hiddenCode");
        }

        /**
         * Returns the type query parameter, defaulting to "0" when it is absent.
         */
        public static String getType(String url) {
            CCommonAPI.DLog("@@@@", "getType=" + url);
            Uri uri = Uri.parse(url);
            if (uri.getQueryParameter("type") == null) {
                return "0";
            } else {
                return uri.getQueryParameter("type");
            }
        }

        /**
         * Reads hiddenCode and type from the scanned link. A parse failure, such as a
         * non-hierarchical URI that getQueryParameter rejects, is caught and leaves hiddenCode
         * empty. Without a code the scan-error dialog is shown. Otherwise both values go as extras
         * to M15_I01_Activity, which receives the same extras for either type.
         */
        public static void goCheckInActivity(Context context, String url) {
            CCommonAPI.DLog("@@@@", "goCheckInActivity = ?");
            String hiddenCode = "";
            String tp = "";
            try {
                hiddenCode = getHiddenCode(url);
                tp = getType(url);
                CCommonAPI.DLog("@@@@", "goCheckInActivity = tp = " + tp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hiddenCode == null || hiddenCode.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                showErrorMessage(context, ERR_USER, context.getString(R.string.CheckIn_ScanError), builder);
            } else {
                CCommonAPI.DLog("@@@@", "goCheckInActivity = " + hiddenCode);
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
            }
        }
    }

    /**
     * Checks one required field and alerts the user when it is blank.
     */
    public static class Verification {
        public enum Type {
            IDNumber, Birthday
        }

        /**
         * IDNumber expects obj to be an EditText and Birthday expects a Button; any other object
         * makes the cast throw. Blank means empty after trimming. Returns false after showing an
         * OK-only alert, and true otherwise.
         */
        public static boolean checkOK(Type type, Context context, Object obj) {
            int message = 0;
            switch (type) {
                case IDNumber:
                    EditText et = (EditText) obj;
                    if (et.getText().toString().trim().length() == 0) {
                        message = R.string.PleaseInputID;
                    }
                    break;
                case Birthday:
                    Button bd = (Button) obj;
                    if (bd.getText().toString().trim().length() == 0) {
                        message = R.string.PleaseInputBirthday;
                    }
                    break;
            }
            if (message != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //pass
                    }
                });
                builder.create();
                builder.show();
                return false;

            }
            return true;
        }
    }

    public static class Payment {
        /**
         * Launches the payment app if it is installed. Otherwise a dialog offers its store page.
         * If starting that page fails, the URI_URL fallback is started only when some activity
         * resolves it, and otherwise the error message is shown as a toast.
         */
        public static void GoPayment(Context context) {
            final String packageName = context.getString(R.string.detect_app_EHealthpay);
            if (detectAppInstalled(context, packageName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(launchIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.payment_disable_msg));
                builder.setPositiveButton(context.getResources().getString(R.string.payment_disable_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    context.startActivity(new Intent("android.intent.action.VIEW",
                                            Uri.parse(context.getString(R.string.uri_market)
                                                    + packageName)));
                                } catch (Exception e) {
                                    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse(context.getString(R.string.URI_URL)
                                                    + packageName));
                                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, 0);
                                    if (list != null && list.size() > 0) {
                                        context.startActivity(i);
                                    } else {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(R.string.payment_disable_cancel, null);
                builder.create();
                builder.show();
            }
        }
    }
}
