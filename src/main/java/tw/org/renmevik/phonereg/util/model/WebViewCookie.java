/*
 * Clears WebView cookies and deletes files in the app's database directory under its package data
 * path, except for four named database files that are kept.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.io.File;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.util.LogUtils;

public class WebViewCookie {


    public static void removeCookie(Context context){


        LogUtils.debug("CGMHAPP","removeCookie");
        LogUtils.debug("CGMHAPP",">LOLLIPOP_MR1");
        CCommonAPI.DLog("","Using clearCookies code for API >="
                + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
        // Removal runs asynchronously and its callback only logs the result; flush then writes the
        // cookie store's state to storage.
        if (CookieManager.getInstance().hasCookies()){
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    CCommonAPI.DLog("","onReceiveValue "+aBoolean);
                }
            });
            CookieManager.getInstance().flush();
        }

    }


    public static void cleanDatabases(Context context) {

        // The path is built from the package name; if it is missing or is not a directory, nothing
        // is deleted.
        File dir = new File("/data/data/" + context.getPackageName() + "/database");
        deleteFilesByDirectory(dir,context);
    }

    private static void deleteFilesByDirectory(File directory,Context context) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                // An item is kept when its name matches the string resource or one of the three
                // literal names; delete is called on every other item in the directory.
                if(!item.getName().equals(context.getString(R.string.hmb_sqlite_db_name))&&
                        !item.getName().equals("cgmh_m22.db")&&
                        !item.getName().equals("cgmh_drug_alert.db") &&
                        !item.getName().equals("Hospital_User.db")) {
                    item.delete();
                }
            }
        }
    }
}
