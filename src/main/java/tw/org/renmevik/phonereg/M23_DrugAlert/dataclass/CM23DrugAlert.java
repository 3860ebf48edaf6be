/*
 * Stores the alarm keys of daily medication reminders for each person in a SQLCipher table,
 * schedules those alarms, and turns a fired alarm into a status-bar notification.
 * doNotificationProc drives scheduling: it reads the stored keys, cancels the matching broadcasts,
 * deletes the rows, then calls newNotification seven times. Each of those calls stores a row and
 * sets a daily repeating alarm whose first time comes from getAlertTime. doProcAlert expects an
 * Intent whose extras carry the pid and ALTERTIMES values that newNotification puts in the alarm.
 * It counts the drugs due and, if any are, posts a notification. The one-argument database helpers
 * read the static CM23I01_Main.mSQLite, so that must already be open.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.dataclass;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M22.CM22I01_Prenatal_Main;
import tw.org.renmevik.phonereg.M23_DrugAlert.CM23I01_Main;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CDrugAlertDatabase;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23AlertDialog;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

public class CM23DrugAlert {

    /**
     * Each instance mirrors one DRUGALERT_NOTIFICATIONS row. newNotification fills TIME with the
     * meal code and PEMLAFMLID with the before/after code, and KEY_NOTIFICATION holds the alarm
     * key, which also serves as the request code.
     */
    public String IDNUMBER = "";
    public String PEMLAFMLID = "";
    public String TIME = "";
    public String KEY_NOTIFICATION = "";


    /**
     * 建立 DRUGALERT_NOTIFICATIONS 資料表
     */
    static public void create_DRUGALERT_NOTIFICATIONS_Table(SQLiteDatabase mSQLite) {
        // The empty anonymous class is declared inside this method, so getEnclosingMethod returns
        // the current method's name for the log line. The same idiom appears in the other logging
        // calls.
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        String strSQL = "";
        // The composite primary key allows only one row per person, before/after code and meal.
        // KEY_NOTIFICATION is the only nullable column.
        strSQL = "CREATE TABLE IF NOT EXISTS DRUGALERT_NOTIFICATIONS(" +
                "IDNUMBER text NOT NULL, " +
                "PEMLAFMLID text NOT NULL, " +
                "TIME text NOT NULL, " +
                "KEY_NOTIFICATION text, " +
                "PRIMARY KEY (IDNUMBER, PEMLAFMLID, TIME) ) ";
        mSQLite.execSQL(strSQL);
        CCommonAPI.DLog("[ End ]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }

    static public ArrayList<CM23DrugAlert> getDB_DRUGALERT_NOTIFICATIONS(String IDNUMBER) {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        // This delegates to the shared static connection, which must be open before the call or
        // the query has no database to use.
        return getDB_DRUGALERT_NOTIFICATIONS(IDNUMBER, CM23I01_Main.mSQLite);
    }
    static public ArrayList<CM23DrugAlert> getDB_DRUGALERT_NOTIFICATIONS(String IDNUMBER, SQLiteDatabase mSQLite) {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        Calendar cal = Calendar.getInstance();
        Date datCurrentDay = cal.getTime();
        SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
        String strToday = fm.format(datCurrentDay);
        String strSQL = "SELECT * " +
                " FROM DRUGALERT_NOTIFICATIONS WHERE IDNUMBER = ? ";
        // The query matches every row of one person. No rows yields an empty list, never null.
        Cursor mCursor = mSQLite.rawQuery(strSQL, new String[] {IDNUMBER});
        ArrayList<CM23DrugAlert> myLists = new ArrayList<CM23DrugAlert>();
        if ( ( mCursor != null) && (mCursor.moveToFirst() )) {
            do {
                myLists.add(cursor2CM23DrugAlert(mCursor));
            } while (mCursor.moveToNext());
        }
        // The cursor is closed after the list is built, so the returned objects hold only copied
        // strings.
        if (mCursor != null) {
            mCursor.close();
        }
        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        return myLists;
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing from the result. KEY_NOTIFICATION may
     * come back null because the schema lets it be empty.
     */
    static private CM23DrugAlert cursor2CM23DrugAlert(Cursor mCursor) {
        CM23DrugAlert myCM23DrugAlert = new CM23DrugAlert();
        myCM23DrugAlert.IDNUMBER = mCursor.getString(mCursor.getColumnIndexOrThrow("IDNUMBER"));
        myCM23DrugAlert.TIME = mCursor.getString(mCursor.getColumnIndexOrThrow("TIME"));
        myCM23DrugAlert.PEMLAFMLID = mCursor.getString(mCursor.getColumnIndexOrThrow("PEMLAFMLID"));
        myCM23DrugAlert.KEY_NOTIFICATION = mCursor.getString(mCursor.getColumnIndexOrThrow("KEY_NOTIFICATION"));
        return myCM23DrugAlert;
    }

    static public void delDB_DRUGALERT_NOTIFICATIONS(String IDNUMBER) {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        delDB_DRUGALERT_NOTIFICATIONS(IDNUMBER, CM23I01_Main.mSQLite);
        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }
    static public void delDB_DRUGALERT_NOTIFICATIONS(String IDNUMBER, SQLiteDatabase mSQLite) {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        String strSQL = "";
        // A failed delete is logged and swallowed, so callers carry on as if the rows were gone.
        strSQL = "DELETE FROM DRUGALERT_NOTIFICATIONS WHERE IDNUMBER = ? ";
        try {
            mSQLite.execSQL(strSQL, new String[]{IDNUMBER});
        } catch (Exception e) {
            CCommonAPI.ELog("Error", e.toString());
            CCommonAPI.DLog("[strSQL]", strSQL);
        }
        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }

    static public void newDB_DRUGALERT_NOTIFICATIONS(CM23DrugAlert p) {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        newDB_DRUGALERT_NOTIFICATIONS(p, CM23I01_Main.mSQLite);
        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }
    static public void newDB_DRUGALERT_NOTIFICATIONS(CM23DrugAlert p, SQLiteDatabase mSQLite) {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
        String strSQL = "";
        // INSERT OR IGNORE keeps an existing row when the key triple already exists, so the old
        // KEY_NOTIFICATION would survive. That is why doNotificationProc deletes a person's rows
        // before re-adding them.
        strSQL = "INSERT OR IGNORE INTO DRUGALERT_NOTIFICATIONS( " +
                "IDNUMBER , " +		"PEMLAFMLID , " +		"TIME , " +		"KEY_NOTIFICATION  " +
                ") VALUES (" +
                "?  " + ", ? " + ", ? " + ", ?  " +
                ") ";
        try {
            mSQLite.execSQL(strSQL,
                    new String[]{	p.IDNUMBER  ,	p.PEMLAFMLID  ,	p.TIME	  , p.KEY_NOTIFICATION 	}
            );
        } catch (Exception e) {
            CCommonAPI.ELog("Error", e.toString());
            CCommonAPI.DLog("[strSQL]", strSQL);
        }
        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName()+"."+new Object(){}.getClass().getEnclosingMethod().getName());
    }
    static public SQLiteDatabase getDB (Context paramContext){
        // The connection comes from the MyDB M23 instance, opened with the password from
        // CDrugAlertDatabase.getSQLPass and the context held in CM22I01_Prenatal_Main.mContext.
        MyDB myDB = MyDB.getInstanceM23(CDrugAlertDatabase.getSQLPass(paramContext), CM22I01_Prenatal_Main.mContext);
        SQLiteDatabase mSQLite = myDB.m23DB;
        return mSQLite;
    }
    //提醒訊息-開始

    static public void doProcAlert(Context paramContext, Intent paramIntent, String IDNUMBER, String MEAL, String FRQTIME) {
        CCommonAPI.DLog("doProcAlert", "doProcAlert");
        // Only drugs matching this person, meal and before/after code are read, through a
        // connection from getDB rather than the static one.
        ArrayList<CM23Drugs> myDrugsSource = CM23Drugs.getDB_UserDrugs(IDNUMBER, MEAL, FRQTIME, getDB(paramContext));
        CCommonAPI.DLog("myDrugsSource", MEAL + "," + FRQTIME + "," + String.valueOf(myDrugsSource.size()));
        // iDrugs ends as the number of matching drugs due now. The notification is posted only
        // when it is above zero.
        int iDrugs = 0; //實際要做的事件數量

        for (int i = 0; i < myDrugsSource.size(); i++) {
            CM23Drugs myDrugs = myDrugsSource.get(i);
            // 0.FRQDAY=1 時直接計入
            if (myDrugs.FRQDAY.equals("1")) {
                iDrugs += 1;
            } else {
                // 1.檢查是否在時間內
                try {
                    Date sDate = new SimpleDateFormat("yyyyMMdd").parse(myDrugs.STARTDAT);
                    Date eDate = new SimpleDateFormat("yyyyMMdd").parse(myDrugs.ENDATE);
                    // Each pass tests the open window from sDate to sDate+1 day, then moves
                    // sDate forward by FRQDAY days. With FRQDAY=2 the windows are (day0, day1),
                    // (day2, day3), and so on, until sDate reaches ENDATE.
                    while (sDate.before(eDate)) {
                        Date Now = new Date();
                        Calendar cal = Calendar.getInstance(); //用Calendar 進行日期運算
                        cal.setTime(sDate);
                        cal.add(Calendar.DATE, 1);
                        Date FrqDate = cal.getTime();
                        if (Now.after(sDate) && Now.before(FrqDate)) { //在那些天才對應到週期
                            iDrugs += 1;
                        }
                        // The earlier add already moved one day, so adding FRQDAY minus one makes
                        // the total step FRQDAY days. With FRQDAY=3, a start of the 1st is
                        // followed by the 4th.
                        cal.add(Calendar.DATE, Integer.valueOf(myDrugs.FRQDAY) - 1);//返回
                        sDate = cal.getTime();
                    }
                } catch (ParseException e) {

                }
            }//end if
        }
        // An unparsable STARTDAT or ENDATE lands in the empty catch and leaves that drug
        // uncounted, so a list of only such drugs posts nothing.
        if (iDrugs > 0) {
            Bundle bundle = paramIntent.getExtras();
            String strPID = bundle.getString("pid");       //取的訊號ID
            // ALTERTIMES is "1" from newNotification. The value "2" selects the drugalertmsg_again
            // text below.
            String strAlertTimes = bundle.getString("ALTERTIMES");       //取提醒次數
            SharedPreferencesHelper.getInstance(paramContext, "Notify").setNotifyCount("NotifyCount", 1);

            /**
             * 狀態列則會有通知
             */

            long when = System.currentTimeMillis();

            //Lookup some of the system's services we will need.
            NotificationManager nm = (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                String strMealAlter = "";
                // B, L, D and S select the breakfast, lunch, dinner and bedtime labels. Any other
                // code leaves the label empty.
                if (MEAL.equals("B"))
                    strMealAlter = "早餐";

                if (MEAL.equals("L"))
                    strMealAlter = "中餐";

                if (MEAL.equals("D"))
                    strMealAlter = "晚餐";

                if (MEAL.equals("S"))
                    strMealAlter = "睡前";

                // The bedtime label gets no suffix. Other meals get "後" for P or "前" for A, giving
                // "早餐前" for B with A.
                if (!MEAL.equals("S")) {
                    if (FRQTIME.equals("P")) {
                        strMealAlter  = strMealAlter .concat("後");
                    } else if (FRQTIME.equals("A")) {
                        strMealAlter  = strMealAlter .concat("前");
                    }

                }
                String message = paramContext.getString(R.string.drugalertmsg);
                if (strAlertTimes.equals("2"))
                    message = paramContext.getString(R.string.drugalertmsg_again);
                // replaceAll treats "%time%" as a regex, which matches literally because it has no
                // special characters. The label fills that placeholder in the resource text.
                message = message.replaceAll("%time%", strMealAlter);
                SimpleDateFormat simpleDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                // The timestamp goes first, separated by a newline. The collapsed notification
                // text later swaps that newline for " , ", while the expanded big-text style keeps
                // the two lines.
                message = simpleDate2.format(new Date()) + "\n" + message;
                // The count and final message are added to the received extras, which are then
                // forwarded whole to CM23AlertDialog. The dialog therefore also sees pid, TIME and
                // the other alarm values.
                bundle.putInt("iDrugs", iDrugs);
                bundle.putString("alert_message", message);

                Intent intent = new Intent(paramContext, CM23AlertDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle); //傳遞條件
                // The pid string, built by newNotification from digits only, becomes the request
                // code. With FLAG_UPDATE_CURRENT, a repeat with the same pid replaces the extras
                // of the earlier pending intent.
                int requestID = Integer.valueOf(strPID).intValue();
                PendingIntent pendingIntent = PendingIntent.getActivity(paramContext, requestID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                String title = paramContext.getResources().getString(R.string.drugalert);

                String beautifyMsg = message.replace("\n", " , ");
                PendingIntent mPendingIntent = pendingIntent;

                // making notification bar info mesg
                int logo = getNotificationIcon();

                AlarmManager alarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title).bigText(message);

                // The package name serves as the channel id, so every reminder from this code
                // shares one channel.
                String NOTIFICATION_ID = paramContext.getPackageName();
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_ID,
                        paramContext.getString(R.string.NOTIFICATION_CHANNEL_REG),
                        NotificationManager.IMPORTANCE_HIGH);
                NotificationCompat.Builder mNotiBuilder = new androidx.core.app.NotificationCompat
                        .Builder(paramContext, NOTIFICATION_ID)
                        .setContentTitle(title)
                        .setContentText(beautifyMsg)
                        .setContentIntent(mPendingIntent) //点击状态栏之后启动新的Activity的PendingIntent
                        .setDefaults(-1) //启用使用默认声音和默认指示灯参数。
                        .setSmallIcon(logo)
                        .setWhen(when)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStyle(bigTextStyle);

                // the unique(唯一的） integer id
                int MSG_ID = (strPID != null && !strPID.equals("")) ? Integer.valueOf(strPID).intValue() : 0;

                // We use it here to show the message in the bar
                nm.createNotificationChannel(mChannel);
                nm.notify(MSG_ID, mNotiBuilder.build());
            }

        }
    }

    private static int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }

    static public Date HHmm2Date(String sTime) {
        // Parsing "HHmm" alone yields that time on 1 January 1970 in the default time zone. A
        // parse failure returns the current time instead.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        Date dd = new Date();
        try {
            dd = sdf.parse(sTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dd;
    }

    static public Date yyyyMMdd2Date(String sTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The current time is kept as the fallback, so bad input such as "2024-1-1" returns now
        // rather than null.
        Date dd = new Date();
        try {
            dd = sdf.parse(sTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dd;
    }

    static public Date addHoursToJavaUtilDate(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to HOUR_OF_DAY rolls over into the date. Adding 5 hours to 22:00 gives 03:00 the
        // next day, and negative hours move backward.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * 建立餐別的每日提醒排程
     * @param MEAL 餐別
     * @param FRQTIME 服用前後
     * @param mealID 排程序號
     * @param mIDNUMBER 人員
     * @param mContext Context
     */
    static public void newNotification(String MEAL, String FRQTIME, int mealID, String mIDNUMBER, Context mContext) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();

        // The key is the Taipei-time month without padding, day, hour and minute, followed by the
        // two-digit mealID. For 5 January 08:30 with mealID 3, this gives "1050830" plus "03",
        // which is "105083003".
        SimpleDateFormat formatterDay = new SimpleDateFormat("MddHHmm");
        formatterDay.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        String AlarmIDday = formatterDay.format(new java.util.Date());
        String AlarmIDmin = String.format("%02d", mealID);
        String strAlarmIDTemp = AlarmIDday+AlarmIDmin;
        CCommonAPI.DLog("strAlarmIDTemp", strAlarmIDTemp);

        CM23DrugAlert mAlert = new CM23DrugAlert();
        mAlert.IDNUMBER = mIDNUMBER;
        mAlert.TIME = MEAL;
        mAlert.PEMLAFMLID = FRQTIME;
        mAlert.KEY_NOTIFICATION = strAlarmIDTemp;
        // The row is written through the static connection before the alarm is set. This lets
        // doNotificationProc later find the key and cancel the broadcast.
        CM23DrugAlert.newDB_DRUGALERT_NOTIFICATIONS(mAlert);

        mBundle.putString("msg", "drug_alert");
        mBundle.putString("idNumber", mIDNUMBER);
        mBundle.putString("TIME", MEAL);
        mBundle.putString("PEMLAFMLID", FRQTIME);
        mBundle.putString("pid", strAlarmIDTemp);
        // 提醒次數
        mBundle.putString("ALTERTIMES", "1");
        mIntent.setPackage(mContext.getPackageName());//設定新的package name
        mIntent.putExtras(mBundle);
        mIntent.setAction("tw.org.renmevik.phonereg.action.BC_ACTION");
        // The key parsed as an int becomes the request code. The largest form, "1231235907", still
        // fits in an int.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), Integer.valueOf(strAlarmIDTemp) , mIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Calendar mCal = Calendar.getInstance();
        mCal.add(Calendar.SECOND, mealID*3);
        String strAlarmDate = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(strAlarmDate);
        // The first trigger is the next occurrence of the person's meal time with its offset.
        // setRepeating with INTERVAL_DAY then repeats it at that clock time.
        Date datAlarmTime = getAlertTime(MEAL, FRQTIME, mIDNUMBER);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDate.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        CCommonAPI.DLog("dAlert", simpleDate.format(datAlarmTime.getTime()));

        // 每日重複提醒
        if (alarmManager != null) {
            // RTC alarms do not wake a sleeping device. The broadcast is delivered when the device
            // next wakes.
            alarmManager.setRepeating(AlarmManager.RTC, datAlarmTime.getTime(), AlarmManager.INTERVAL_DAY, pIntent);
        }
    }
    static private Date getAlertTime(String MEAL, String FRQTIME, String mIDNUMBER){
        Date myDate = new Date();
        // The setting times are used as "HHmm" strings, because they are appended to today's
        // "yyyyMMdd" and parsed with the "yyyyMMddHHmm" pattern.
        CPatSetting myCPatSetting = CPatSetting.getPtSetting(mIDNUMBER);
        String strTime = "";
        if(MEAL.equals("B"))
            strTime = myCPatSetting.TIME_BREAKFASE;
        if(MEAL.equals("L"))
            strTime = myCPatSetting.TIME_LUNCH;
        if(MEAL.equals("D"))
            strTime = myCPatSetting.TIME_DINNER;
        if(MEAL.equals("S"))
            strTime = myCPatSetting.TIME_SLEEP;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        // Today's date is taken in Taipei time, but the second formatter parses in the device's
        // default zone. The two agree only when the device zone matches.
        strTime = dateFormat.format(new Date()) + strTime ;
        CCommonAPI.DLog("strTime", dateFormat.format(new Date()));
        dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

        try{
            // A parse failure, for example from an empty setting, leaves myDate at the current
            // moment, and the offsets below are then applied to now.
            myDate = dateFormat.parse(strTime);
        }catch(ParseException e){
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance(); //用Calendar 進行日期運算
        cal.setTime(myDate);
        // Bedtime fires 30 minutes early whatever FRQTIME is. P fires 60 minutes after the meal
        // and A fires 60 minutes before. Any other FRQTIME keeps the meal time as it is.
        if(MEAL.equals("S")){
            cal.add(Calendar.MINUTE, -30);
        }else{
            if(FRQTIME.equals("P")){
                cal.add(Calendar.MINUTE, 60);
            }else if(FRQTIME.equals("A")){
                cal.add(Calendar.MINUTE, -60);
            }
        }

        Date mNowTime = new Date();
        // A time already passed today moves to tomorrow. With breakfast at "0800" and A, the
        // target is 07:00, so a call at 09:00 schedules 07:00 the next day.
        if(mNowTime.after(cal.getTime())){
            cal.add(Calendar.DATE, 1);
        }
        myDate = cal.getTime();
        CCommonAPI.DLog("cal", MEAL + "," + FRQTIME + "," + dateFormat.format(cal.getTime()));
        return myDate;
    }

    /**
     * 取消既有排程並重新建立
     * @param mContext Context
     * @param mIDNUMBER 人員身分證
     */
    static public void doNotificationProc(Context mContext, String mIDNUMBER) {
        ArrayList<CM23DrugAlert> myAlerts = CM23DrugAlert.getDB_DRUGALERT_NOTIFICATIONS(mIDNUMBER);
        CCommonAPI.DLog("myAlerts", String.valueOf(myAlerts.size()));

        for (int i = 0; i < myAlerts.size(); i++) {
            CM23DrugAlert myAlert = myAlerts.get(i);
            // PendingIntent matching ignores extras and compares the action, package and other
            // filter fields together with the request code. Cancellation therefore finds an alarm
            // only when this action equals the one newNotification used and the stored key
            // matches.
            Intent mIntent = new Intent(CgmhActivity.BC_ACTION);
            mIntent.setPackage(mContext.getPackageName());
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Integer.valueOf throws if a stored key is null or not numeric, which would stop the
            // loop before the rows are deleted.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, Integer.valueOf(myAlert.KEY_NOTIFICATION), mIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                alarmManager.cancel(mPendingIntent);
                CCommonAPI.DLog("Alert", "Delete");
            }else{
                CCommonAPI.DLog("Alert", "not delete");
            }
        }
        // The rows are removed after every alarm is cancelled, so the INSERT OR IGNORE in
        // newNotification can store fresh keys.
        delDB_DRUGALERT_NOTIFICATIONS(mIDNUMBER);

        // Each mealID from 1 to 7 fills the last two digits of its key, so the seven alarms
        // created in the same minute still get distinct request codes.
        int mealSec = 1;

        newNotification("B", "A", mealSec++, mIDNUMBER, mContext);//mealSec = 1
        newNotification("B", "P", mealSec++, mIDNUMBER, mContext);//mealSec = 2
        newNotification("L", "A", mealSec++, mIDNUMBER, mContext);//mealSec = 3
        newNotification("L", "P", mealSec++, mIDNUMBER, mContext);//mealSec = 4
        newNotification("D", "A", mealSec++, mIDNUMBER, mContext);//mealSec = 5
        newNotification("D", "P", mealSec++, mIDNUMBER, mContext);//mealSec = 6
        // Bedtime is scheduled only once, with A, since getAlertTime and doProcAlert treat S the
        // same whatever the before/after code is.
        newNotification("S", "A", mealSec++, mIDNUMBER, mContext);//mealSec = 7

    }
    //提醒訊息-結束
}
