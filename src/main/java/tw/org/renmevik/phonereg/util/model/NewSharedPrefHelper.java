package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the "recommended app" prompt of the older home screens (Hospital_Main, NineMenu,
 * Main2018Presenter): per app package, how often the prompt was shown, the day from which it may be shown
 * again (yyyyMMdd) and whether it is switched off.
 */
public class NewSharedPrefHelper {

    /** Name of the preferences file of the recommended-app prompt. */
    public static String recommendApp = "Recommend_App";

    private static final String TIMES = "_times";
    private static final String TODAY = "_today";
    private static final String NEXT_DAY = "_nextDay";
    private static final String DISABLE = "_disable";

    private final SharedPreferences sp;

    public NewSharedPrefHelper(Context context, String prefName) {
        sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /** True when the prompt for this app has been switched off. */
    public boolean checkRecommendAppDisabled(String key) {
        return sp.getBoolean(key + DISABLE, false);
    }

    /** How often the prompt for this app has been shown (0 when never). */
    public int getRecommendAppTimes(String key) {
        return sp.getInt(key + TIMES, 0);
    }

    /** True when the day the prompt may come again (yyyyMMdd) is today or past. */
    public boolean isExpire(String key, String today) {
        String next = sp.getString(key + NEXT_DAY, "");
        return next.isEmpty() || today.compareTo(next) >= 0;
    }

    /** Records a prompt shown today, the day it may come again, the count so far and whether it is switched off. */
    public void setRecommendApp(String key, String today, String nextDay, int times, boolean disable) {
        sp.edit()
                .putString(key + TODAY, today)
                .putString(key + NEXT_DAY, nextDay)
                .putInt(key + TIMES, times)
                .putBoolean(key + DISABLE, disable)
                .commit();
    }
}
