/*
 * Checks two unrelated entry points. The Compose template screen is built, the main looper idled,
 * and its text read from the Compose semantics tree, walked by composeTexts and collect. The push
 * tests build a RECEIVE intent, pass it to GCMIntentService through deliver, which polls the
 * shadow NotificationManager until one notification exists, and then inspect its title, text, the
 * intents its content PendingIntent would start, and the unread count kept under Notify.
 */
package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.renmevik.phonereg.M05.M05_I27_PushNotificationList;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * The Compose template screen (MainActivity) and the old GCM push service
 * (GCMIntentService on the GCM stand-in, which hands every delivered intent to onMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateAndGcmPushTest {

    @Test
    public void composeTemplateScreenGreets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper work so composition has produced the semantics tree before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Hello Android!"), composeTexts(activity.getWindow().getDecorView()));
    }

    @Test
    public void oldPushBecomesANotificationThatOpensTheHospitalsPushInbox() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit().putString("hospitalID", "3").commit();
        // Read first so the later check is relative: one more than before, whatever earlier work
        // left.
        int before = SharedPreferencesHelper.getInstance(app, "Notify").getNotifyCount("NotifyCount");

        Notification n = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notificationID", "PUSH-1")
                .putExtra("contentTitle", "門診提醒")
                .putExtra("message", "明天上午診\n請攜帶健保卡")
                .putExtra("type", "reg")
                .putExtra("description", "門診提醒"));

        assertEquals("門診提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天上午診\n請攜帶健保卡", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntents can return null; mapping that to an empty list makes the size check fail
        // cleanly instead of throwing.
        List<Intent> opens = shadowOf(n.contentIntent).getSavedIntents() == null ? List.of()
                : List.of(shadowOf(n.contentIntent).getSavedIntents());
        assertEquals(2, opens.size());
        // The first saved intent opens the app's start activity for the saved hospital; the second
        // is the push list.
        assertEquals(CCommon.getStartActivity(app).getName(), opens.get(0).getComponent().getClassName());
        assertEquals("3", opens.get(0).getStringExtra("hospitalID"));
        Intent inbox = opens.get(1);
        assertEquals(M05_I27_PushNotificationList.class.getName(), inbox.getComponent().getClassName());
        // the sender's camel-case keys arrive lower-cased and are read back under those names
        assertEquals("PUSH-1", inbox.getStringExtra("notificationID"));
        assertEquals("3", inbox.getStringExtra("hospital"));
        assertEquals("示範醫院 第三院區", inbox.getStringExtra("hospitalName"));
        assertTrue(inbox.getBooleanExtra("comeFromPush", false));
        // one message is one unread notice
        assertEquals(before + 1, SharedPreferencesHelper.getInstance(app, "Notify").getNotifyCount("NotifyCount"));
    }

    @Test
    public void pushWithoutIdOrTextStillNotifiesAndOpensTheInboxUnfiltered() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // With no hospital saved, the service must fall back to its default.
        app.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit().remove("hospitalID").commit();

        Notification n = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("contentTitle", "系統公告"));

        assertEquals("系統公告", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Index 1 is the push list intent, as in the previous test.
        Intent inbox = shadowOf(n.contentIntent).getSavedIntents()[1];
        // A message without an id leaves the extra empty, not null, so the list opens unfiltered.
        assertEquals("", inbox.getStringExtra("notificationID"));
        // no saved hospital: the fifth entry of hospital_id is the default
        assertEquals("3", inbox.getStringExtra("hospital"));
    }

    /** Hands the intent to the service as the GCM stand-in does, and waits for the one notification it posts. */
    private static Notification deliver(Intent push) throws InterruptedException {
        Context app = ApplicationProvider.getApplicationContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates the service with the push as its intent and delivers one start command (flags 0,
        // start id 1).
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // The notification may be posted later, so the loop sleeps 20 ms and idles the main looper
        // each turn, for up to 10 s.
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one notification: none means a timeout, two means the message was posted twice.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** The texts of the Compose semantics tree under the view (Compose draws no TextViews). */
    private static List<String> composeTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The Compose host view ends the descent; its semantics owner holds the texts.
        if (view instanceof ViewRootForTest) {
            // The unmerged tree keeps each text node's own value rather than values merged into
            // parents.
            collect(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Other view groups are searched depth-first, so texts keep layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(composeTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void collect(SemanticsNode node, List<String> texts) {
        for (Map.Entry<? extends SemanticsPropertyKey<?>, ?> e : node.getConfig()) {
            // Properties are matched by the key's name; the Text value is a list whose entries are
            // turned into strings.
            if (e.getKey().getName().equals("Text")) {
                for (Object t : (List<?>) e.getValue()) {
                    texts.add(t.toString());
                }
            }
        }
        // A node's own texts come before its children's, giving pre-order.
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts);
        }
    }
}
