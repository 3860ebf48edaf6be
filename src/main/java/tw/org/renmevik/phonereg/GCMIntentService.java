/*
 * Handles GCM push callbacks: registration, unregistration, errors and deleted-message events are
 * logged and rebroadcast to the UI through displayMessage. Incoming messages have their extras
 * copied with lower-cased keys, and those keys feed a high-priority notification. Tapping that
 * notification opens a two-activity stack: the start activity with the notification list on top.
 * The hospital ID and name used as extras are loaded into two instance fields by getHospitalInfo,
 * which makeIntentStack calls before reading them. The static lastIntent field keeps the most
 * recent message so makeIntent can rebuild an intent from its extras.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M05.M05_I27_PushNotificationList;

import static tw.org.renmevik.phonereg.CommonUtilities.displayMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String PUSH_MESSAGE = "push_message";
	public static final String COME_FROM_PUSH = "come_from_push";

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	private static final String[] requiredKey = new String[] { "notificationID", "contentTitle", "message" };

	/**
	 * Set by onMessage and read by the static makeIntent, so it is shared by every instance in the
	 * process.
	 */
	private static Intent lastIntent = null;

	/**
	 * Both fields are filled by getHospitalInfo and only hold meaningful values after it has run
	 * in makeIntentStack.
	 */
	private String hospitalID;
	private String hospitalName;

	public GCMIntentService() {
		// The GCM base service uses this sender ID when registering the device.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "Device registered: regId = " + registrationId);
		displayMessage(context, "Device registered: regId = "
				+ registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v(TAG, "Device unregistered");
		displayMessage(context, "GCMIntentService - Device unregistered");
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.v(TAG, "Ignoring unregister callback");
		}
	}

	/**
	 * Extras are copied into a fresh bundle with lower-cased keys, so the notification code can
	 * read "notificationid" and "contenttitle" whatever case the server used.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		lastIntent = intent;
		Log.v(TAG, "Received message");
		Bundle mbundle = intent.getExtras();

		if (mbundle != null) {
			// Copy extras with lower-cased keys
			Bundle bb = new Bundle();
			for (String key : mbundle.keySet()) {
				String value = mbundle.getString(key);
				// getString yields null for a missing or non-String extra; storing "" keeps later
				// reads from getting null.
				if (value == null) {
					value = "";
				}
				bb.putString(key.toLowerCase(), value);
				Log.d("tag", value);
			}
			// 紀錄資料 pid 通知ID read 是否已讀(Y or N) content 推播內容 writeTime 寫入時間
			// 接收狀態推播

			String isenable = bb.getString("isenable");
			String type = bb.getString("type");
			String desc = bb.getString("description");
			// String concatenation turns a missing field into the text "null"; for example, type
			// "A", description "B" and isenable "Y" give "A<br>B<br>Y<br>".
			String content = type + "<br>" + desc + "<br>" + isenable + "<br>";

			// The 14-digit timestamp serves as both the record ID and its write time.
			SimpleDateFormat sdf_time = new SimpleDateFormat("yyyyMMddHHmmss");
			String currentDateandTime = sdf_time.format(new Date());
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("pid", currentDateandTime);
			row.put("read", "N");
			row.put("content", content);
			row.put("writeTime", currentDateandTime);
			HashMap<String, String> obj = new HashMap<String, String>();
			obj.put(getString(R.string.push_notification_type), desc);
			displayMessage(context, desc);

			// notifies user
			generateNotification(context, bb);
		}
	}

	/**
	 * The server dropped queued messages, so the user gets a plain notification that states how
	 * many were lost.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.v(TAG, "Received deleted messages notification");
		String message = "From GCM: server deleted " + total + " pending messages!";
		displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.v(TAG, "Received error: " + errorId);
		displayMessage(context, "From GCM: error (" + errorId + ").");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.v(TAG, "Received recoverable error: " + errorId);
		displayMessage(context, "Received recoverable error: " + errorId);
		// The base class's answer decides whether the GCM library retries the operation.
		return super.onRecoverableError(context, errorId);
	}

	// 產生notification
	private void generateNotification(Context context, Bundle bundle) {

		long when = System.currentTimeMillis();
		// Records a notification count of 1 through the helper's "Notify" preferences before the
		// notification is shown.
		SharedPreferencesHelper.getInstance(context, "Notify").setNotifyCount("NotifyCount", 1);

		// 從系統服務中獲取通知管理器
		NotificationManager manger = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(manger != null) {
			// Builds the back stack first, because makeIntentStack also loads the hospital fields
			// that go into its extras.
			Intent[] intents = makeIntentStack(context, bundle.getString("notificationid"));
			// With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused each
			// time and its extras are replaced by the newest message's.
			PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

			String contenttitle = bundle.getString("contenttitle");
			String message = bundle.getString("message");

			// Starts empty so a missing message yields no inbox lines rather than a null split.
			String[] array = {};
			if(message != null) array = message.split("\n");

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
// Moves events into the big view
			inboxStyle.setBigContentTitle(contenttitle);
			inboxStyle.setSummaryText(context.getResources().getString(R.string.NotiItemMore));//顯示於收合狀態的最右邊
			for (String str : array) {
				inboxStyle.addLine(str);
			}

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(contenttitle).bigText(message);

			// The package name doubles as the channel ID, and on API 26+ this channel must exist
			// for the notification to show.
			String channelId = context.getPackageName();
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
							.setContentTitle(contenttitle) // 設定通知欄標題
							.setContentText(message) // 設定通知欄顯示內容
							.setContentIntent(pendingIntent) // 設定通知欄點擊之後的Intent
							.setDefaults(Notification.DEFAULT_ALL) // 設定使用者的通知偏好
							.setSmallIcon(R.drawable.ic_launcher) // 設定通知小圖示
							.setWhen(when)
							.setAutoCancel(true)
							.setPriority(Notification.PRIORITY_MAX)
							.setStyle(bigTextStyle);


			// 26版以上要處理
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel that already exists does not add a second one, so this runs
				// safely on every message.
				NotificationChannel mChannel = new NotificationChannel(channelId, context.getString(R.string.NOTIFICATION_CHANNEL_HOSPITAL), NotificationManager.IMPORTANCE_HIGH);
				manger.createNotificationChannel(mChannel);
			}
			// 送出通知
			manger.notify((int) (Math.random() * Integer.MAX_VALUE) + 1, mBuilder.build());
		}
	}


	/**
	 * 通知欄點選通知欄將要開或關閉的activities
	 * 及通知納要顯示的值
	 */
	public Intent[] makeIntentStack(Context context, String notificationid) {
		String notificationID = notificationid;
		this.getHospitalInfo(context);
		// When launched together, index 0 sits at the bottom of the task and index 1 is shown, so
		// Back from the list returns to the start activity.
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, CCommon.getStartActivity(this)));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, CCommon.getStartActivity(this));
		intent.putExtra("hospitalID", hospitalID);
		intents[0] = intent;

		Intent intent2 = new Intent(Intent.ACTION_MAIN);
		intent2.setClass(this, M05_I27_PushNotificationList.class);
		intent2.putExtra("hospital", hospitalID);
		intent2.putExtra("hospitalName", hospitalName);
		// Substitutes an empty string so the list screen never receives a null notification ID.
		if (notificationID == null)
			notificationID = "";
		intent2.putExtra("comeFromPush", true);
		intent2.putExtra("notificationID", notificationID);
		intent2.putExtra("type", "secretary");
		intent2.putExtra("title", getString(R.string.nine_menu_secretary));
		intents[1] = intent2;
		return intents;
	}

	/**
	 * Returns an {@link Intent} that restarts the task with the push notification list,
	 * carrying the extras of the last received message.
	 *
	 * @param context A context to refer to.
	 */
	public static Intent makeIntent(Context context) {

		ComponentName mycomponent = new Intent(context, M05_I27_PushNotificationList.class).getComponent();
		Bundle mbundle = lastIntent.getExtras();
		Intent mintent = Intent.makeRestartActivityTask(mycomponent);
		mintent.putExtras(mbundle);
		// Set non-restart task flags
		mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return mintent;
	}

	//取得第一次開啟的院區
	private void getHospitalInfo(Context context) {
		hospitalID = "";
		SharedPreferences datapref = context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		// A hospital saved under "USERDATA" takes priority; an empty or missing value falls back
		// to the resource array.
		hospitalID = datapref.getString("hospitalID", "");
			if (hospitalID == null || hospitalID.equals("")) {
				//[紀錄畫面]從設定檔取出初始院區
				String[] ary_hospitalID = getResources().getStringArray(R.array.hospital_id);
				hospitalID = (ary_hospitalID != null) ? ary_hospitalID[4] : "3";
			}

			//[記錄]取出院區代號、名稱的陣列
			int len = 0;
			String[] ary_hospitalID = context.getResources().getStringArray(R.array.hospital_id);
			String[] ary_hospitalName = context.getResources().getStringArray(R.array.hospital_name);
			len = ary_hospitalID.length;
			// Matches by position, so hospital_id and hospital_name must be parallel arrays. If no
			// ID matches, hospitalName keeps its previous value; if several match, the last one
			// wins.
			for (int i = 0; i < len; i++) {
				if (hospitalID.equals(ary_hospitalID[i])) {
					hospitalName = ary_hospitalName[i];
				}
			}
	}

	// Build a pending intent to trigger the intent.
	private static PendingIntent buildPendingIntent(Context context, String intentIdentifier){
		return PendingIntent.getActivity(context, 0, new Intent(intentIdentifier), 0);
	}

	/**
	 * Every call uses notification ID 0, so each new deleted-messages notice replaces the previous
	 * one. A tap brings CgmhActivity forward without starting a new copy.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_stat_gcm;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, CgmhActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		String channelId = context.getPackageName();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, context.getString(R.string.NOTIFICATION_CHANNEL_HOSPITAL), NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(mChannel);
		}
		Notification gcmNotification = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(icon)
				.setTicker(message)
				.setWhen(when)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(intent)
				.build();
		// The flag is ORed onto the built notification so a tap dismisses it.
		gcmNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, gcmNotification);
	}
}
