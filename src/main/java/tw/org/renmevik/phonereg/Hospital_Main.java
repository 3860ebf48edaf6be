/*
 * Home menu screen that lists nine functions and, on every resume, reloads the selected branch
 * from the "USERDATA" preferences to set the banner and the hospitalID/hospitalName fields. A tap
 * reaches functionOnClick with the menu position in the view's tag; most positions open
 * CStaticData with a "type" extra, others open login, measurement, exam or payment screens.
 * Because those two fields are refreshed in onResume, every launch carries the branch from the
 * most recent resume. onCreate also starts a background Play Store version lookup, whose result
 * may show doUpdate's dialog, and prompts once or twice to install a recommended app.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.percentlayout.widget.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.M11_I01_Logon;
import tw.org.renmevik.phonereg.M11.M11_I04_PhyMeasureaAdd;
import tw.org.renmevik.phonereg.dataclass.Data_Menu;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.util.Helper_Measure;
import tw.org.renmevik.phonereg.util.model.NewSharedPrefHelper;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/*
 * 功能  : 首頁頁面
 */
public class Hospital_Main extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gridView;
    private ImageView h_iv;
    public static String memberHospitalID = "PHR";
    public static String recommendApp = "Recommend_App";
    private String hospitalName;
    /**
     * Parallel to h_image: onResume matches hospitalID against h_id case-insensitively and shows
     * h_image at the same index, so both arrays must keep 11 entries in the same order; some IDs
     * share a banner.
     */
    private String[] h_id = {"1", "2", "3", "5", "6", "7", "M", "T", "8", "E", "B"};//各院區ID
    private int[] h_image = {R.drawable.menu_banner_tp,R.drawable.menu_banner_kl, R.drawable.menu_banner_lk, R.drawable.menu_banner_ty, R.drawable.menu_banner_cy, R.drawable.menu_banner_kh, R.drawable.menu_banner_yl,
                             R.drawable.menu_banner_fs,R.drawable.menu_banner_kh,R.drawable.menu_banner_kl, R.drawable.menu_banner_cgc};//各院區圖片
    private String hospitalID;//院區ID

    /**
     * Request code for the measurement-add screen started in gotoAdd; onActivityResult matches it
     * but takes no action.
     */
    private static final int phy_add_result = 100;

    // 首頁選單文字、icon、名稱設定
    private int[] icon = {R.drawable.selector_know_hospital, R.drawable.selector_reg, R.drawable.selector_secretary, R.drawable.selector_info_h, R.drawable.selector_setting,
            R.drawable.selector_traffic, R.drawable.selector_health, R.drawable.selector_pay, R.drawable.selector_helper};

    private int[] funcation_name =
            {R.string.nine_menu_know_h, R.string.nine_menu_reg, R.string.nine_menu_secretary, R.string.nine_menu_info_h, R.string.nine_menu_setting, R.string.nine_menu_traffic,
            R.string.nine_menu_health, R.string.nine_menu_pay, R.string.nine_menu_housekeeper};
    /**
     * Looked up by name at runtime through getIdentifier, so each entry must equal a string
     * resource name; an unknown name yields 0, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String[] icon_name = {"nine_menu_know_h", "nine_menu_reg", "nine_menu_secretary", "nine_menu_info_h", "nine_menu_setting", "nine_menu_traffic", "nine_menu_health", "nine_menu_pay", "nine_menu_housekeeper"};

    private String hospital_b_url = "https://www1.hospital.example/branch/b";
    private boolean isFromeNotify = false;
    private int functionNameHeight;
    private int gridViewHeight;
    private SimpleAdapter adapter;
    private String helperIDNumber;
    private String helperPatNumber;
    private PercentRelativeLayout menu_content;
    /**
     * Installed version name; stays null if the package lookup in onCreate fails, and is the local
     * side of the comparison in GetVersionCode.onPostExecute.
     */
    private String currentVersion;
    private NewSharedPrefHelper sph;

    /**
     * 建立首頁選單，並檢查版本與推薦 App
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 宣告為無 Title 模式
        setContentView(R.layout.layout_menu);

        try
        {
            // Read here so the background version check has something to compare the Play Store
            // value against.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        }
        catch ( PackageManager.NameNotFoundException e ){e.printStackTrace();}

        h_iv = (ImageView) findViewById(R.id.img_menu_hospital);
        menu_content = (PercentRelativeLayout) findViewById(R.id.menu_content);
        Log.v("","");
        // Posting to the layout defers the list build until after measurement; read directly in
        // onCreate, getWidth and getHeight would still be 0.
        menu_content.post(new Runnable() {
            @Override
            public void run() {
                ListView listView = (ListView) findViewById(R.id.listView_Menu);
                List<Data_Menu> list = new ArrayList<>();
                for (int i = 0; i < icon.length; i++) {
                    Data_Menu item = new Data_Menu();
                    item.iconID = icon[i];
                    item.funcationName = getString(funcation_name[i]);
                    list.add(item);
                }

                // The measured width and height are passed to Menu_Adapter so it can size rows to
                // the available area.
                int[] wh = {menu_content.getWidth(),menu_content.getHeight()};
                listView.setAdapter(new Menu_Adapter(Hospital_Main.this,list,wh));
            }
        });

        // checkVersion returns at once because the fetch runs on a background thread; detectApp
        // runs synchronously and may show its dialog first.
        checkVersion();
        detectApp();
    }

    /**
     * 檢查推薦 app 是否已安裝，
     * 若沒裝，跳出提醒安裝dialog。
     * **/
    private void detectApp()
    {
        // The package name to look for comes from R.string.detectApp; when it is installed, only a
        // log line is written.
        if(CCommon.detectAppInstalled(this,getString(R.string.detectApp)))
        {
            Log.v("tag","App installed");
        }
        else
        {
            isShowInstallAppDialog();
        }
    }

    /***推薦App中，檢查目前是否達成跳出下載提醒條件
     * 第1次直接跳dialog
     * 第2次在60天後 **/
    public void isShowInstallAppDialog()
    {

        // Both dates use yyyyMMdd, so the stored values are plain strings; plusDays(60) moves
        // across month and year ends correctly.
        DateTime today = new DateTime();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");
        String sToday  = fmt.print(today);
        String afterToday = fmt.print(today.plusDays(60));
        Log.v("today ",sToday);
        Log.v("secondDay ",afterToday);
        // 檢查該app 是否已設定為不顯示
        sph = new NewSharedPrefHelper(this, NewSharedPrefHelper.recommendApp);
        // Once the recommendation is marked disabled in preferences, no prompt is shown at all.
        if(!sph.checkRecommendAppDisabled(getString(R.string.detectApp))){
            int times = sph.getRecommendAppTimes(getString(R.string.detectApp));
            // Count 0 prompts at once; count 1 prompts only after isExpire reports the stored date
            // has passed; 2 or more never prompts, so the user sees the dialog at most twice.
            switch (times){
                case 0:
                case 1:
                    if(times == 0 || sph.isExpire(getString(R.string.detectApp),sToday)){
                        // Records today, the next allowed date (today plus 60), and the
                        // incremented count; the last argument, times>1, is always false in cases
                        // 0 and 1.
                        sph.setRecommendApp(getString(R.string.detectApp),sToday,afterToday,times+1, times>1);

                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.createDialog(R.string.title_install_detectApp,
                            R.string.msg_install_detectApp, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Log.v("open ", "play app");
                                // Tries the market URI first; if no activity can handle it, the
                                // catch below opens the same package through the browser URI
                                // prefix.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market) + getString(R.string.detectApp))));
                            } catch (ActivityNotFoundException anfe) {
                                Log.v("open ", "browser");
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_browser) + getString(R.string.detectApp))));
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        // The negative button only closes the dialog; the count was already
                        // raised, so the next prompt waits for the 60-day date.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 處理各項點擊事件，例如衛教天地、門診服務、健康管理
     *
     * @param view    點擊的選單項目，tag 為選單位置
     */
    public void functionOnClick(View view)
    {
        // Defaults to 1 when the view is not an ImageView; otherwise the tag is parsed as the menu
        // position, and a non-numeric tag throws NumberFormatException.
        int position = 1;
        if(view instanceof ImageView)
            position = Integer.valueOf(view.getTag().toString());

        // 檢查網路是否有連線
        if (!CCommon.haveInternet(this))
        {
            // Shows error code Err02 and returns early, so no menu action starts without a
            // connection.
            CCommon.showErrorMessage(this, "Err02", "", new AlertDialog.Builder(this));
            return;
        }

        // 欲執行健康管理功能但尚未登入個人帳戶時，其餘內容不用檢查網路
        if (!M11_GlobalVar.getInstance().isHealthLogin && position == 8)
        {
            if (!CCommon.haveInternet(this))
            {
                // 沒有網路
                CCommon.showErrorMessage(this, "Err02", "", new AlertDialog.Builder(this));
                return;
            }
        }

        if (!CCommon.haveInternet(this) && position != 8)
        {
            // 沒有網路
            CCommon.showErrorMessage(this, "Err02", "", new AlertDialog.Builder(this));
            return;
        }


        if (!M11_GlobalVar.getInstance().isHealthLogin && position == 8 && !CCommon.haveInternet(this))
        {
            // 沒有網路
            CCommon.showErrorMessage(this, "Err02", "", new AlertDialog.Builder(this));
            return;
        }
        Bundle bundle = new Bundle();
        // Resolves the title string for the tapped position from icon_name, for use as the "title"
        // extra.
        int id = getResources().getIdentifier(icon_name[position], "string", getPackageName());
        // Positions 0 to 5 all open CStaticData with the same branch, level and title extras and
        // differ only in "type", which that activity reads.
        switch (position)
        {
            case 0:// 掛號流程
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("type", "info");
                bundle.putInt("iLevel", 1);
                bundle.putString("title", getString(id));
                Intent intent1 = new Intent(Hospital_Main.this, CStaticData.class);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case 1:// 門診掛號
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("type", "reg");
                bundle.putInt("iLevel", 1);
                bundle.putString("title", getString(id));
                Intent intent2 = new Intent(Hospital_Main.this, CStaticData.class);
                intent2.putExtras(bundle);
                startActivity(intent2);
                break;
            case 2:// 專科秘書&基本資料
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("type", "secretary");
                bundle.putInt("iLevel", 1);
                bundle.putString("title", getString(id));
                Intent intent3 = new Intent(Hospital_Main.this, CStaticData.class);
                intent3.putExtras(bundle);
                startActivity(intent3);
                break;
            case 3:// 關於本院
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("type", "intro");
                bundle.putString("title", getString(id));
                bundle.putInt("iLevel", 1);
                Intent intent4 = new Intent(Hospital_Main.this, CStaticData.class);
                intent4.putExtras(bundle);
                startActivity(intent4);
                break;
            case 4:// APP設定
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("type", "setting");
                bundle.putInt("iLevel", 1);
                bundle.putString("title", getString(id));
                Intent intent5 = new Intent(Hospital_Main.this, CStaticData.class);
                intent5.putExtras(bundle);
                startActivity(intent5);
                break;
            case 5:// 院內交通
                bundle.putString("hospitalID", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("type", "traffic");
                bundle.putInt("iLevel", 1);
                bundle.putString("title", getString(id));
                Intent intent6 = new Intent(Hospital_Main.this, CStaticData.class);
                intent6.putExtras(bundle);
                startActivity(intent6);
                break;
            // Every path in this case ends in return, so control never falls through into case 7.
            case 6:// 健康檢查，轉導至健診中心資訊
                // Branch "1" has its own exam-information screen, and branch "B" opens
                // CImageViewer in URL mode ("isURL" = "Y") on hospital_b_url.
                if (hospitalID.equals("1"))
                {
                    Intent intent = new Intent(Hospital_Main.this, M10_I10_Exam_Msg.class);
                    startActivity(intent);
                    return;
                }
                else if (hospitalID.equalsIgnoreCase("B"))
                { // Hospital_B 健康管理連至指定網頁
                    Intent intent = new Intent(this, CImageViewer.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("isURL", "Y");
                    bundle2.putString("URL", this.hospital_b_url);
                    bundle2.putString("title", this.hospitalName);
                    intent.putExtras(bundle2);
                    this.startActivity(intent);
                    return;
                }
                else
                { // 改判斷要轉導至哪家院區
                    // Both start as the current branch, so if no mapping is found below, the
                    // branch counts as its own exam center.
                    String hospitalExamID = this.hospitalID;
                    String hosptialExamName = this.hospitalName;
                    final String currentHospitalID = this.hospitalID;
                    final String currentHosptialName = this.hospitalName;
                    final String[] hosptialID		 = this.getApplicationContext().getResources().getStringArray(R.array.hospital_id);
                    final String[] hospitalExamID_set	 = this.getApplicationContext().getResources().getStringArray(R.array.hospital_Exam_id);
                    final String[] hosptialName_set = this.getApplicationContext().getResources().getStringArray(R.array.hospital_name);
                    // hospital_id and hospital_Exam_id are parallel arrays: the exam-center ID for
                    // a branch sits at the same index, e.g. a branch at index 2 maps to
                    // hospital_Exam_id[2].
                    for (int i = 0; i < hosptialID.length; i++)
                    {
                        if (hospitalID.equals(hosptialID[i]))
                        {
                            hospitalExamID = hospitalExamID_set[i];
                            break;
                        }
                    }
                    // The exam-center ID is looked up again in hospital_id to get its display name
                    // from hospital_name at that index.
                    for (int i = 0; i < hosptialID.length; i++)
                    {
                        if (hospitalExamID.equals(hosptialID[i]))
                        {
                            hosptialExamName = hosptialName_set[i];
                            break;
                        }
                    }
                    // Final copies let the anonymous dialog listener below capture the resolved
                    // values.
                    final String hosptialExamName_ = hosptialExamName;
                    final String hospitalExamID_ = hospitalExamID;

                    // When the branch is its own exam center, CStaticData opens directly without
                    // the confirmation dialog.
                    if (hospitalID.equals(hospitalExamID))
                    {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("hospitalName", hospitalExamID);
                        bundle2.putString("hospitalID", hospitalID);
                        bundle2.putString("hospitalName", hospitalName);
                        bundle2.putString("hospitalExamID", hospitalExamID);
                        bundle2.putString("hospitalExamName", hosptialExamName);
                        bundle2.putString("title", getString(id));
                        bundle2.putString("type", "hexam");
                        bundle2.putInt("iLevel", 1);
                        Intent goIntent = new Intent(Hospital_Main.this, CStaticData.class);
                        goIntent.putExtras(bundle2);
                        startActivity(goIntent);
                        return;
                    }

                    AlertDialog.Builder show = new AlertDialog.Builder(Hospital_Main.this);
                    // Takes the first two characters of the exam-center name, so that name needs
                    // at least two characters or substring throws StringIndexOutOfBoundsException.
                    show.setMessage("示範健診服務院區：桃園、台北、基隆、嘉義、高雄\n即將連結" + hosptialExamName_.substring(0, 2) + "示範健診中心服務資訊");
                    show.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Runs only when OK is pressed; the title is fixed to nine_menu_health
                            // rather than the looked-up id.
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("hospitalID", currentHospitalID);
                            bundle2.putString("hospitalName", currentHosptialName);
                            bundle2.putString("hospitalExamID", hospitalExamID_);
                            bundle2.putString("hospitalExamName", hosptialExamName_);
                            bundle2.putString("title", getString(R.string.nine_menu_health));
                            bundle2.putString("type", "hexam");
                            bundle2.putInt("iLevel", 1);
                            Intent goIntent = new Intent(Hospital_Main.this, CStaticData.class);
                            goIntent.putExtras(bundle2);
                            startActivity(goIntent);
                        }
                    });
                    show.create();
                    show.show();
                    return;
                }
            case 7:// 行動支付
                // The payment app's package name comes from resources; if it is installed, its
                // launch intent is started directly.
                final String _app = getString(R.string.detect_app_EHealthpay);
                if(CCommon.detectAppInstalled(this, _app))
                {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(_app);
                    startActivity(launch);
                }
                else
                {
                    // When the app is missing, the positive button opens the market page for the
                    // same package and the negative button only closes the dialog.
                    AlertDialog.Builder show = new AlertDialog.Builder(this);
                    show.setMessage(getResources().getString(R.string.payment_disable_msg));
                    show.setPositiveButton(getResources().getString(R.string.payment_disable_yes),new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market)+_app)));
                        }
                    });
                    show.setNegativeButton(R.string.payment_disable_cancel, null);
                    show.create();
                    show.show();
                }
                break;
            case 8:// 健康管理

                // Only branches "1", "3", "5" and "N" offer health management; any other branch
                // gets a message dialog and nothing opens.
                if (!this.hospitalID.equals("1") && !this.hospitalID.equals("3") && !this.hospitalID.equals("5") && !this.hospitalID.equals("N"))
                { // 其他院區不能使用
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.creat(R.string.housekeeper_msg);
                    return;
                }
                // Login state comes from the process-wide M11_GlobalVar singleton, so it persists
                // across activities until that flag changes.
                if (M11_GlobalVar.getInstance().isHealthLogin)
                {
                    // The list opens only when Helper_Measure.checkInternet returns true; the
                    // listener passed in opens the measurement-add screen with "internet" set to
                    // false.
                    if(Helper_Measure.checkInternet(this,new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoAdd(false);
                        }
                    }))
                    {
                        bundle.putString("hospitalID", hospitalID);
                        bundle.putString("hospitalName", hospitalName);
                        // Kept in fields as well as the bundle so gotoAdd can send the same values
                        // later.
                        helperIDNumber = "T00000028A";
                        bundle.putString("helperIDNumber", helperIDNumber);
                        helperPatNumber = "123";
                        bundle.putString("helperPatNumber", helperPatNumber);
                        bundle.putString("type", "healthmgr_list");
                        bundle.putInt("iLevel", 1);
                        bundle.putBoolean("showRightBtn", true);
                        bundle.putString("title", this.getString(R.string.nine_menu_housekeeper));
                        Intent intent = new Intent(Hospital_Main.this, CStaticData.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                else
                {
                    // Without a health login, the branch extras go to the logon screen instead.
                    bundle.putString("hospitalID", hospitalID);
                    bundle.putString("hospitalName", hospitalName);
                    Intent intent = new Intent(Hospital_Main.this, M11_I01_Logon.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:

                break;
        }
    }
    /**
     * Sends the helper fields, which stay null until the logged-in path of case 8 has set them;
     * the result returns under phy_add_result.
     */
    public void gotoAdd(boolean internet)
    {
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("helperIDNumber", helperIDNumber);
        bundle.putString("helperPatNumber", helperPatNumber);
        bundle.putBoolean("internet", internet);
        Intent intent = new Intent(this, M11_I04_PhyMeasureaAdd.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, phy_add_result);
    }
    private void btnResize(ImageView iv)
    {
        // Square size equals one third of the grid height minus two label heights and 20 px:
        // gridViewHeight 900 and functionNameHeight 40 give 300 - 80 - 20 = 200 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewHeight / 3 - functionNameHeight * 2 - 20, gridViewHeight / 3 - functionNameHeight * 2 - 20);
        iv.setLayoutParams(params);
    }

    /**
     * Returns {width, height} in pixels of the default display.
     */
    private int[] screenSize()
    {
        int[] data = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        data[0] = dm.widthPixels;
        data[1] = dm.heightPixels;
        return data;
    }

    private void checkInternet()
    {
    }

    /**
     * 取得所點院區資訊
     */
    private void getHospitalInfo()
    {
        // Mode 0 is MODE_PRIVATE; hospitalID defaults to "" when nothing has been saved, which
        // triggers the fallback below.
        SharedPreferences pref = getSharedPreferences("USERDATA", 0);
        hospitalID = pref.getString("hospitalID", "");// 從預設值取得所隸屬的院區ID
        if (hospitalID == null || hospitalID.equals(""))
        {
            // The fallback branch is the fifth entry of hospital_id.
            String[] hospitalIDs = getResources().getStringArray(R.array.hospital_id);
            if (hospitalIDs != null)
                hospitalID = hospitalIDs[4];// 若沒有取到的話使用預設院區
            else
                hospitalID = "3";
        }

        final String[] hosptial_init_ID		 = getResources().getStringArray(R.array.hospital_id);
        final String[] hosptial_init_Name = getResources().getStringArray(R.array.hospital_name);
        // The loop has no break, so the last matching entry wins; if none match, hospitalName
        // keeps its previous value, which is null on the first run.
        for (int i = 0; i < hosptial_init_ID.length; i++)
        {
            if (hospitalID.equals(hosptial_init_ID[i]))
            {
                hospitalName = hosptial_init_Name[i];
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        return;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MyDB.closeDB();
        // System.exit ends the whole process right after the database closes, taking any other
        // activities and the running version check with it.
        System.exit(0);
    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * When the extras carry a "pid", they are reused as-is, with branch, type "secretary" and
     * level added, to open CStaticData without a transition animation.
     */
    private void processIntent(Intent intent)
    {
        Log.v("","");
        Bundle data = intent.getExtras();
        Toast.makeText(this, "processIntent "+data.getString("pid"), Toast.LENGTH_SHORT).show();
        if (data != null && !data.equals("") && data.getString("pid") != null && data.getString("pid") != "")
        {
            Toast.makeText(this, "processIntent pid "+data.getString("pid"), Toast.LENGTH_SHORT).show();
            data.putString("hospitalID", hospitalID);
            data.putString("hospitalName", hospitalName);
            data.putString("type", "secretary");
            data.putInt("iLevel", 1);
            Intent goIntent = new Intent(this, CStaticData.class);
            goIntent.putExtras(data);
            goIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goIntent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloaded on every resume so a branch changed elsewhere and written to USERDATA updates
        // the banner and the extras sent by later taps.
        getHospitalInfo();
        // No break: every matching ID sets the banner, and an ID with no match leaves the previous
        // image in place.
        for (int i = 0; i < h_id.length; i++)
        {
            if (h_id[i].equalsIgnoreCase(hospitalID))
            {
                h_iv.setImageResource(h_image[i]);
            }
        }


        showPushTip();
    }

    private final int Result_Setting_OK = 1;
    private ArrayList<CheckBox> checkBoxArrayList = new ArrayList<CheckBox>();

    /*
     *      功      能 : 第一次進入時詢問是否同意推播，同意則前往推播帳號設定
     */
    public void showPushTip(){

            // The "PushTip" flag is false only before the first prompt.
            if (!SharedPreferencesHelper.getInstance(Hospital_Main.this,"PushTip").getPushTip()) {
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.creatForPushAgree(R.string.push_agree, R.string.push_agree_content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing records the consent and then opens the push-account screen
                        // built by makeIntent.
                        SharedPreferencesHelper.getInstance(Hospital_Main.this, "AgreePush").setAgreePush();
                        startActivity(makeIntent(Hospital_Main.this));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Set right after the dialog is created, whatever the user chooses, so the
                // question is asked only once even if it is dismissed.
                SharedPreferencesHelper.getInstance(Hospital_Main.this,"PushTip").setPushTip();
            }

    }

    public Intent makeIntent(Context context) {
        // makeRestartActivityTask sets NEW_TASK and CLEAR_TASK, but the setFlags call below
        // replaces all flags with CLEAR_TOP and SINGLE_TOP, because setFlags overwrites rather
        // than adds.
        Intent intent = Intent.makeRestartActivityTask(
                new Intent(context, M00_I05_PushAccount.class).getComponent());
        Bundle bundle = new Bundle();
        bundle.putString("hospital",hospitalID);
        bundle.putString("hospitalName",hospitalName);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public void checkVersion(){
        // AsyncTask runs doInBackground off the UI thread and delivers its result to onPostExecute
        // on the UI thread, where dialogs may be shown.
        new GetVersionCode().execute();
    }

    // 顯示有新版本的提示
    public void doUpdate(final String latestVersion){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("有新版本");
        builder.setMessage("已有新版本 "+latestVersion+ " ,請更新.");
        builder.setNeutralButton("更新",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                // 點選更新，前往指定連結
                try {
                    String appPackageName = getApplicationContext().getPackageName();
                    // 直接連到 Google Play 對應 App 的下載頁面
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // 直接連到 Google Play 找不到情況下，在以一般網站方式連到 Google Play
                    String appPackageName = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
            }
        });

        builder.setNegativeButton("下次提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 點選下次提醒，記錄 5 天後的檢查日期
                String font = "yyyyMMdd";
                SimpleDateFormat sDateFormat = new SimpleDateFormat(font);
                // Formatting and then parsing today drops the time of day, so the date five days
                // ahead is computed from midnight.
                String today = sDateFormat.format(new Date(System.currentTimeMillis()));
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(sDateFormat.parse(today));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.add rolls over month and year ends, so the stored yyyyMMdd string is
                // always five calendar days later.
                cal.add(Calendar.DATE, 5);
                String nextCheck = sDateFormat.format(cal.getTime());
                SharedPreferences.Editor editor = getSharedPreferences("Check", MODE_PRIVATE).edit();
                editor.putString("NextCheck", nextCheck);
                // commit writes synchronously before the dialog closes.
                editor.commit();
            }
        });
        builder.show();
    }

    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // Fetches the store page with a 30-second timeout and takes the own text of the
                // first element whose itemprop is softwareVersion.
                return Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
                // Any failure, including a NullPointerException when first() finds no such
                // element, becomes null, which onPostExecute ignores.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty result means no update prompt.
            if (onlineVersion != null && !onlineVersion.equals("")) {
                // Versions are compared part by part between the dots, as numbers; for example,
                // "1.10" counts as newer than "1.9".
                if(CCommonAPI.compareVersionNumbers(onlineVersion, currentVersion)>0) {
                    // Reached only when the store version is strictly newer; equal or older
                    // versions show nothing.
                    Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
                    doUpdate(onlineVersion);
                }
            }
        }
    }

    /**
     * Intents delivered to a running instance are dropped, and because setIntent is not called,
     * getIntent keeps returning the original intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // The outer switch is on the result code and the inner one on the request code; only
        // RESULT_OK with request code 1 has a visible effect, a save-complete toast.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
            {
                switch (requestCode)
                {
                    // 如果儲存成功，顯示儲存成功訊息
                    case 1:
                    {
                        Toast.makeText(this, getResources().getString(R.string.SaveFinish), Toast.LENGTH_LONG).show();
                        break;
                    }
                    case phy_add_result:
                    {
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Cancelled results, including a cancelled measurement entry, are ignored.
            case Activity.RESULT_CANCELED:

                break;
            default:
                break;
        }
    }
}
