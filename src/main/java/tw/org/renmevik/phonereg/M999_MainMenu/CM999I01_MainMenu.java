/*
 * Runs the main menu screen. It loads the hospital lists and the saved hospital into static
 * fields, then wires buttons and bottom tabs that each start another screen with a bundle holding
 * the current hospital's id and name. On creation it also fetches the messaging token, asks once
 * about push consent, requests calendar and notification permissions, opens the consent flow when
 * a "consent" extra arrives, and runs a background version check that may show an update dialog.
 * theHospitalNow must be filled by getHospitalInfo before any UI or navigation code reads it.
 * Scanner and child-screen results come back through onActivityResult.
 */
package tw.org.renmevik.phonereg.M999_MainMenu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import kotlinx.coroutines.BuildersKt;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.CStaticData;
import tw.org.renmevik.phonereg.M05.M05_I27_PushNotificationList;
import tw.org.renmevik.phonereg.M11.M11_I01_Logon;
import tw.org.renmevik.phonereg.M33_ER.CM33I01_Main;
import tw.org.renmevik.phonereg.M999_MainMenu.DataClass.CFunctions;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._WebService.Common.CWSVC01;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CCommonPatientLogon;
import tw.org.renmevik.phonereg.common.CDialogHospital;
import tw.org.renmevik.phonereg.dataclass.CDevice;
import tw.org.renmevik.phonereg._WebService.Notification.CWS23_Notification;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;
import tw.org.renmevik.phonereg.dataclass.Common.CURL;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

/**
 * Registers itself as the hospital dialog's listener, so a pick in CDialogHospital comes back
 * through onSelectHospitalClick on this activity.
 */
public class CM999I01_MainMenu extends CBaseActivity implements CDialogHospital.Listener {

    /**
     * Extra key read from a result with request code result_Error; when true, this screen also
     * finishes with RESULT_OK.
     */
    private static final String KEY_BACK = "KEY_BACK";
    /**
     * Request code matched in onActivityResult; every other request code with RESULT_OK is handled
     * as a QR scanner result.
     */
    private static final int result_Error = 123;

    /**
     * Static, so other screens and the click handlers read the same lists; filled from a JSON file
     * by getHospitalInfo in onCreate.
     */
    public static ArrayList<CHospitals> theHospitals;
    /**
     * Positions from the hospital selection dialog index into this list, not into theHospitals.
     */
    public static ArrayList<CHospitals> theHospitalsAll;
    /**
     * Current hospital, whose id and name go into every navigation bundle; replaced only by a
     * dialog pick of an entry with an empty AppPackage.
     */
    public static CHospitals theHospitalNow;

    /**
     * Rebuilt on every onResume; entry i drives the button whose id name ends in "_functions_"
     * plus i.
     */
    public static ArrayList<CFunctions> aryFunctions;
    /**
     * Set just before use in btnFunctionClicked, where it prefixes a function's class path to form
     * the target activity's class name.
     */
    private static String PACKAGE_NAME;
    /**
     * Holds the dialog created by the last click on the select button, so onSelectHospitalClick
     * can dismiss that same instance.
     */
    private CDialogHospital dlgHospital;

    /**
     * Written by the version-check worker thread and read on the main thread only after the
     * handler gets its message.
     */
    private CWSVC01 updateInfo;

    public static String theHealthMgrToken = "";
    public static SQLiteDatabase mSQLite;

    private CDevice myDevice;

    /**
     * Deep-link function name taken from the launch extras; "consent" is acted on once in onCreate
     * and then cleared.
     */
    private String schemeFunction = "";


    /**
     * The steps run in order: hospital data, then UI (which reads theHospitalNow), token fetch,
     * push prompt, permission request, deep link, and finally the version check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m999i01_mainmenu);
        initData();
        initUI();
        // Reads the token saved on an earlier run; it is only logged here, because the fresh token
        // arrives later through the asynchronous callback below.
        String DeviceToken = SharedPreferencesHelper.getInstance(this, "App").getDeviceToken();
        // Retrive token from Firebase


        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // Runs on the main thread once the messaging library has a token.
                        CCommonAPI.ELog("fcmToken:=>", token);
                        CCommonAPI.DLog("[2]DeviceToken", "" + token);
                        // Writes only when the stored token differs, so an unchanged token causes
                        // no preference write.
                        if(!SharedPreferencesHelper.getInstance(CM999I01_MainMenu.this, "App").getDeviceToken().equals(token)){
                            SharedPreferencesHelper.getInstance(CM999I01_MainMenu.this, "App").setDeviceToken(token);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only a toast is shown; the stored token keeps its old value.
                        Toast.makeText(CM999I01_MainMenu.this, "Failed to get token", Toast.LENGTH_SHORT).show();
                    }
                });


        CCommonAPI.DLog("[Shared][1]DeviceToken", "" + DeviceToken);

        // Uses the token stored so far. When none has been stored yet (empty string), no push
        // prompt appears on this launch.
        checkGroupNotification();

        // The permissions still not granted are requested together in one call, with request code 1.
        List<String> missingPermissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_CALENDAR);
        }
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // With every permission already granted the list is empty and no system dialog is shown.
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 1);
        }
        // Must run before the check below, since it is what fills schemeFunction.
        getBundleData();
        if(!schemeFunction.equals("")){
            CCommonAPI.DLog("schemeFunction", schemeFunction);
            CCommonAPI.DLog("SchemeHostConsent", "consent");

            if(schemeFunction.equals("consent")){
                // Cleared before navigating, so any later check of schemeFunction sees no pending
                // deep link.
                schemeFunction = "";
                goConsent();
            }
        }
        // Shows a progress dialog at once and starts the version check on a worker thread; its
        // result is handled in that method's handler.
        doWSVC01();
    }

    @Override
    protected void getBundleData() {
        // The anonymous Object subclasses expose the enclosing class and method name for the start
        // and end log lines.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
        super.getBundleData();
        // String concatenation turns a missing value (null) into the text "null", so only an exact
        // "consent" extra triggers the consent flow.
        schemeFunction = this.getIntent().getExtras().getString("schemeFunction")+"";
        CCommonAPI.DLog("schemeFunction", schemeFunction);
        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }

    /**
     * Hospital lists and the current hospital are the only data loaded before the UI is built.
     */
    private void initData() {
        getHospitalInfo();
    }

    /**
     * Returns true only when the SDK status is neither unavailable nor update-required. In the
     * update-required case it opens the store app's page for the provider package, with an
     * onboarding return address and overlay extras, and still returns false so the caller stops.
     */
    public boolean checkHealthConnectStatus(Context context, String providerPackageName) {
        int sdkStatus = HealthConnectClient.getSdkStatus(context, providerPackageName);
        if (sdkStatus == HealthConnectClient.SDK_UNAVAILABLE) {
            CCommonAPI.DLog("HealthConnectClient", "SDK_UNAVAILABLE");
            return false;
        } else if (sdkStatus == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED) {
            CCommonAPI.DLog("HealthConnectClient", "availabilityStatus false");
            // Redirect to the store to install or update the provider
            String uriString =
                    "market://details?id=" + providerPackageName
                            + "&url=healthconnect%3A%2F%2Fonboarding";
            Intent in = new Intent(Intent.ACTION_VIEW);
            // Pins the intent to the store app package so the market URI is not resolved by
            // another handler.
            in.setPackage("com.android.vending");
            in.setData(Uri.parse(uriString));
            in.putExtra("overlay", true);
            // Passes the calling app's package name along with the overlay flag to the store page.
            in.putExtra("callerId", context.getPackageName());

            context.startActivity(in);
            return false;
        } else {
            CCommonAPI.DLog("HealthConnectClient", "installed");
            return true;
        }
    }

    /**
     * Calls the suspend function readRecords from Java by running it inside runBlocking on a new
     * thread, so the main thread never blocks. Each returned distance record's start, end and
     * distance are logged. The handler gets message 0 after a normal finish or an
     * InterruptedException.
     */
    private void getResponse(HealthConnectClient healthConnectClient, ReadRecordsRequest<DistanceRecord> request) {
        CCommonAPI.DLog("getResponse", "Start");
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }

        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ReadRecordsResponse<DistanceRecord> response;
                    // The lambda receives the coroutine continuation and passes it straight into
                    // readRecords; runBlocking waits until that suspend call completes and returns
                    // its response.
                    response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
                        return healthConnectClient.readRecords(request, continuation);

                    });
                    for (DistanceRecord datapointObj : response.getRecords()) {
                        CCommonAPI.DLog("datapointObj", datapointObj.toString());
                        CCommonAPI.DLog("startTime", datapointObj.getStartTime().toString());
                        CCommonAPI.DLog("endTime", datapointObj.getEndTime().toString());
                        CCommonAPI.DLog("count", String.valueOf(datapointObj.getDistance()));
                    }
                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");
                } catch (InterruptedException e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");

                }
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Checks availability, creates the client and registers a permission launcher. The launcher's
     * callback reads today's distance records once every requested permission is granted.
     * PERMISSIONS is filled after registration but before launch, and the callback compares
     * against that same set instance.
     */
    private void getHealthData() {
        CCommonAPI.DLog("Start", "getHealthData");
        boolean bHCInstalled = checkHealthConnectStatus(this, "com.google.android.apps.healthdata");
        if (!bHCInstalled) {
            CCommonAPI.DLog("bHCInstalled", "not Found");
            return;
        }
        HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(this);
        Set<String> PERMISSIONS = new HashSet<>();
        // Create the permissions launcher
        ActivityResultLauncher<Set<String>> requestPermissions
                = registerForActivityResult(PermissionController.createRequestPermissionResultContract(),
                new ActivityResultCallback<Set<String>>() {
                    @Override
                    public void onActivityResult(Set<String> result) {
                        CCommonAPI.DLog("Health onActivityResult", "Go");
                        CCommonAPI.DLog("grantedPermissions", result.toString());
                        // Proceeds only if the granted set holds every requested permission; if
                        // adding the read permission failed, PERMISSIONS is empty and containsAll
                        // is true for any result.
                        if (result.containsAll(PERMISSIONS)) {
                            CCommonAPI.DLog("onActivityResult", "Yes");
                            // The current zoned time is the end of the range, and its
                            // day-truncated form is the start.
                            ZonedDateTime time = ZonedDateTime.now();
                            // 截取当前时间到天，并获取当天0:00时的LocalDateTime对象
                            LocalDateTime startOfDay = time.truncatedTo(ChronoUnit.DAYS).toLocalDateTime();

                            // Example: at 14:30 local time the filter covers 00:00 to 14:30 of the
                            // same day.
                            TimeRangeFilter timeRangeFilter = TimeRangeFilter.between(startOfDay, time.toLocalDateTime());
                            // Left empty, so no data origin restriction is passed to the request.
                            Set<DataOrigin> dataOriginFilter = new HashSet<>();

                            CCommonAPI.DLog("HealthConnect", "1");
                            KClass kClass = JvmClassMappingKt.getKotlinClass(DistanceRecord.class);
                            CCommonAPI.DLog("HealthConnect", "2");
                            // Ascending order true, page size 10 and a null page token request the
                            // first page of at most 10 records, oldest first.
                            ReadRecordsRequest request = new ReadRecordsRequest(kClass, timeRangeFilter, dataOriginFilter, true, 10, null);
                            CCommonAPI.DLog("HealthConnect", "3");
                            getResponse(healthConnectClient, request);
                        } else {
                            CCommonAPI.DLog("grantedPermissions", result.toString());
                            CCommonAPI.DLog("onActivityResult", "user denied permission");
                        }
                    }
                });
        try {
            // Builds the read-permission string for the distance record type; an exception is
            // logged and leaves the set empty.
            PERMISSIONS.add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(DistanceRecord.class)));
        } catch (Exception e) {
            CCommonAPI.DLog("Error2", e.toString());
        }
        CCommonAPI.DLog("[PERMISSIONS]", PERMISSIONS.toString());
        // Opens the Health Connect permission screen; the outcome is delivered to the callback
        // registered above.
        requestPermissions.launch(PERMISSIONS);
    }

    private void initFunctions() {
        // The list comes from CFunctions, so the menu's function buttons are rebuilt from it on
        // each resume.
        aryFunctions = CFunctions.getFunctionsAry(this);
    }

    /**
     * Reads the saved hospital id from the "USERDATA" preferences (empty string when none was
     * saved) and resolves it through CHospitals; the name read below needs theHospitalNow to be
     * non-null.
     */
    private void getHospitalInfo() {
        SharedPreferences sharePre = getSharedPreferences("USERDATA", Activity.MODE_PRIVATE);
        String selHospitalID = sharePre.getString("hospitalID", "");
        CCommonAPI.DLog("hospitalID", selHospitalID);
        theHospitals = CHospitals.getHospitalsArrayListFromJsonFile(this);
        theHospitalNow = CHospitals.getHospitalFromID(this, sharePre.getString("hospitalID", ""));
        theHospitalsAll = CHospitals.getHospitalsArrayListFromJsonFileAll(this);
        CCommonAPI.DLog("NAme", theHospitalNow.hospital_name);
    }

    /**
     * Persists both id and name; apply writes asynchronously, and getHospitalInfo reads only the
     * id back on the next launch.
     */
    private void saveHospital() {
        SharedPreferences sharePre = getSharedPreferences("USERDATA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = sharePre.edit();
        myEditor.putString("hospitalID", theHospitalNow.hospital_id);
        myEditor.putString("hospitalName", theHospitalNow.hospital_name);
        myEditor.apply();
    }

    /**
     * Refreshes name, logo and chat button for theHospitalNow. The logo drawable is looked up by
     * its resource name in hospital_image, and the chat button shows only when ShowApo is exactly
     * "Y".
     */
    private void setHospital() {
        TextView txt_hospitalname = (TextView) findViewById(R.id.txt_m999i01_hospitalname);
        String theHospialText = theHospitalNow.hospital_name;
        txt_hospitalname.setText(theHospialText);
        ImageButton img_hospital = (ImageButton) findViewById(R.id.img_m999i01_hosptial);
        CCommonAPI.DLog("the_hospital_image", theHospitalNow.hospital_image);
        // getIdentifier returns 0 when no drawable has that name.
        img_hospital.setBackgroundResource(getResources().getIdentifier(theHospitalNow.hospital_image, "drawable", getPackageName()));
        ImageButton btn_Boo = (ImageButton) findViewById(R.id.btn_m999i01_boo);
        if (theHospitalNow.ShowApo.equals("Y")) {
            btn_Boo.setVisibility(View.VISIBLE);
        } else {
            btn_Boo.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilding here means a change made while away, such as a hospital switch, is shown when the
     * user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initFunctions();
        initFunctionBtn();
        setHospital();
    }


    /**
     * Builds all click handlers once; each one reads theHospitalNow at click time, so a later
     * hospital switch is used without rewiring.
     */
    @Override
    protected void initUI() {
        //Hospital Logo


        setHospital();

        ImageButton btn_HospitalSelect = (ImageButton) findViewById(R.id.btn_m999i01_hospital_select);
        btn_HospitalSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made per click and kept in dlgHospital so the selection callback
                // can dismiss it.
                dlgHospital = new CDialogHospital();
                dlgHospital.show(getSupportFragmentManager(), "hospital");
            }
        });

        //Reg
        ImageButton btn_Reg = (ImageButton) findViewById(R.id.btn_m999i01_reg);
        btn_Reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCommonAPI.DLog("reg_only", "reg_only");

                // The type string also selects the title in goStaticData.
                goStaticData("reg_only");
            }
        });

        ImageButton btn_Hospitalized = (ImageButton) findViewById(R.id.btn_m999i01_hospitalized);
        btn_Hospitalized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goStaticData("hospitalization");
            }
        });

        ImageButton btn_Hospitalized_new = (ImageButton) findViewById(R.id.btn_m999i01_hospitalized_new);
        btn_Hospitalized_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goStaticData("hospitalization_new");
            }
        });


        ImageButton btn_health_manager = (ImageButton) findViewById(R.id.btn_m999i01_health_manager);
        btn_health_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHealthLogin();
            }
        });

        ImageButton btn_exam = (ImageButton) findViewById(R.id.btn_m999i01_exam);
        btn_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logicHospitalExam();
            }
        });

        ImageButton btn_er = (ImageButton) findViewById(R.id.btn_m999i01_er);
        btn_er.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM33ERMain();
            }
        });

        //BottomTab
        TabLayout tl_Main = (TabLayout) findViewById(R.id.tab_m999i01_bottom);
        // Both selection and reselection navigate, so tapping the tab that is already selected
        // still opens its screen.
        tl_Main.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                btnTabItemClicked(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                btnTabItemClicked(tab);
            }
        });

        ImageButton btn_Boo = (ImageButton) findViewById(R.id.btn_m999i01_boo);
        // Only hides the button here; setHospital also makes it visible again when a later
        // hospital has ShowApo "Y".
        if (!theHospitalNow.ShowApo.equals("Y")) {
            btn_Boo.setVisibility(View.GONE);
        }
        btn_Boo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat address ends with the current hospital's id, read when the button is
                // clicked.
                String theBooURL = "https://chatbot.hospital.example/?chatwebId=YOUR_CHATWEB_ID&traceTag=app_public&hospitalId=" + theHospitalNow.hospital_id;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theBooURL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tries the named browser package first; when that is missing the package is
                // cleared and the system resolves any app that can view the address.
                intent.setPackage ("com.android.chrome");
                try
                {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex)
                {
                    // Chrome browser presumably not installed so allow user to choose instead
                    intent.setPackage (null);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Routes on the tab's content description; any value other than the five listed does nothing.
     * Each tab needs a content description, because toString is called on it.
     */
    private void btnTabItemClicked(TabLayout.Tab tab) {
        CCommonAPI.DLog("btnTabItemClicked", tab.getContentDescription() + "");
        String type = tab.getContentDescription().toString();
        if (type.equals("setting")) {
            goSetting();
        } else if (type.equals("info")) {
            goIntro();
        } else if (type.equals("todolist")) {
            goToDoList();
        } else if (type.equals("consent")) {
            goConsent();
        }else if (type.equals("noticescenter")) {
            goNoticesCenter();
        }
    }

    /**
     * Opens patient logon with function id "Consent"; called from the consent tab and from the
     * deep link in onCreate.
     */
    private void goConsent() {
        CCommonAPI.DLog("goConsent", "Start");
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CCommonPatientLogon.class);
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("theFunctionID", "Consent");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goNoticesCenter(){
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, M05_I27_PushNotificationList.class);
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        intent.putExtras(bundle);
        // CLEAR_TOP brings an existing notification list instance forward and removes activities
        // above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void goToDoList() {
        CCommonAPI.DLog("goToDoList", "Start");
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CCommonPatientLogon.class);
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("theFunctionID", "ToDo");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Static-data screen in settings mode with a fixed title; unlike goIntro it sends no "iLevel".
     */
    private void goSetting() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CStaticData.class);
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("type", "setting");
        bundle.putString("title", "設定");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Static-data screen of type "intro_2018" at level 1, titled from a string resource.
     */
    private void goIntro() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CStaticData.class);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("type", "intro_2018");
        bundle.putString("title", getString(R.string.m999_buttom_icon_text_info));
        bundle.putInt("iLevel", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * For each function at index i it finds the button whose id name ends in i, so the layout must
     * define at least as many such buttons as there are functions. Each button gets the icon whose
     * drawable name is the lowercased icon field, is made visible and gets a click handler.
     * Buttons past the list's size keep their layout state.
     */
    private void initFunctionBtn() {
        for (int i = 0; i < aryFunctions.size(); i++) {
            String theBtnName = "btn_m999i01_functions_" + String.valueOf(i);
            ImageButton btn_Function = (ImageButton) findViewById(getResources().getIdentifier(theBtnName, "id", getPackageName()));
            CCommonAPI.DLog("image", aryFunctions.get(i).icon.toLowerCase());

            btn_Function.setImageResource(CCommonAPI.getResId(aryFunctions.get(i).icon.toLowerCase(), R.drawable.class));
            btn_Function.setVisibility(View.VISIBLE);
            // A final copy of the index, so each click handler keeps its own position.
            final int finalI = i;
            btn_Function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CCommonAPI.DLog("Name", aryFunctions.get(finalI).function_name);
                    CM999I01_MainMenu.this.btnFunctionClicked(aryFunctions.get(finalI));
                }
            });
        }
    }

    /**
     * Records a usage entry, then starts the payment app if it is installed. Otherwise a dialog
     * offers the store page, built from a market URI prefix plus the app's package name. If that
     * fails, a web URI is opened only when some activity resolves it; if none does, the exception
     * message is shown.
     */
    private void goMobilePay() {
        CWSAPIUsage.doAPIUsage(this, "門診", "醫指付+", "", theHospitalNow.hospital_id);
        String _app = getString(R.string.detect_app_EHealthpay);
        if (CCommon.detectAppInstalled(this, _app)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(_app));
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            String _msg1 = getResources().getString(R.string.payment_disable_msg);
            dialog.setMessage(_msg1);
            String _msg2 = getResources().getString(R.string.payment_disable_yes);
            dialog.setPositiveButton(_msg2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_market) + _app)));
                    } catch (Exception e) {

                        Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URI_URL)+_app));
                        List<ResolveInfo> list = getPackageManager().
                                queryIntentActivities(i2, 0);

                        if(list != null && list.size() > 0){
                            startActivity(i2);
                        } else {
                            Toast.makeText(CM999I01_MainMenu.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            dialog.setNegativeButton(R.string.payment_disable_cancel, null);
            dialog.create();
            dialog.show();
        }
    }

    /**
     * "MobilePay" and "QRCode" get their own handling and return early. Any other function starts
     * the activity named by the app package plus theClass: with package "a.b" and theClass
     * ".M05.X", the target is "a.b.M05.X". That class must be an activity the app declares.
     */
    private void btnFunctionClicked(CFunctions theFunction) {
        CCommonAPI.DLog("theFunction", theFunction.function_name);
        if (theFunction.function_id.equals("MobilePay")) {
            goMobilePay();
            return;
        }else if(theFunction.function_id.equals("QRCode")){
            // The scan result comes back through onActivityResult and its scanner branch.
            CCommon.Scan.ScanQR(CM999I01_MainMenu.this);
            return;
        }

        PACKAGE_NAME = getApplicationContext().getPackageName();
        CCommonAPI.DLog("PACKAGE_NAME", PACKAGE_NAME);

        Bundle bundle = new Bundle();
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("theFunctionID", theFunction.function_id);

        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), PACKAGE_NAME + theFunction.theClass);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goReg() {
    }

    /**
     * Opens the emergency module's main screen for the current hospital.
     */
    private void goM33ERMain() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CM33I01_Main.class);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospital", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Logs usage, then chooses by the number of exam URLs: exactly one opens it directly, two or
     * more open the list screen, and zero shows a message dialog that the service is not yet
     * available.
     */
    private void logicHospitalExam() {
        CWSAPIUsage.doAPIUsage(this, "健檢中心", "", "", theHospitalNow.hospital_id);
        if (theHospitalNow.theExamUrls.length == 1)
            CCommonAPI.openURLinChrome(this, theHospitalNow.theExamUrls[0].url);
        else if (theHospitalNow.theExamUrls.length > 1) {
            goURlList(theHospitalNow.theExamUrls);
        } else
            CCommonAPI.showMessageDlg(this, "", "尚未提供服務");
    }

    /**
     * The URL array goes in the bundle as a Serializable under "URLs", with the exam title.
     */
    private void goURlList(CURL[] theUrls) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CM999I03_UrlList.class);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("theTitle", getString(R.string.m999_main_text_exam));
        bundle.putSerializable("URLs", theUrls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends only the hospital id and name to the logon screen, without the "hospital" key used by
     * the other screens.
     */
    private void goHealthLogin() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, M11_I01_Logon.class);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only the three known types get a "title"; any other type is sent without one.
     */
    private void goStaticData(String type) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CStaticData.class);
        bundle.putString("hospitalID", theHospitalNow.hospital_id);
        bundle.putString("hospitalName", theHospitalNow.hospital_name);
        bundle.putString("type", type);
        if (type.equals("reg_only")) {
            bundle.putString("title", getString(R.string.m999_main_text_reg));
        } else if (type.equals("hospitalization")) {
            bundle.putString("title", getString(R.string.m999_main_text_hospitalized));
        }else if (type.equals("hospitalization_new")) {
            bundle.putString("title", getString(R.string.m999_main_text_hospitalized_new));
        }
        bundle.putInt("iLevel", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * CDialogHospital的Listener
     */
    @Override
    public void onSelectHospitalClick(int position) {
        // The position indexes theHospitalsAll. An entry with an empty AppPackage becomes the
        // current hospital, is shown and is saved. Otherwise that hospital's own app is launched
        // if installed, or its store page is opened, and theHospitalNow stays unchanged.
        dlgHospital.dismiss();
        CCommonAPI.DLog("AppPackage", theHospitalsAll.get(position).AppPackage);
        if (theHospitalsAll.get(position).AppPackage.equals("")) {
            theHospitalNow = theHospitalsAll.get(position);
            setHospital();
            saveHospital();
        } else {
            boolean bFind = CCommon.detectAppInstalled(this, theHospitalsAll.get(position).AppPackage);
            if (bFind) {
                startActivity(getPackageManager().getLaunchIntentForPackage(theHospitalsAll.get(position).AppPackage));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                        + theHospitalsAll.get(position).AppPackage));
                // Pins the store page intent to the store app package.
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }

        }
    }

    /**
     * Shows the push consent dialog only when a device token is stored and the "PushTip" flag in
     * the "App" preferences is still false. Both buttons set that flag, so the dialog appears at
     * most once per install. Accepting records consent and registers the device with status "A";
     * declining stores group notification value 2.
     */
    private void checkGroupNotification() {
        CCommonAPI.DLog("checkGroupNotification", "Start");
        SharedPreferences sharePre1 = getSharedPreferences("App", Activity.MODE_PRIVATE);
        SharedPreferences.Editor theEditor = sharePre1.edit();
        Boolean isPushTip = sharePre1.getBoolean("PushTip", false);
        CCommonAPI.DLog("isPushTip", String.valueOf(isPushTip));
        String DeviceToken = SharedPreferencesHelper.getInstance(this, "App").getDeviceToken();
        CCommonAPI.DLog("[Share]DeviceToken", DeviceToken);
        if (!DeviceToken.equals("")) {
            // Logs the helper's own push-tip value; the gate below uses the boolean read from the
            // "App" preferences instead.
            CCommonAPI.DLog("checkGroupNotification", String.valueOf(SharedPreferencesHelper.getInstance(this, "App").getPushTip()));
            if (isPushTip == false) {
                AlertDialog.Builder theBuilder = new AlertDialog.Builder(this);
                theBuilder.setTitle(getString(R.string.push_agree));
                theBuilder.setMessage(getString(R.string.push_agree_content));
                theBuilder.setPositiveButton(R.string.push_agree_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferencesHelper.getInstance(CM999I01_MainMenu.this, "PushTip").setPushTip();
                        SharedPreferencesHelper.getInstance(CM999I01_MainMenu.this, "AgreePush").setAgreePush();
                        // Registers with an empty device id and phone; the worker thread stores
                        // the device id the server returns.
                        CM999I01_MainMenu.this.doWS23_setNotification(theHospitalNow.hospital_id, "A", DeviceToken, "", "");
                        theEditor.putBoolean("PushTip", true);
                        // commit writes at once, so the flag is saved before the dialog closes.
                        theEditor.commit();
                        dialog.dismiss();
                    }
                });
                theBuilder.setNegativeButton(R.string.push_agree_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferencesHelper.getInstance(CM999I01_MainMenu.this, "PushTip").setPushTip();
                        // Writes to the same "userPushInfo" store that doWS23_setNotification
                        // later updates.
                        SharedPreferencesHelper.getInstance(CM999I01_MainMenu.this, "userPushInfo").setGroupNotification(2);
                        theEditor.putBoolean("PushTip", true);
                        theEditor.commit();
                        dialog.dismiss();
                    }
                });
                theBuilder.show();
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Request code result_Error carries either a
     * KEY_BACK flag, which finishes this screen too, or an error message to show. Every other
     * request code is passed to the QR scanner parser, and parsed contents go to the check-in
     * flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == result_Error) {
                if (data != null && data.getExtras() != null) {
                    Bundle adData = data.getExtras();
                    if (adData.getBoolean(KEY_BACK)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String errMsg = adData.getString("errMsg");
                        AlertDialog.Builder theBuilder = new AlertDialog.Builder(this);
                        CCommon.showErrorMessage(getApplicationContext(), "ErrUser", errMsg, theBuilder);
                    }
                }
            } else {
                // Parsing returns null for request codes that do not belong to the scanner, and
                // that case is skipped below.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (data == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                if (result != null) {
                    CCommonAPI.DLog("@@@@","onActivityResult=" + result.getContents());
                    CCommon.Scan.goCheckInActivity(this, result.getContents());
                }
            }
        }
    }

    // 檢查版本
    private void doWSVC01() {
        // The progress dialog blocks the screen while a worker thread reads the installed
        // versionCode (0 if the package lookup fails) and calls the version-check service. The
        // thread then signals the handler, which dismisses the dialog. It shows an update dialog
        // only when the service reported no error and UpdMk is "Y".
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        final CWSVC01 myWebServices = new CWSVC01();

        // myDialog is not declared in this class, so it comes from CBaseActivity; the handler
        // dismisses it when the check ends.
        myDialog = ProgressDialog.show(this, "", "版本檢查中", true);
        // Created on the main thread, so handleMessage runs there and can show dialogs.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (myDialog != null)
                        myDialog.dismiss();
                } catch (Exception e) {
                    CCommonAPI.DLog("Exception", e.toString());
                }
                // When the service reports an error, only the progress dialog is dismissed and
                // nothing else is shown.
                if (myWebServices.strErrorID.equals("")) {
                    if (updateInfo.UpdMk.equals("Y")) {
                        // CtlMk "Y" makes the update mandatory; any other value offers an optional
                        // update with a "later" button.
                        if (updateInfo.CtlMk.equals("Y")) {
                            AlertDialog.Builder theBuilder = new AlertDialog.Builder(CM999I01_MainMenu.this);   // 產生Builder
                            theBuilder.setTitle("版本更新");
                            theBuilder.setMessage("發現新版本\n版號:" + updateInfo.VerNo + "\n\n此版本需強制更新");
                            theBuilder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String url = updateInfo.URL;
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage("com.android.chrome");
                                    try
                                    {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex)
                                    {
                                        // Chrome browser presumably not installed so allow user to choose instead
                                        intent.setPackage(null);
                                        startActivity(intent);
                                    }
                                }
                            });
                            // Not cancelable and with no negative button, so back and outside taps
                            // cannot close it; only the update button does, and it opens the
                            // update address.
                            theBuilder.setCancelable(false);
                            theBuilder.create().show();
                        } else {
                            AlertDialog.Builder theBuilder = new AlertDialog.Builder(CM999I01_MainMenu.this);   // 產生Builder
                            theBuilder.setTitle("版本更新");
                            theBuilder.setMessage("發現新版本\n版號:" + updateInfo.VerNo + "\n\n建議前往更新");
                            theBuilder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String url = updateInfo.URL;
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage("com.android.chrome");
                                    try
                                    {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex)
                                    {
                                        // Chrome browser presumably not installed so allow user to choose instead
                                        intent.setPackage(null);
                                        startActivity(intent);
                                    }
                                }
                            });
                            // The "later" button has an empty listener, so it only closes the
                            // dialog and the app continues.
                            theBuilder.setNegativeButton("下次更新", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            theBuilder.create().show();
                        }

                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                int versionCode;
                try {
                    // Example: an installed versionCode of 57 is sent to the service as the string
                    // "57".
                    versionCode = CM999I01_MainMenu.this.getPackageManager().getPackageInfo(CM999I01_MainMenu.this.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    CCommonAPI.DLog("dpWSVC01", e.getMessage());
                    versionCode = 0;
                }
                // updateInfo is assigned before the message is sent, so the handler reads the new
                // value.
                updateInfo = myWebServices.doWSVC01_VersionCheck(String.valueOf(versionCode));
                handler.sendEmptyMessage(0);
            }
        }.start();
    }


    private void doWS23_setNotification(String hospitalID, String Status, String DeviceToken, String DeviceID, String Phone){
        // Registers the device for push before any patient is bound (WS23N) and keeps the device ID
        // the server gives; a refusal or failure marks the group notification as failed.
        new Thread(() -> {
            // Runs on a new thread because the service call does network work off the main thread.
            CDevice device = new CWS23_Notification().setNotificationN(hospitalID, Status, DeviceToken, DeviceID, "");
            SharedPreferencesHelper userPushInfo = SharedPreferencesHelper.getInstance(this, "userPushInfo");
            // A null device, a null id or an empty id all count as failure, and only a non-empty
            // id is saved.
            if (device != null && device.deviceID != null && !device.deviceID.equals("")) {
                userPushInfo.setDeviceID(device.deviceID);
                userPushInfo.setGroupNotification(SharedPreferencesHelper.Flag_GroupNotification_Set);
            } else {
                userPushInfo.setGroupNotification(SharedPreferencesHelper.Flag_GroupNotification_Failed);
            }
        }).start();
    }


}
