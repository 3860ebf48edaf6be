/*
 * Launch activity: it shows the splash layout, records any deep-link host, clears pending
 * notifications and the notify counter, loads the saved hospital ID, then hands startup work to
 * Presenter_CGMH through presenter.init. When the presenter calls APP_Init_OnPostExecute back, the
 * splash is hidden. On a first use with stored registration records, the user is asked whether to
 * copy those patients into the Family table, and a version check then runs on a background thread.
 * The version result is handled on the main thread: a required update stops the flow, an optional
 * one can be postponed, and every other outcome goes to toNext. toNext opens either first-time
 * setup or the start activity.
 */
package tw.org.renmevik.phonereg;

import static tw.org.renmevik.phonereg._common_ys.CCommonAPI.DLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowCompat;

import com.google.firebase.FirebaseApp;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M00.M00_I01_FirstTimeRun;
import tw.org.renmevik.phonereg._WebService.Common.CWSVC01;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.model.TableHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class CgmhActivity extends Activity implements Contract_CGMH.IView {

    /**
     * The only message code splashHandler checks for, and it only logs it.
     */
    private static final int STOPSPLASH = 0;

    private static final long SPLASHTIME = 300;

    private Animation animatinoGone;

    private Context context;

    private String hospitalID;

    private LinearLayout splash, mainLayout;

    private CWSVC01 updateInfo;

    private ProgressDialog myDialog;

    private Presenter_CGMH presenter;

    /**
     * Read from a string resource in onCreate; null until an instance has run onCreate.
     */
    public static String DB_PASS;

    /**
     * Host part of the launch URI, or "" when no launch carried one. It is static, so it is read
     * by goStartActivity and also keeps its value into later launches of this class in the same
     * process.
     */
    public static String schemeFunction = "";

    /**
     * Set to 1 in onCreate just before being passed to presenter.init.
     */
    private int staus = 0;

    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog("--Start--", new Object() {
            }.getClass().getName() + "." + new Object() {
            }.getClass().getEnclosingMethod().getName());
            if (msg.what == STOPSPLASH) {
                DLog("STOPSPLASH", "STOPSPLASH");
            }
            super.handleMessage(msg);
        }
    };

    public static boolean isVedioQry;

    /**
     * Set at the top of onCreate, so getInstance and getContext return the most recently created
     * activity, or null before the first one.
     */
    private static CgmhActivity instance;

    /**
     * Built in onCreate from the package name; null before that.
     */
    public static String BC_ACTION;

    public static final String DB_USER_NAME = "Hospital_User.db";

    public static final String DB_NAME = "Hospital.db";

    public static String DB_PATH = "/data/data/"
            + "tw.org.renmevik.phonereg" + "/database/";

    public CgmhActivity() {
        super();
    }

    public static CgmhActivity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * Counts the rows of REG_RECORD in the encrypted user database and reports whether there is at
     * least one. Any RuntimeException from opening or querying is logged and reported as false.
     */
    private boolean haveRegistRecord() {
        SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(context).key, context).userDB;
        try {
            String sql = "SELECT * FROM REG_RECORD";
            Cursor cursor = db.rawQuery(sql, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count != 0;
        } catch (RuntimeException e) {
            DLog("haveRegistRecord", e.getMessage());
        }
        return false;
    }

    /**
     * Copies the patients whose record number equals their ID number from REG_RECORD into the
     * Family table, with one insert per distinct result row. For example, a row whose PATNUMBER
     * and IDNAMBER are both A123 is copied with A123 as the patient number and the same row's
     * name, birthday and ID type. Rows where the two values differ are not copied.
     */
    private void filterFamily() {
        DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        SQLiteDatabase db;

        MyDB myDB = MyDB.getInstance(MyKey.getInstance(context).key, context);
        db = myDB.userDB;

        String sql = "SELECT DISTINCT USERNAME, IDNAMBER, BIRTHDAY, IDTYPE, "
                + "PATNUMBER FROM REG_RECORD WHERE PATNUMBER=IDNAMBER";
        Cursor cursor = db.rawQuery(sql, null);
        TableHelper tableHelper = new TableHelper(cursor);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                values.put(FamilyTableColumn.NAME.getName(), tableHelper.getColumnValue("USERNAME"));
                values.put(FamilyTableColumn.BIRTHDAY.getName(), tableHelper.getColumnValue("BIRTHDAY"));
                values.put(FamilyTableColumn.PATIENT_NUMBER.getName(), tableHelper.getColumnValue("PATNUMBER"));
                values.put(FamilyTableColumn.IDTYPE.getName(), tableHelper.getColumnValue("IDTYPE"));
                db.insert("Family", null, values);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Fades the splash out, makes it invisible, and leaves for the next screen; both branches
     * start a new activity and finish this one.
     */
    private void toNext() {
        DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        if (splash != null) {
            splash.startAnimation(animatinoGone);
            splash.setVisibility(View.INVISIBLE);
        }

        DLog("Next", "Next");
        // When no hospital ID was saved, the value read in onCreate is the "" default, and the
        // user goes to first-time setup instead of the start activity.
        if (hospitalID == "") {
            DLog("toNext", "M00_I01_FirstTimeRun");
            startActivity(new Intent(this, M00_I01_FirstTimeRun.class));
            finish();
        } else {
            DLog("toNext", "goStartActivity");
            goStartActivity();
        }

    }

    /**
     * Opens the activity chosen by CCommon.getStartActivity and tells it through
     * SHOW_CONNECTION_ALERT whether there was no internet connection at this moment. It passes
     * schemeFunction in the extras, then finishes this activity.
     */
    private void goStartActivity() {
        Bundle bundle = new Bundle();

        DLog("Start Class",
                CCommon.getStartActivity(CgmhActivity.this).getName());
        Intent it = new Intent(this, CCommon.getStartActivity(this));

        it.putExtra("SHOW_CONNECTION_ALERT", !CCommon.haveInternet(this));
        bundle.putString("schemeFunction", schemeFunction);
        DLog("schemeFunction", schemeFunction);
        it.putExtras(bundle);
        startActivity(it);
        finish();
    }

    /**
     * Runs the version check. The package version lookup and the web service call happen on a new
     * thread, and the result is posted to a Handler built here, which runs on the thread that
     * called doWSVC01. hospitalID, splash and context must already be set.
     */
    private void doWSVC01() {
        DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        CWSVC01 myWebServices = new CWSVC01();
        // Dismissed as soon as the version result arrives, before any branch is taken.
        myDialog = ProgressDialog.show(CgmhActivity.this, "", "版本檢查中", true);

        // Decides the next step: no hospital ID or a non-empty service error ID goes straight to
        // toNext. An update flag of "Y" shows a dialog, which is forced when the control flag is
        // also "Y"; any other update flag goes to toNext.
        Handler myHandPage = new Handler() {
            public void handleMessage(Message msg) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                if (hospitalID == "") {
                    toNext();
                } else {
                    DLog("Here", "Go");
                    splash.setVisibility(View.VISIBLE);
                    if (!myWebServices.strErrorID.equals("")) {
                        toNext();
                    } else {
                        try {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            DLog("Exception", ex.toString());
                        }
                        if (updateInfo.UpdMk.equals("Y")) {

                            // Forced update: the dialog has only the update button, so the flow
                            // does not continue to toNext from here.
                            if (updateInfo.CtlMk.equals("Y")) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CgmhActivity.this);
                                builder.setTitle("版本更新");
                                builder.setMessage("發現新版本\n版號:" + updateInfo.VerNo + "\n\n此版本需強制更新");
                                builder.setPositiveButton("立刻更新",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                String strUrl = updateInfo.URL;
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // Chrome is tried first. If it is missing,
                                                // ActivityNotFoundException triggers a retry with
                                                // the package cleared, so any app that handles the
                                                // URL can open it.
                                                intent.setPackage("com.android.chrome");

                                                try {
                                                    context.startActivity(intent);
                                                } catch (ActivityNotFoundException ex) {
                                                    intent.setPackage(null);
                                                    context.startActivity(intent);
                                                }
                                            }
                                        });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CgmhActivity.this);
                                builder.setTitle("版本更新");
                                builder.setMessage("發現新版本\n版號:" + updateInfo.VerNo + "\n\n建議前往更新");
                                builder.setPositiveButton("立刻更新",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                String strUrl = updateInfo.URL;
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setPackage("com.android.chrome");
                                                try {
                                                    context.startActivity(intent);
                                                } catch (ActivityNotFoundException ex) {
                                                    intent.setPackage(null);
                                                    context.startActivity(intent);
                                                }
                                            }
                                        }
                                );
                                // Postponing continues the normal startup, while the update button
                                // keeps this activity in place.
                                builder.setNegativeButton("下次更新",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                toNext();
                                            }
                                        }
                                );
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } else {
                            toNext();
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };


        // On the worker thread, a NameNotFoundException leaves versionCode at 0, which is still
        // sent to the service. updateInfo is written before sendEmptyMessage, so the handler reads
        // the finished result.
        new Thread() {
            public void run() {
                int versionCode = 0;
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    DLog("dpWSVC01", e.getMessage());
                }
                updateInfo = myWebServices.doWSVC01_VersionCheck(String.valueOf(versionCode));
                myHandPage.sendEmptyMessage(0);
            }
        }.start();

    }

    /**
     * instance is published before super.onCreate. presenter.init is the last call, so that
     * context, hospitalID and the splash views are already set when the presenter reports back
     * through APP_Init_OnPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        CgmhActivity.instance = this;
        super.onCreate(savedInstanceState);

        // 使用 Jetpack splashscreen
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        // 保持 SplashScreen 開啟
        splashScreen.setKeepOnScreenCondition(() -> true);
        setContentView(R.layout.main);

        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, true);

        // Android 10 (Q) 開始需要解決導覽列對比問題
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
        window.setNavigationBarColor(Color.BLACK);
        window.setStatusBarColor(Color.BLUE);

        //initialization, make sure that the FirebaseApp default instance is prepared first
        FirebaseApp.initializeApp(this);

        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                DLog("onCreate", uri.toString());
                if (uri.getHost() != null) {
                    DLog("getHost", uri.getHost());
                    schemeFunction = uri.getHost();
                    DLog("schemeFunction", schemeFunction);
                }
            } else {
                DLog("onCreate", "[2]" + "null");
            }

        } else
            DLog("onCreate", "null");

        DB_PASS = getString(R.string.DB_PASSWORD);

        presenter = new Presenter_CGMH();

        initNotifyData();

        // Restores the calendar setting saved in the USERDATA preferences into ConfigUtils.
        ConfigUtils.setCalendarSetting(SharedPreferencesHelper.getInstance(this, "USERDATA").getCalendarSetting());
        DLog("CalendarSetting", ConfigUtils.getCalendarSetting() + "");

        // context is set here, after initNotifyData and presenter creation. haveRegistRecord,
        // filterFamily, the update buttons and APP_Init_OnPostExecute use it later.
        context = this;

        // The action is namespaced by package, for example
        // "tw.org.renmevik.phonereg.action.BC_ACTION".
        BC_ACTION = getApplicationContext().getPackageName() + ".action.BC_ACTION";

        //------抓取usersetting 看下次開機要轉到哪-------
        SharedPreferences shareData = getSharedPreferences("USERDATA", 0);

        // The "" default marks that no hospital has been chosen yet; toNext and the version-check
        // handler both branch on it.
        hospitalID = shareData.getString("hospitalID", "");
        DLog("hospitalID", hospitalID);

        animatinoGone = AnimationUtils.loadAnimation(this, R.anim.alpha_gone);
        staus = 1;
        splash = (LinearLayout) findViewById(R.id.splashscreen);
        mainLayout = (LinearLayout) findViewById(R.id.mainView);

        presenter.init(this, staus, hospitalID, this);
    }

    /**
     * Resets the stored notification counter in the Notify preferences and cancels every
     * notification this app has posted, so opening the app clears the pending push state.
     */
    public void initNotifyData() {
        DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        SharedPreferencesHelper.getInstance(CgmhActivity.this, "Notify").setNotifyCountInit("NotifyCount");

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

    }

    /**
     * Called by the presenter once its startup work is finished. The first-use flag is cleared
     * right after the dialog is shown, not when it is answered. Without the family prompt, the
     * version check is skipped and toNext runs at once.
     */
    @Override
    public void APP_Init_OnPostExecute() {
        DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        if (splash != null) {
            splash.startAnimation(animatinoGone);
            splash.setVisibility(View.INVISIBLE);
        }
        if (SharedPreferencesHelper.getInstance(context, "App").getIsFirstUse() && haveRegistRecord()) {
            new DialogHelper(context).creat(R.string.family_tip, R.string.family_message, Yes, No);
        } else {
            toNext();
        }

        SharedPreferencesHelper.getInstance(context, "App").setNotFirstUse();

    }

    /**
     * Copies the qualifying patients into Family before the version check, while No runs the
     * version check alone.
     */
    private DialogInterface.OnClickListener Yes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            filterFamily();
            doWSVC01();
        }
    };

    private DialogInterface.OnClickListener No = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            doWSVC01();
        }
    };

    /**
     * Set by showLoadingDialog and cleared by dismissLoadingDialog.
     */
    AlertDialog loadingDialog;

    /**
     * Shows a non-cancellable dialog from common_dialog_loading. message must be non-null, and an
     * empty message keeps the text defined in the layout.
     */
    protected void showLoadingDialog(String message) {
        // message is the message that you want to display.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        @SuppressLint("InflateParams") LayoutInflater dialogInflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View loadingDialogView = dialogInflater.inflate(R.layout.common_dialog_loading, null);
        TextView loadingMessageTextView = loadingDialogView.findViewById(R.id.loadingMessage);
        if (!message.equals("")) {
            loadingMessageTextView.setText(message);
        }
        dialogBuilder.setView(loadingDialogView);
        dialogBuilder.setCancelable(false);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
    }

    /**
     * Can be called whether or not a dialog is showing; the reference is cleared either way.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

}
