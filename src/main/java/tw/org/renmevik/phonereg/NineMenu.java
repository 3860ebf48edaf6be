/*
 * Runs the hospital app's main nine-function menu. It builds the menu list from parallel arrays of
 * icons and labels, shows the banner of the hospital saved in preferences, and sends each tapped
 * tile to a screen; most tiles open the same data-driven screen with a different "type" extra. On
 * create it also checks the store listing for a newer version in the background, may suggest a
 * companion app on a schedule kept in preferences, and may register the device for group push
 * notifications. onResume reloads the hospital ID and name that every click handler reads.
 * onDestroy cancels a running push registration and closes the shared database unless the
 * new-version screen was opened.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.percentlayout.widget.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.M11_I01_Logon;
import tw.org.renmevik.phonereg.M11.M11_I04_PhyMeasureaAdd;
import tw.org.renmevik.phonereg.dataclass.CDevice;
import tw.org.renmevik.phonereg.dataclass.Data_Menu;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.util.GeneralContract;
import tw.org.renmevik.phonereg.util.GeneralPresenter;
import tw.org.renmevik.phonereg.util.Helper_Measure;
import tw.org.renmevik.phonereg.util.model.NewSharedPrefHelper;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class NineMenu extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to h_image: the banner at index t is shown when h_id[t] equals the hospital ID,
     * ignoring case. Both arrays hold eleven entries and must keep the same length and order.
     */
    private String h_id[] = new String[]{"1", "2", "3", "5", "6", "7", "M", "T", "8", "E", "B"};
    private int h_image[] = new int[]{R.drawable.menu_banner_tp, R.drawable.menu_banner_kl, R.drawable.menu_banner_lk,
            R.drawable.menu_banner_ty, R.drawable.menu_banner_cy, R.drawable.menu_banner_kh, R.drawable.menu_banner_yl,
            R.drawable.menu_banner_fs, R.drawable.menu_banner_kh, R.drawable.menu_banner_kl, R.drawable.menu_banner_cgc};

    /**
     * Banner view, updated in onResume from the h_id/h_image lookup.
     */
    private ImageView h_iv;
    /**
     * Filled by getHospitalInfo on each resume and copied into the extras of every screen opened
     * from here. hospitalName keeps its previous value when the ID matches no entry.
     */
    private String hospitalID, hospitalName;

    private PercentRelativeLayout menu_content;

    //Menu選單
    private int icon[] = new int[]{
            R.drawable.selector_know_hospital,
            R.drawable.selector_reg,
            R.drawable.selector_secretary,
            R.drawable.selector_info_h,
            R.drawable.selector_setting,
            R.drawable.selector_traffic,
            R.drawable.selector_health,
            R.drawable.selector_pay,
            R.drawable.selector_helper,
    };
    /**
     * Parallel to icon: list entry i gets icon[i] and the text of funcation_name[i].
     */
    private int funcation_name[] = new int[]{
            R.string.nine_menu_know_h,
            R.string.nine_menu_reg,
            R.string.nine_menu_secretary,
            R.string.nine_menu_info_h,
            R.string.nine_menu_setting,
            R.string.nine_menu_traffic,
            R.string.nine_menu_health,
            R.string.nine_menu_pay,
            R.string.nine_menu_housekeeper,
    };
    /**
     * Resource names of the same labels, in the same order. functionOnClick looks them up by name
     * using the tile index, so position k here must match switch case k.
     */
    private String icon_name[] = new String[]{
            "nine_menu_know_h",
            "nine_menu_reg",
            "nine_menu_secretary",
            "nine_menu_info_h",
            "nine_menu_setting",
            "nine_menu_traffic",
            "nine_menu_health",
            "nine_menu_pay",
            "nine_menu_housekeeper",
    };

    /**
     * Kept so onDestroy can cancel the registration while it is still running.
     */
    private SetNotificationNTask setNotificationNTask;
    /**
     * Installed versionName, compared with the store version. It stays null if the package info
     * lookup fails.
     */
    private String currentVersion;

    //管家
    private String helperIDNumber;
    /**
     * Set only in the housekeeper branch of functionOnClick; gotoAdd forwards whatever values
     * these hold at that moment.
     */
    private String helperPatNumber;
    /**
     * Request code used by gotoAdd when it starts the measurement screen.
     */
    private static final int phy_add_result = 100;

    /**
     * Request code checked in onActivityResult; an OK result carrying this code shows the
     * save-finished toast.
     */
    private final int Result_Setting_OK = 1 ;

    private NewSharedPrefHelper sph;
    private Handler dialogDismissHandler = new Handler();

    /**
     * Cleared only when the new-version button switches activity, so that onDestroy leaves the
     * database open for the next screen.
     */
    private boolean FLAG_CLOSE_DB = true;

    private ArrayList<CheckBox> checkBoxArrayList = new ArrayList<>();
    /**
     * Written by SetNotificationNTask on its worker thread.
     */
    private CDevice data_notificationN = null;
    /**
     * Loaded by checkGroupNotification before the registration task starts, and read by that task.
     */
    private String deviceToken= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_menu);

        // 自動更新
        try {
            // If the name is not found, the exception is only printed and currentVersion stays
            // null.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        h_iv = (ImageView) findViewById(R.id.img_menu_hospital);

        menu_content = (PercentRelativeLayout) findViewById(R.id.menu_content);

        final long startTime = System.currentTimeMillis();

        // post runs after the first layout pass, so menu_content already has its measured width
        // and height here; read directly in onCreate they would still be zero.
        menu_content.post(new Runnable() {
            @Override
            public void run() {
                final ListView listView_Menu = (ListView) findViewById(R.id.listView_Menu);

                List<Data_Menu> menuData = new ArrayList<Data_Menu>(icon.length);

                // Builds one Data_Menu per icon, so icon and funcation_name must be the same
                // length or getString throws for the missing index.
                for (int i = 0; i < icon.length; i++) {
                    Data_Menu menuSet = new Data_Menu();
                    menuSet.iconID = icon[i];
                    menuSet.funcationName = getString(funcation_name[i]);
                    menuData.add(menuSet);
                }
                // The container's measured width and height are handed to the adapter along with
                // the entries.
                int[] menu_content_Size = {menu_content.getWidth(), menu_content.getHeight()};

                final Menu_Adapter adapter = new Menu_Adapter(NineMenu.this, menuData, menu_content_Size);

                listView_Menu.setAdapter(adapter);

                // One-shot listener: it removes itself on the first layout change and logs the
                // milliseconds since startTime was taken in onCreate.
                listView_Menu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        listView_Menu.removeOnLayoutChangeListener(this);
                        Log.d("aa", String.valueOf(System.currentTimeMillis() - startTime));
                    }
                });

                adapter.notifyDataSetChanged();
            }
        });


        // After five seconds this runnable only removes itself from the handler.
        dialogDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogDismissHandler.removeCallbacks(this);
            }
        }, 5000);

        // 自動更新
        checkVersion();

        //推薦app: detectApp
        detectApp();

        // 推播
        if(SharedPreferencesHelper.getInstance(this, "userPushInfo").getGroupNotification() == 0 && SharedPreferencesHelper.getInstance(this, "PushTip").getPushTip()){
            // Registration starts only when the stored group-notification status is 0 and the push
            // tip has already been shown. In this file 0 means not yet registered, 1 registered, 2
            // declined in the push dialog and 3 a failed registration.
            checkGroupNotification();
        }

        ((ImageButton) findViewById(R.id.btnNewVersion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a click-rate entry for the new-version button with the hospital ID and
                // the NewVersion action. The view callbacks are left empty because only
                // saveClickRate is used.
                new GeneralPresenter(new WeakReference<Activity>(NineMenu.this),
                        new GeneralContract.View() {
                            @Override
                            public void onLocationResult(@Nullable Location location, @Nullable String address) {

                            }

                            @Override
                            public void permissionGranted() {

                            }

                            @Override
                            public void goLocationSetting() {

                            }
                        }).saveClickRate(
                                hospitalID,
                                Constant.EnumSaveClickRate.NewVersion.getAct() ,
                                "",
                                "");

                // Must be cleared before the switch, because leaving this screen triggers
                // onDestroy, which would otherwise close the database.
                FLAG_CLOSE_DB = false;
                CCommon.changeActivity(NineMenu.this, 0);
            }
        });

        // Runs last, so any connection error dialog appears over the rest of the setup.
        showConnectionAlert();
    }

    /**
     * Looks up the companion app's package name from a string resource. If it is installed, this
     * only logs; otherwise the install suggestion may be shown.
     */
    private void detectApp(){
        if(CCommon.detectAppInstalled(this, getString(R.string.detectApp))){
            Log.v("tag", "App installed");
        }
        else{
            isShowInstallAppDialog();
        }
    }

    /**
     * Decides whether to suggest installing the companion app. It computes today and the day 60
     * days ahead as yyyyMMdd strings. Preferences record how many times the suggestion was shown
     * and when it was last shown, and that count decides whether it appears again.
     */
    public void isShowInstallAppDialog()
    {
        // Joda-Time on Android needs this initialisation to load its time-zone data before a
        // DateTime is created.
        JodaTimeAndroid.init(NineMenu.this);
        DateTime dateTime = new DateTime();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMdd");
        final String today = dtf.print(dateTime),
                secondDay = dtf.print(dateTime.plusDays(60));
        Log.v("today ", today);
        Log.v("secondDay ", secondDay);

        sph = new NewSharedPrefHelper(this, NewSharedPrefHelper.recommendApp);
        // A package marked as disabled in the recommend-app preferences is never suggested again.
        if (!sph.checkRecommendAppDisabled(getString(R.string.detectApp)))
        {
            final int time = sph.getRecommendAppTimes(getString(R.string.detectApp));
            // Only counts 0 and 1 can show the dialog; a count of 2 or more reaches default and
            // shows nothing.
            switch (time)
            {
                case 0:
                case 1:

                    // Trace: with a count of 0 the condition is false, so the dialog is shown.
                    // With a count of 1 it is shown only when isExpire reports the stored period
                    // as over for today; otherwise this breaks.
                    if ((time != 0 && !sph.isExpire(getString(R.string.detectApp), today)))
                        break;
                    else {
                        // Saves today, the date 60 days ahead, the count plus one, and the result
                        // of time > 1. That last value is always false here because time is 0 or 1
                        // on this path.
                        sph.setRecommendApp(getString(R.string.detectApp), today, secondDay, time + 1, time > 1);

                        // The positive button opens the store page for the companion app. The
                        // negative button only closes the dialog.
                        new DialogHelper(this).createDialog(R.string.title_install_detectApp
                                , R.string.msg_install_detectApp
                                , new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // play app
                                        try
                                        {
                                            Log.v("open ", "play app");
                                            // Tries the store app's URI first. If no activity can
                                            // handle it, the catch below opens the same package in
                                            // a browser.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market) + getString(R.string.detectApp))));
                                        }
                                        // browser app
                                        catch (ActivityNotFoundException anfe)
                                        {
                                            Log.v("open ", "browser");
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_browser) + getString(R.string.detectApp))));
                                        }
                                    }
                                }
                                , new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // do nothing
                                    }
                                });
                    }
                default:
                    break;
            }
        }
}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Handles taps on the nine tiles. The tile index comes from the tag of the clicked ImageView;
     * any other view, or a missing tag, selects 1 (registration). A tag that is not a number makes
     * Integer.valueOf throw NumberFormatException.
     */
    public void functionOnClick(View v) {
        int selectItem=1;
        if(v instanceof ImageView){
            selectItem = Integer.valueOf(v.getTag()!= null? v.getTag().toString():"1");
        }

        Bundle data = new Bundle();
        // Resolves the title by resource name. For example, tag "3" gives "nine_menu_info_h", and
        // its resource ID is passed to getString below.
        int funcationName = getResources().getIdentifier(icon_name[selectItem], "string",   getPackageName());

        Intent i;
        // Cases 0 to 5 differ only in the "type" extra. Each opens CStaticData at level 1 with the
        // hospital ID, name and tile title.
        switch (selectItem) {
            case 0: //認識醫院
                data.putString("hospitalID", hospitalID);
                data.putString("hospitalName", hospitalName);
                data.putString("type", "info");
                data.putInt("iLevel", 1);
                data.putString("title", getString(funcationName));
                i = new Intent(this, CStaticData.class);
                i.putExtras(data);
                startActivity(i);
                break;
            case 1: //掛號
                data.putString("hospitalID", hospitalID);
                data.putString("hospitalName", hospitalName);
                data.putString("type", "reg");
                data.putInt("iLevel", 1);
                data.putString("title", getString(funcationName));
                i = new Intent(this, CStaticData.class);
                i.putExtras(data);
                startActivity(i);
                break;
            case 2: //小秘書
                data.putString("hospitalID", hospitalID);
                data.putString("hospitalName", hospitalName);
                data.putString("type", "secretary");
                data.putInt("iLevel", 1);
                data.putString("title", getString(funcationName));
                i = new Intent(this, CStaticData.class);
                i.putExtras(data);
                startActivity(i);
                break;
            case 3: //醫院介紹
                data.putString("hospitalID", hospitalID);
                data.putString("hospitalName", hospitalName);
                data.putString("type", "intro");
                data.putString("title", getString(funcationName));
                data.putInt("iLevel", 1);
                i = new Intent(this, CStaticData.class);
                i.putExtras(data);
                startActivity(i);
                break;
            case 4: //基本設定
                data.putString("hospitalID", hospitalID);
                data.putString("hospitalName", hospitalName);
                data.putString("type", "setting");
                data.putInt("iLevel", 1);
                data.putString("title", getString(funcationName));
                i = new Intent(this, CStaticData.class);
                i.putExtras(data);
                startActivity(i);
                break;
            case 5: //交通資訊
                data.putString("hospitalID", hospitalID);
                data.putString("hospitalName", hospitalName);
                data.putString("type", "traffic");
                data.putInt("iLevel", 1);
                data.putString("title", getString(funcationName));
                i = new Intent(this, CStaticData.class);
                i.putExtras(data);
                startActivity(i);
                break;
            case 6: //健檢資訊
                // Health-check tile: hospital "1" has its own exam screen, "B" opens a web page in
                // CImageViewer, and every other hospital is mapped to the exam center that serves
                // it.
                if(hospitalID.equals("1")){
                    i = new Intent(this, M10_I10_Exam_Msg.class);
                    startActivity(i);
                }else if (hospitalID.equalsIgnoreCase("B")) {
                    i = new Intent(this, CImageViewer.class);
                    data.putString("isURL", "Y");
                    data.putString("URL", "https://www.hospital.example/branch/site");
                    data.putString("title", hospitalName);
                    i.putExtras(data);
                    startActivity(i);
                } else {
                    String hospitalExamID = hospitalID;
                    String hospitalExamName = hospitalName;
                    // The three arrays share indexes: hospital_id[j] belongs to
                    // hospital_Exam_id[j] and hospital_name[j].
                    String[] s_id = getApplicationContext().getResources().getStringArray(R.array.hospital_id);
                    String[] ExamID = getApplicationContext().getResources().getStringArray(R.array.hospital_Exam_id);
                    String[] h_name = getApplicationContext().getResources().getStringArray(R.array.hospital_name);
                    // Maps the hospital to its exam-center ID. If the hospital is not listed, the
                    // ID stays the hospital's own.
                    for (int j = 0; j < s_id.length; j++)
                        if (hospitalID.equals(s_id[j])) {
                            hospitalExamID = ExamID[j];
                            break;
                        }
                    // Finds the exam center's display name by looking up its ID among the hospital
                    // IDs. If it is not found, the hospital's own name is kept.
                    for (int j = 0; j < s_id.length; j++)
                        if (hospitalExamID.equals(s_id[j])) {
                            hospitalExamName = h_name[j];
                            break;
                        }
                    // When another hospital's center serves this one, a notice naming that center
                    // comes first, built from the first two characters of its name. Pressing OK
                    // then opens the "hexam" screen with both the original and the exam-center
                    // IDs.
                    if (!hospitalID.equals(hospitalExamID)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("康和健診服務院區：桃園、台北、基隆、嘉義、高雄\n即將連結" + hospitalExamName.substring(0, 2) + "康和健診中心服務資訊");
                        // Final copies, so the dialog listener can capture the values after this
                        // method returns.
                        final String finalHospitalExamID = hospitalExamID;
                        final String finalHospitalExamName = hospitalExamName;
                        final String originalHospitalID = hospitalID;
                        final String originalHospitalName = hospitalName;
                        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle data2 = new Bundle();
                                data2.putString("hospitalID", originalHospitalID);
                                data2.putString("hospitalName", originalHospitalName);
                                data2.putString("hospitalExamID", finalHospitalExamID);
                                data2.putString("hospitalExamName", finalHospitalExamName);
                                data2.putString("title", getString(R.string.nine_menu_health));
                                data2.putString("type", "hexam");
                                data2.putInt("iLevel", 1);
                                Intent i2 = new Intent(NineMenu.this, CStaticData.class);
                                i2.putExtras(data2);
                                startActivity(i2);
                            }
                        });
                        builder.create();
                        builder.show();

                    } else {
                        // Here the hospital runs its own exam center, so the "hexam" screen opens
                        // at once and the exam ID and name equal the hospital's.
                        data.putString("hospitalName", hospitalExamID);
                        data.putString("hospitalID", hospitalID);
                        data.putString("hospitalName", hospitalName);
                        data.putString("hospitalExamID", hospitalExamID);
                        data.putString("hospitalExamName", hospitalExamName);
                        data.putString("title", getString(funcationName));
                        data.putString("type", "hexam");
                        data.putInt("iLevel", 1);
                        i = new Intent(this, CStaticData.class);
                        i.putExtras(data);
                        startActivity(i);
                    }
                }
                break;
            case 7: //掛號繳費
                // Payment is handled by a separate app. It is launched if installed; otherwise a
                // dialog offers its store page.
                String _app = getString(R.string.detect_app_EHealthpay);
                if(CCommon.detectAppInstalled(this, _app)){
                    i=getPackageManager().getLaunchIntentForPackage(_app);
                    startActivity(i);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.payment_disable_msg));
                    builder.setPositiveButton(getResources().getString(R.string.payment_disable_yes), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market) + _app)));
                        }
                    });
                    // A null listener means Cancel only closes the dialog.
                    builder.setNegativeButton(R.string.payment_disable_cancel, null);
                    builder.create();
                    builder.show();
                }
                break;
            case 8:
                // 管家
                if( hospitalID.equals("1") || hospitalID.equals("3") || hospitalID.equals("5") || hospitalID.equals("N")){
                    // Users who are not logged in to the health service go to the logon screen,
                    // carrying the hospital ID and name.
                    if (M11_GlobalVar.getInstance().isHealthLogin) {

                        // The listener given to checkInternet calls gotoAdd(false). When
                        // checkInternet returns true, the housekeeper list opens here.
                        if (Helper_Measure.checkInternet(this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoAdd(false);
                            }
                        })) {
                            data.putString("hospitalID", hospitalID);
                            data.putString("hospitalName", hospitalName);

                            // 測試身分證
                            helperIDNumber = "T00000028A";
                            data.putString("helperIDNumber", helperIDNumber);
                            helperPatNumber = "123";
                            data.putString("helperPatNumber", helperPatNumber);

                            data.putString("type", "healthmgr_list");
                            data.putInt("iLevel", 1);
                            data.putBoolean("showRightBtn", true);
                            data.putString("title", getString(R.string.nine_menu_housekeeper));
                            i = new Intent(this, CStaticData.class);
                            i.putExtras(data);
                            startActivity(i);

                            break;
                        }
                    }else{
                        data.putString("hospitalID",hospitalID);
                        data.putString("hospitalName",hospitalName);
                        i=new Intent(this,M11_I01_Logon.class);
                        i.putExtras(data);
                        startActivity(i);
                    }
                }else{
                    new DialogHelper(NineMenu.this).creat(R.string.housekeeper_msg);
                }
                break;
        }
    }

    /**
     * Opens the measurement-entry screen with the hospital and housekeeper identity, and passes
     * along whether a connection is available. It is started for a result under phy_add_result.
     */
    public void gotoAdd(boolean internet) {
        Bundle data = new Bundle();
        data.putString("hospitalID", hospitalID);
        data.putString("hospitalName", hospitalName);

        data.putString("helperIDNumber", helperIDNumber);
        data.putString("helperPatNumber", helperPatNumber);

        data.putBoolean("internet", internet);
        Intent i = new Intent(this, M11_I04_PhyMeasureaAdd.class);
        i.putExtras(data);
        startActivityForResult(i, phy_add_result);
    }


    /**
     * Reads the saved hospital ID from the USERDATA preferences. When none is saved, the fifth
     * entry of the hospital_id array is used.
     */
    private void getHospitalInfo() {

        final SharedPreferences sp = getSharedPreferences("USERDATA", 0);

        hospitalID = sp.getString("hospitalID", "");
        if (hospitalID == null || hospitalID.equals(""))
            hospitalID = getResources().getStringArray(R.array.hospital_id)!=null?getResources().getStringArray(R.array.hospital_id)[4]:"3";


        String[] s_id = getResources().getStringArray(R.array.hospital_id);
        String[] h_name = getResources().getStringArray(R.array.hospital_name);
        // Linear search over the parallel ID and name arrays. If an ID appears more than once, the
        // last match wins; if none matches, hospitalName is left unchanged.
        for (int i = 0; i < s_id.length; i++)
            if (hospitalID.equals(s_id[i]))
                hospitalName = h_name[i];
    }

    /**
     * Cleanup runs after super.onDestroy and inside a try, so any failure is only printed and the
     * activity still finishes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            tryDoSomethingOnDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A running registration task is cancelled with interruption, which routes it to onCancelled
     * instead of onPostExecute. The database is closed unless the new-version button cleared
     * FLAG_CLOSE_DB.
     */
    private void tryDoSomethingOnDestroy(){
        // 處理非同步
        if (setNotificationNTask != null) {
            if (setNotificationNTask.getStatus() == AsyncTask.Status.RUNNING) {
                setNotificationNTask.cancel(true);
            }
        }
        // 處理 db
        if (FLAG_CLOSE_DB)
            MyDB.closeDB();
    }

    /**
     * When the intent carries a "pid" extra, this reuses the incoming extras, adds the hospital
     * info and opens the secretary screen without a transition animation.
     */
    private void processIntent(Intent intent) {
        Log.v("", "");
        Bundle bundle = intent.getExtras();
        Toast.makeText(this, "processIntent " + bundle.getString("pid"), Toast.LENGTH_SHORT).show();
        if (bundle != null && !bundle.equals("") && bundle.getString("pid") != null && bundle.getString("pid") != "") {
            Toast.makeText(this, "processIntent pid " + bundle.getString("pid"), Toast.LENGTH_SHORT).show();
            bundle.putString("hospitalID", hospitalID);
            bundle.putString("hospitalName", hospitalName);
            bundle.putString("type", "secretary");
            bundle.putInt("iLevel", 1);
            Intent i = new Intent(this, CStaticData.class);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
    }

    /**
     * The hospital is reloaded on every resume, so a change made on another screen shows up when
     * the user returns. The banner changes only when the ID is found in h_id; otherwise the
     * previous image stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHospitalInfo();
        for (int t = 0; t < h_id.length; t++)
            if (h_id[t].equalsIgnoreCase(hospitalID))
                h_iv.setImageResource(h_image[t]);

        showPushTip();
    }

    /**
     * Shows the push-consent dialog once. Agreeing starts registration if the status is still 0,
     * records the agreement and opens the push-account screen. Declining sets the status to 2, so
     * onCreate no longer tries to register.
     */
    public void showPushTip() {
        if(!SharedPreferencesHelper.getInstance(this, "PushTip").getPushTip()){
            new DialogHelper(this).creatForPushAgree(R.string.push_agree, R.string.push_agree_content,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(SharedPreferencesHelper.getInstance(NineMenu.this, "userPushInfo").getGroupNotification() == 0)
                        checkGroupNotification();
                    SharedPreferencesHelper.getInstance(NineMenu.this, "AgreePush").setAgreePush();
                    startActivity(makeIntent(NineMenu.this));
                }
            },
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferencesHelper.getInstance(NineMenu.this, "userPushInfo").setGroupNotification(2);
                }
            });

            // Marked as shown right after the dialog is created, so it does not come back on the
            // next resume, even if it was dismissed without an answer.
            SharedPreferencesHelper.getInstance(this, "PushTip").setPushTip();
        }
    }

    /**
     * Builds the intent for the push-account screen with the current hospital. Because setFlags
     * replaces rather than adds to the flags that makeRestartActivityTask set, only CLEAR_TOP and
     * SINGLE_TOP remain.
     */
    public Intent makeIntent(Context mContext){
        ComponentName componentName = new Intent(mContext, M00_I05_PushAccount.class).getComponent();
        Intent intent = Intent.makeRestartActivityTask(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * The version lookup runs off the main thread, and its result comes back through onPostExecute
     * on the main thread.
     */
    public void checkVersion() {
        GetVersionCode gvc = new GetVersionCode();
        gvc.execute();
    }

    /**
     * Offers an update to the given store version. "Update" opens the store app and falls back to
     * the store web page if no app handles the market URI. "Remind later" stores the date five
     * days ahead under "NextCheck" in the "Check" preferences.
     */
    public void doUpdate(final String m_strNVersionCode) {
        AlertDialog.Builder build = new AlertDialog.Builder(NineMenu.this);
        build.setTitle("有新版本");
        build.setMessage("已有新版本 " + m_strNVersionCode + " ,請更新.");
        build.setNeutralButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String package_url = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_url));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    String package_url = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_url));
                    startActivity(intent);
                }
            }
        });
        build.setNegativeButton("下次提醒", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Formatting and then parsing today's date drops the time of day, so the stored
                // date counts from midnight. Calendar.add handles month and year rollover.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

                long nowDate = System.currentTimeMillis();
                Date nowDay = new Date(nowDate);
                String nowDayStr = format.format(nowDay);

                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(format.parse(nowDayStr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // next check is five days from today
                cal.add(Calendar.DATE, 5);
                String nextCheckDay = format.format(cal.getTime());

                SharedPreferences sp = getSharedPreferences("Check", 0);
                SharedPreferences.Editor spEdit = sp.edit();
                spEdit.putString("NextCheck", nextCheckDay);
                spEdit.commit();
            }
        });
        build.show();
    }

    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);

            // A null or empty result means the lookup failed, and no dialog is shown.
            if (onlineVersion != null && !onlineVersion.equals("")) {
                // The versions are compared numerically, part by part, so "1.10" is newer than
                // "1.9" and "10.0" newer than "9.0".
                if (CCommonAPI.compareVersionNumbers(onlineVersion, currentVersion) > 0) {
                    Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
                    doUpdate(onlineVersion);
                }
            }
        }

        /**
         * Scrapes the store page for the element with itemprop softwareVersion and returns its own
         * text, waiting up to 30000 ms. Any failure, including a network error or first() finding
         * no element, returns null.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();

            } catch (Exception e) {
                return newVersion;
            }

            return newVersion;
        }
    }

    /**
     * Registers the device for group notifications through the web service, using deviceToken. It
     * stores the outcome as status 1 on success or 3 on failure.
     */
    private class SetNotificationNTask extends AsyncTask<Void, Void, CDevice> {


        @Override
        protected CDevice doInBackground(Void... voids) {
            CCallWebServices d = new CCallWebServices();
            data_notificationN = d.setNotificationN("3", "A", deviceToken, "", "");

            return data_notificationN;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("tag", "Set GroupNotification Failed");
        }

        @Override
        protected void onPostExecute(CDevice cDevice) {
            super.onPostExecute(cDevice);

            // If the preferences helper is unavailable, nothing is recorded and the status stays
            // 0, so registration is tried again on the next launch.
            SharedPreferencesHelper userPushInfo = SharedPreferencesHelper.getInstance(NineMenu.this, "userPushInfo");
            if(userPushInfo == null)
                return;

            // Success needs a non-empty deviceID: it is saved and the status becomes 1. A null
            // result or an empty ID falls through and sets the status to 3.
            if(cDevice != null){
                String getDeviceID = cDevice.deviceID;
                if (getDeviceID != null  && !getDeviceID.equals("")) {
                    userPushInfo.setDeviceID(getDeviceID);
                    userPushInfo.setGroupNotification(1);
                    Log.e("tag", "Set GroupNotification OK");
                    return;
                }else{
                    Log.e("tag", "Set GroupNotification deviceID null");
                }
            }

            //notifications未取得失敗
            userPushInfo.setGroupNotification(3);
            Log.e("tag", "Set GroupNotification Failed Web Service Something Wrong");
        }
    }

    private class NotificationNTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }
    }


    /**
     * Starts registration only when a device token is stored and the status is still 0. This check
     * repeats the callers' checks, so a second call after success or failure does nothing.
     */
    private void checkGroupNotification(){
        deviceToken = SharedPreferencesHelper.getInstance(this, "App").getDeviceToken();

        if (deviceToken != null && !deviceToken.equals("") && SharedPreferencesHelper.getInstance(this, "userPushInfo").getGroupNotification() == 0) {
                Log.v("tag", "start setNotificationNTask");
               setNotificationNTask = new SetNotificationNTask();
               setNotificationNTask.execute();
        }

    }

    /**
     * Shows the Err02 error message when the launching intent sets SHOW_CONNECTION_ALERT to true;
     * by default nothing is shown.
     */
    private void showConnectionAlert(){
        if(getIntent().getBooleanExtra("SHOW_CONNECTION_ALERT", false)){
            new DialogHelper(this).creat(CCommon.showErrorMessage2(this, "Err02", ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under Result_Setting_OK shows the toast. Results for other request
        // codes, such as phy_add_result, are passed only to the superclass.
        if (resultCode == RESULT_OK && requestCode == Result_Setting_OK){
            Toast.makeText(this, getResources().getString(R.string.SaveFinish), Toast.LENGTH_LONG).show();
        }
    }
}
