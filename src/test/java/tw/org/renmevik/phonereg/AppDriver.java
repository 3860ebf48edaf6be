package tw.org.renmevik.phonereg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part under Robolectric: starts activities the way Android would (each intent the app fires
 * starts the next screen), runs the main looper while background work finishes, and reads what a screen shows.
 */
public final class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each stacked activity: the request code it was started for (-1: started without asking for a result). */
    private final List<Integer> requestCodes = new ArrayList<>();

    /** The app as installed: its data folder exists and its install-time permissions are granted. */
    public AppDriver() {
        new java.io.File(CgmhActivity.DB_PATH).getParentFile().mkdirs();
        shadowOf(androidx.test.core.app.ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                        android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.HIDE_OVERLAY_WINDOWS);
    }

    /** The launcher's intent for the app's start activity. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(androidx.test.core.app.ApplicationProvider.getApplicationContext(), CgmhActivity.class.getName());
    }

    /** Starts the activity the intent names and follows the screens it starts, for up to the given time. */
    public Activity start(Intent intent, long millis) throws Exception {
        launch(intent);
        return settle(millis);
    }

    /** Runs the looper and follows started activities until nothing changes for a while, or the time is up. */
    public Activity settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 15) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = top == null ? null
                    : shadowOf(top).getNextStartedActivityForResult();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null && top != null) {
                next = shadowOf(top.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                launch(next, asked != null && asked.intent == next ? asked.requestCode : -1);
                quiet = 0;
                continue;
            }
            while (!stack.isEmpty() && top() != null && top().isFinishing()) {
                Activity done = top();
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (requestCode >= 0 && top() != null) {
                    // as Android does: the caller gets the finished screen's result
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                quiet = 0;
            }
            quiet++;
            Thread.sleep(40);
        }
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) throws Exception {
        launch(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /** The texts a user sees on the activity: every shown TextView (buttons included) with text, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
