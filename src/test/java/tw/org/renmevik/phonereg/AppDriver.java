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
    /** Per stack entry: the intent that started it when it was started for a result, else null. */
    private final List<Intent> forResult = new ArrayList<>();
    private boolean returning;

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
            org.robolectric.shadows.ShadowActivity.IntentForResult asked =
                    top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null && top != null) {
                next = shadowOf(top.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                boolean wantsResult = asked != null && asked.requestCode >= 0 && asked.intent.filterEquals(next);
                if (wantsResult) shadowOf(top).getNextStartedActivityForResult();
                launch(next);
                forResult.set(forResult.size() - 1, wantsResult ? next : null);
                quiet = 0;
                continue;
            }
            while (!stack.isEmpty() && top() != null && top().isFinishing()) {
                Activity done = top();
                Intent request = forResult.remove(forResult.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                ActivityController<? extends Activity> shown = stack.isEmpty() || top().isFinishing() ? null : stack.get(stack.size() - 1);
                if (returning && shown != null) shown.pause();
                // as Android does: the result goes back to the screen that asked for it
                if (request != null && shown != null)
                    shadowOf(top()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                if (returning && shown != null) shown.resume();
                quiet = 0;
            }
            quiet++;
            Thread.sleep(40);
        }
        return top();
    }

    /** From now on, as Android does when a screen closes: the screen shown again is resumed. */
    public AppDriver returning() {
        returning = true;
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        forResult.add(null);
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
