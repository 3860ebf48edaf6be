/*
 * Receives Firebase Cloud Messaging events: a new device token is saved to the App preferences,
 * and each incoming message is turned into a CNotify and posted as a notification. Messages with a
 * notification payload use only its body. Data-only messages read their fields from the data map
 * and fill empty ones from a JSON string under "notification". Tapping the notification opens a
 * two-activity stack, the start activity with the push notification list on top. The stack uses
 * the saved hospital ID and the hospital name looked up in resource arrays.
 */
package tw.org.renmevik.phonereg;

import static tw.org.renmevik.phonereg._common_ys.CCommonAPI.DLog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import tw.org.renmevik.phonereg.M05.M05_I27_PushNotificationList;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CNotify;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Action of the local broadcast sent by sendMessageToActivity; receivers read the value from
     * the "token" extra.
     */
    public static final String Filter_FireBase_Token = "filter_firebase_token";

    public static final String NEXT_RETRY_DELAY_IN_SECONDS = "next_retry_delay_in_seconds";

    /**
     * Selects how sendNotification takes the message text; both cases read cNotify.message.
     */
    private static final int PUSH_TYPE_GCM = 0;
    private static final int PUSH_TYPE_FCM = 1;

    private static Intent p_intent;

    /**
     * Passes each refreshed token to sendRegistrationToServer, which only writes it to the App
     * preferences and ignores null or empty tokens.
     */
    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        super.onNewToken(refreshedToken);

        DLog("NEW_TOKEN", refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendMessageToActivity(String msg) {
        Intent intent = new Intent(Filter_FireBase_Token);
        sendLocationBroadcast(intent, msg);
    }

    private void sendLocationBroadcast(Intent intent, String token) {
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendRegistrationToServer(String token) {
        DLog("Tag", "sendRegistrationToServer");
        if (token != null && !token.equals(""))
            SharedPreferencesHelper.getInstance(this, "App").setDeviceToken(token);
    }

    /**
     * Filled by getHospitalInfo each time makeIntentStack runs and put into the notification
     * intents. hospitalName keeps its previous value, which is null at first, when the ID is not
     * in the resource array.
     */
    private String hospitalID, hospitalName;

    /**
     * A notification payload takes precedence over data: its body becomes the message, and title
     * and ticker are blanked. Otherwise the data fields are used, and each null or empty field
     * takes the value from the nested JSON. For example, an empty message with notification
     * {"message":"Hi",...} gives "Hi". A missing JSON key throws inside the try, leaving the
     * remaining fields as they were, and the notification is still posted.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        DLog(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            DLog(TAG, "Message data payload: " + remoteMessage.getData());
        }
        CNotify myNotify = new CNotify();
        if (remoteMessage.getNotification() != null) {
            try {
                myNotify.contentTitle = "";
                myNotify.message = remoteMessage.getNotification().getBody();
                DLog(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                myNotify.tickerText = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendNotification(myNotify, PUSH_TYPE_FCM);
        } else {

            try {
                Map<String, String> data = remoteMessage.getData();
                if (data != null) {
                    myNotify.contentTitle = data.get("contentTitle");
                    myNotify.message = data.get("message");
                    myNotify.tickerText = data.get("tickerText");
                    myNotify.notificationId = data.get("notificationId");

                    String notificationString = data.get("notification");
                    if (notificationString != null) {
                        JSONObject jsonObject = new JSONObject(notificationString);
                        if (myNotify.contentTitle == null || myNotify.contentTitle.equals(""))
                            myNotify.contentTitle = jsonObject.getString("contentTitle");
                        if (myNotify.message == null || myNotify.message.equals(""))
                            myNotify.message = jsonObject.getString("message");
                        if (myNotify.tickerText == null || myNotify.tickerText.equals(""))
                            myNotify.tickerText = jsonObject.getString("tickerText");
                        if (myNotify.notificationId == null || myNotify.notificationId.equals(""))
                            myNotify.notificationId = jsonObject.getString("notificationId");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendNotification(myNotify, PUSH_TYPE_GCM);
        }

    }


    /**
     * Posts under the fixed notification ID 0, so each new push replaces the previous one. Every
     * line of the message becomes one inbox line, so "A\nB" shows as two lines. A null message
     * gives an inbox with no lines and no content text.
     */
    private void sendNotification(CNotify cNotify, int pushType) {

        Intent intent = new Intent(this, CM999I01_MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every push uses request code 0 with FLAG_UPDATE_CURRENT, so the extras of the latest
        // push, such as its notificationId, replace those in any earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, makeIntentStack(this, cNotify.notificationId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String strMessage = "";

        switch (pushType) {
            case PUSH_TYPE_GCM:
                if (cNotify != null) {
                    strMessage = cNotify.message;
                }
                break;
            case PUSH_TYPE_FCM:
                if (cNotify != null) {
                    strMessage = cNotify.message;
                }
                break;
            default:
                break;
        }

        String t;
        String[] elements = new String[0];
        if (strMessage != null) {
            t = strMessage;
            elements = t.split("\n");
        }

        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getString(R.string.PUSH_TITLE));
        inboxStyle.setSummaryText("more");
        for (String a : elements) {
            inboxStyle.addLine(a);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) return;

        //notificationID allows you to update the notification later on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0")
                .setContentTitle(getString(R.string.PUSH_TITLE))
                .setContentText(strMessage)
                .setContentIntent(pendingIntent)
                .setDefaults(0xffffffff)
                .setSmallIcon(getNotificationIcon())
                .setSound(defaultSoundUri)
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(inboxStyle);
        // Channel "0" is created on every post and matches the channel ID given to the builder.
        NotificationChannel channel = new NotificationChannel("0", getString(R.string.NOTIFICATION_CHANNEL_HOSPITAL), 4);
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(0, builder.build());

    }

    /**
     * Returns the back stack opened by a tap. Index 0 is the start activity with the saved
     * hospital ID. Index 1, shown on top, is the push notification list with the hospital, its
     * name, the notification ID ("" when null) and the secretary type and title.
     */
    public Intent[] makeIntentStack(Context context, String notificationId) {
        getHospitalInfo(context);

        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, CCommon.getStartActivity(MyFirebaseMessagingService.this)));

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setClass(this, CCommon.getStartActivity(MyFirebaseMessagingService.this));
        intent1.putExtra("hospitalID", hospitalID);


        intents[0] = intent1;


        intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setClass(this, M05_I27_PushNotificationList.class);
        intent1.putExtra("hospital", hospitalID);
        intent1.putExtra("hospitalName", hospitalName);
        if (notificationId == null) {
            notificationId = "";
        }
        intent1.putExtra("comeFromPush", true);
        intent1.putExtra("notificationID", notificationId);
        intent1.putExtra("type", "secretary");
        intent1.putExtra("title", getString(R.string.nine_menu_secretary));
        intents[1] = intent1;

        return intents;
    }

    /**
     * Reads the saved hospital ID and falls back to the fifth entry of hospital_id when none is
     * saved, so that array needs at least five entries. The name is found at the same index of the
     * parallel hospital_name array; for example, an ID equal to hospital_id[2] selects
     * hospital_name[2].
     */
    private void getHospitalInfo(Context context) {
        //抓取usersetting 看下次開機要轉到哪

        hospitalID = "";

        SharedPreferences shareData = context.getSharedPreferences("USERDATA", 0);

        hospitalID = shareData.getString("hospitalID", "");


        if (hospitalID.equals("")) {
            hospitalID = getResources().getStringArray(R.array.hospital_id)[4];
        }

        String[] hospital_id_set = context.getResources().getStringArray(R.array.hospital_id);
        String[] hospital_name_set = context.getResources().getStringArray(R.array.hospital_name);

        for (int i = 0; i < hospital_id_set.length; i++) {

            if (hospitalID.equals(hospital_id_set[i])) {
                hospitalName = hospital_name_set[i];
            }

        }
    }

    private int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }
}
