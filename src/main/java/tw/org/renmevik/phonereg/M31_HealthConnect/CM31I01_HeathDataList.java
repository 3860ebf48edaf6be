/*
 * Reads the last month of health records from Health Connect, turns them into flat key/value rows,
 * shows the newest value (or a day's total) for each item of a master list, and then sends the
 * rows to a web service once a member lookup and a consent check succeed. onCreate loads the
 * master list and asks for read permissions. When all are granted, the callback sets the shared
 * query state and starts a chain of reads: height, weight, blood pressure, glucose, heart rate,
 * exercise sessions, distance. Each read runs on its own worker thread and hands off to the next
 * through a main-thread Handler. The last handler builds the list and starts the member lookup,
 * then the consent check, then the upload.
 */
package tw.org.renmevik.phonereg.M31_HealthConnect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord;
import androidx.health.connect.client.records.BloodGlucoseRecord;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.ExerciseSessionRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.HeightRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;

import kotlinx.coroutines.BuildersKt;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M11.dataclass.CMemberRegister;
import tw.org.renmevik.phonereg.M11.dataclass.CWSH13_MemberData;
import tw.org.renmevik.phonereg.M31_HealthConnect.Common.CM31Base;
import tw.org.renmevik.phonereg.M31_HealthConnect.DataClass.CWSPHR001_Keylist;
import tw.org.renmevik.phonereg.M31_HealthConnect.WebServices.CWS959_CheckConsent;
import tw.org.renmevik.phonereg.M31_HealthConnect.WebServices.CWSPHR01;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.Common.CHealthConnDataMaster;

/**
 * Screen that owns the whole read-summarize-upload flow. The fields below are shared between the
 * main thread and the worker threads. Safety depends on the chain being strictly serial: a worker
 * only appends to thekeyList, and the next step starts only after its Handler message is handled
 * on the main thread.
 */
public class CM31I01_HeathDataList extends CM31Base {

    /**
     * Member data service object; getWSH13 replaces it on each lookup, and its strErrMsg decides
     * whether the consent check runs.
     */
    private CWSH13_MemberData myWSH13;
    /**
     * Result of the member lookup, assigned on the worker thread. The main-thread handler reads
     * its Birthday and IdentifyNumber only after the message arrives.
     */
    private CMemberRegister myMemberData;

    //=============================================================
    private static final int limit = 1000;
    /**
     * Set only when the SDK status is SDK_AVAILABLE. Every read in the chain passes this client to
     * readRecords.
     */
    private HealthConnectClient healthConnectClient;
    /**
     * One-month window ending at the moment permission was granted, built from local date-times.
     * Every read request uses the same window.
     */
    private TimeRangeFilter timeRangeFilter;
    /**
     * Left empty, so the requests do not filter by source app and records from any writer are
     * returned.
     */
    private HashSet<DataOrigin> dor;
    /**
     * Always false here, so each response page lists the newest records first. The loops reverse
     * it before appending.
     */
    private boolean ascending;
    /**
     * Flat rows collected from every record type, recreated on each permission grant. Worker
     * threads append to it; buildData, goM31I02Detail and uploadData read it on the main thread or
     * later.
     */
    private ArrayList<CWSPHR001_Keylist> thekeyList;
    /**
     * Master items shown as list rows. buildData fills in DateDesc and Value only for keys that
     * have rows; the other items keep what getHealthConnDataMaster returned.
     */
    private ArrayList<CHealthConnDataMaster> theHCMaster;
    //=============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The master list is loaded before getHealthData starts the permission flow, because
        // buildData and the adapter index into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m31i01_activity_healthdatalist);
        // Wires the header back button and row clicks. The list gets no adapter until buildData
        // calls bindData, so no row can be clicked before thekeyList is filled.
        initUI();

        //=========================================================
        theHCMaster = CHealthConnDataMaster.getHealthConnDataMaster(this);
        getHealthData();
        //=========================================================
    }

    @Override
    protected void initUI() {
        //應用程式標題列
        View viewHeader = findViewById(R.id.inc_bar_header);
        // The header is an included layout, so its buttons are looked up inside viewHeader rather
        // than on the activity.
        Button btn_header_back = (Button) viewHeader.findViewById(R.id.btn_header_back);
        btn_header_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
        TextView txt_header_title = (TextView) viewHeader.findViewById(R.id.txt_header_title);
        txt_header_title.setText(getString(R.string.m31i01_title));

        //選單選項
        ListView lv_m31i01 = (ListView) findViewById(R.id.lv_m31i01);
        AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position maps straight to an index in theHCMaster because the adapter shows
                // that list in order.
                goM31I02Detail(position);
            }
        };
        lv_m31i01.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Returns true only when the provider status is neither SDK_UNAVAILABLE nor
     * SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED. In the update-required case it first opens the
     * provider's store page, then still returns false.
     */
    public boolean checkHealthConnectStatus(Context context, String providerPackageName) {
        int providerStatus = HealthConnectClient.getSdkStatus(context, providerPackageName);

        if (providerStatus == HealthConnectClient.SDK_UNAVAILABLE) {
            CCommonAPI.DLog("HealthConnectClient", "SDK_UNAVAILABLE");
            return false;
        }
        if (providerStatus == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED) {
            CCommonAPI.DLog("HealthConnectClient", "availabilityStatus false");

            // Store URI for the provider package, with an encoded onboarding link passed as the
            // url parameter. Only the package name part changes with input.
            String uriString = "market://details?id=" + providerPackageName +
                    "&url=healthconnect%3A%2F%2Fonboarding" ;

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // Pinning the intent to the store package makes the market URI open in the store app
            // rather than in whatever app would otherwise handle ACTION_VIEW.
            viewIntent.setPackage("com.android.vending");
            viewIntent.setData(Uri.parse(uriString));
            viewIntent.putExtra("overlay", true);
            // The store receives this app's package name as callerId, along with the overlay flag.
            viewIntent.putExtra("callerId", context.getPackageName());

            context.startActivity(viewIntent);
            return false;
        }

        CCommonAPI.DLog("HealthConnectClient", "installed");

        return true;
    }

    private void getHeightData() {
        // Each anonymous Object is created only to ask its class for the enclosing method. The log
        // line therefore prints the class name and the name of the method it sits in.
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<HeightRecord> request = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(HeightRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getResponseHeightRecord(healthConnectClient,request);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }

    private void getResponseHeightRecord(HealthConnectClient healthConnectClient, ReadRecordsRequest<HeightRecord> request) {
        //Call the API
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // The Handler is created on the main thread, so handleMessage runs there. That makes it
        // the point where the next read is started after this worker finishes.
        Handler toSendHandler = new Handler() {
            public void handleMessage(Message msg) {

                CCommonAPI.DLog("thekeyList", thekeyList.toString());
                Gson gson = new Gson();
                String json = gson.toJson(thekeyList);
                CCommonAPI.DLog("thekeyList", json);


                getWeightData();
            }
        };

        new Thread() {
            public void run() {
                try {
                    // runBlocking drives the suspend function readRecords to completion on this
                    // worker thread. The lambda passes the coroutine continuation through so the
                    // Java code can call the Kotlin suspend API directly.
                    ReadRecordsResponse<HeightRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));

                    // The page comes back newest first; reversing it appends the rows oldest
                    // first.
                    for (HeightRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("HeightRecord","datapointObj:"+datapointObj.toString());

                        CWSPHR001_Keylist ws = new CWSPHR001_Keylist();
                        Date dateTime = Date.from(datapointObj.getTime());
                        // Both fields come from the same instant: a record at 14:05 gets tm
                        // "1405", and dat holds the date as eight digits, year first.
                        ws.dat = CCommonAPI.dateFormat(dateTime, "yyyyMMdd");
                        ws.tm = CCommonAPI.dateFormat(dateTime, "HHmm");
                        ws.key = "HEIGHT";
                        // The record's Health Connect id travels with the row, so each uploaded
                        // row can be matched back to its source record.
                        ws.uuid = datapointObj.getMetadata().getId();

                        // Meters are multiplied by 100 and stored as a decimal string; a 1.5 m
                        // record becomes "150.0". buildData later displays it as "150".
                        ws.value = String.valueOf(datapointObj.getHeight().getMeters()*100);
                        thekeyList.add(ws);
                    }



                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    // A failed read is only logged. Rows appended before the failure stay in the
                    // list, and the handler message below is still sent, so the chain goes on to
                    // the next record type.
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                // Sent outside the try block so the next step runs whether the read succeeded or
                // not.
                toSendHandler.sendEmptyMessage(0);
            }
        }.start();

    }

    private void getWeightData() {
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<WeightRecord> request = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(WeightRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getResponseWeightRecord(healthConnectClient,request);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }

    private void getResponseWeightRecord(HealthConnectClient healthConnectClient, ReadRecordsRequest<WeightRecord> request) {
        //Call the API
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        Handler toSendHandler = new Handler() {
            public void handleMessage(Message msg) {

                CCommonAPI.DLog("thekeyList", thekeyList.toString());
                Gson gson = new Gson();
                String json = gson.toJson(thekeyList);
                CCommonAPI.DLog("thekeyList", json);


                // Weight rows are in place by now, so blood pressure is read next.
                getBloodPressure();
            }
        };

        new Thread() {
            public void run() {
                try {
                    ReadRecordsResponse<WeightRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));

                    for (WeightRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("WeightRecord","datapointObj:"+datapointObj.toString());

                        CWSPHR001_Keylist ws = new CWSPHR001_Keylist();
                        Date dateTime = Date.from(datapointObj.getTime());
                        ws.dat = CCommonAPI.dateFormat(dateTime, "yyyyMMdd");
                        ws.tm = CCommonAPI.dateFormat(dateTime, "HHmm");
                        ws.key = "WEIGHT";
                        ws.uuid = datapointObj.getMetadata().getId();
                        // Stored in kilograms, unconverted.
                        ws.value = String.valueOf(datapointObj.getWeight().getKilograms());
                        thekeyList.add(ws);
                    }



                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                toSendHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void getBloodPressure() {
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<BloodPressureRecord> request = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(BloodPressureRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getResponseBloodPressureRecord(healthConnectClient,request);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }

    private void getResponseBloodPressureRecord(HealthConnectClient healthConnectClient, ReadRecordsRequest<BloodPressureRecord> request) {
        //Call the API
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        Handler toSendHandler = new Handler() {
            public void handleMessage(Message msg) {

                CCommonAPI.DLog("thekeyList", thekeyList.toString());
                Gson gson = new Gson();
                String json = gson.toJson(thekeyList);
                CCommonAPI.DLog("thekeyList", json);


                BloodGlucoseRecord();
            }
        };

        new Thread() {
            public void run() {
                try {
                    ReadRecordsResponse<BloodPressureRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));

                    // Each blood pressure record produces two rows with the same uuid, date and
                    // time: one keyed SBP and one keyed DBP, both in millimeters of mercury.
                    for (BloodPressureRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("DistanceRecord","datapointObj:"+datapointObj.toString());

                        CWSPHR001_Keylist ws = new CWSPHR001_Keylist();
                        Date dateTime = Date.from(datapointObj.getTime());
                        ws.dat = CCommonAPI.dateFormat(dateTime, "yyyyMMdd");
                        ws.tm = CCommonAPI.dateFormat(dateTime, "HHmm");
                        ws.key = "SBP";
                        ws.uuid = datapointObj.getMetadata().getId();
                        ws.value = String.valueOf(datapointObj.getSystolic().getMillimetersOfMercury());
                        thekeyList.add(ws);

                        // The second row reuses the dateTime computed for the first, so both
                        // halves of a reading always share dat and tm.
                        CWSPHR001_Keylist ws2 = new CWSPHR001_Keylist();
                        ws2.dat = CCommonAPI.dateFormat(dateTime, "yyyyMMdd");
                        ws2.tm = CCommonAPI.dateFormat(dateTime, "HHmm");
                        ws2.key = "DBP";
                        ws2.uuid = datapointObj.getMetadata().getId();
                        ws2.value = String.valueOf(datapointObj.getDiastolic().getMillimetersOfMercury());
                        thekeyList.add(ws2);
                    }



                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                toSendHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void BloodGlucoseRecord() {
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<BloodGlucoseRecord> request = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(BloodGlucoseRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getResponseBloodGlucoseRecord(healthConnectClient,request);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }

    private void getResponseBloodGlucoseRecord(HealthConnectClient healthConnectClient, ReadRecordsRequest<BloodGlucoseRecord> request) {
        //Call the API
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        Handler toSendHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Glucose handling does no logging of thekeyList and goes straight on to the heart
                // rate read.
                getHeartRateRecord();
            }
        };

        new Thread() {
            public void run() {
                try {
                    ReadRecordsResponse<BloodGlucoseRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));

                    for (BloodGlucoseRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("BloodGlucoseRecord","datapointObj:"+datapointObj.toString());

                        CWSPHR001_Keylist ws = new CWSPHR001_Keylist();
                        Date dateTime = Date.from(datapointObj.getTime());
                        ws.dat = CCommonAPI.dateFormat(dateTime, "yyyyMMdd");
                        ws.tm = CCommonAPI.dateFormat(dateTime, "HHmm");
                        ws.uuid = datapointObj.getMetadata().getId();
                        // The value is in milligrams per deciliter. The row is appended only when
                        // the relation-to-meal test below matches, so readings with any other
                        // relation value are dropped.
                        ws.value = String.valueOf(datapointObj.getLevel().getMilligramsPerDeciliter());
                        // relation to meal: 3 before meal, 4 after meal
                        if (datapointObj.getRelationToMeal()==3) {
                            ws.key = "AC_b";
                            thekeyList.add(ws);
                        }
                        else if (datapointObj.getRelationToMeal()==4) {
                            ws.key = "AC_a";
                            thekeyList.add(ws);
                        }
                    }



                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                toSendHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void getHeartRateRecord() {

        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<HeartRateRecord> request = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(HeartRateRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getResponseHR(healthConnectClient,request);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }

    /**
     * Heart rate records are only logged here. No rows are added to thekeyList, so the chain
     * simply moves on to exercise sessions.
     */
    private void getResponseHR(HealthConnectClient healthConnectClient, ReadRecordsRequest<HeartRateRecord> request) {

        CCommonAPI.DLog("getResponseHR", "Start");
        Handler toSendHandler = new Handler() {
            public void handleMessage(Message msg) {
                getExerciseSessionRecord();
            }
        };
        new Thread() {
            public void run() {
                try {
                    ReadRecordsResponse<HeartRateRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));
                    for (HeartRateRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("datapointObj",datapointObj.toString());
                        CCommonAPI.DLog("startTime", datapointObj.getStartTime().toString());
                        CCommonAPI.DLog("endTime", datapointObj.getEndTime().toString());
                    }

                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                toSendHandler.sendEmptyMessage(0);
            }
        }.start();
    }


    private void getExerciseSessionRecord() {
        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<ExerciseSessionRecord> request = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(ExerciseSessionRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getRequestExerciseSessionRecord(healthConnectClient,request);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }

    private void getRequestExerciseSessionRecord(HealthConnectClient healthConnectClient, ReadRecordsRequest<ExerciseSessionRecord> request) {

        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // This handler continues with the distance read, the last step of the chain.
        Handler toSendHandler2 = new Handler() {
            public void handleMessage(Message msg) {
                getDistanceRecord();
            }
        };
        new Thread() {
            public void run() {
                try {
                    ReadRecordsResponse<ExerciseSessionRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));
                    for (ExerciseSessionRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("ExerciseSessionRecord","datapointObj:"+datapointObj.toString());

                        /**** getExerciseType 步行是79 ******/
                        if (datapointObj.getExerciseType() == 79) {
                            CWSPHR001_Keylist ws = new CWSPHR001_Keylist();
                            Date startTime = Date.from(datapointObj.getStartTime());
                            Date endTime = Date.from(datapointObj.getEndTime());

                            // Start and end are kept with seconds (HHmmss), unlike the HHmm tm
                            // used by point records.
                            ws.startdat = CCommonAPI.dateFormat(startTime, "yyyyMMdd");
                            ws.starttm = CCommonAPI.dateFormat(startTime, "HHmmss");
                            ws.enddat = CCommonAPI.dateFormat(endTime, "yyyyMMdd");
                            ws.endtm = CCommonAPI.dateFormat(endTime, "HHmmss");
                            ws.key = "WALKTIME";

                            ws.uuid = datapointObj.getMetadata().getId();
                            // dat is blank on purpose. buildData fills it from startdat, so
                            // sorting and display have a date while the start and end fields keep
                            // the full span.
                            ws.dat = "";
                            ws.tm = CCommonAPI.dateFormat(startTime, "HHmm");

                            Instant timeSt = startTime.toInstant();
                            Instant timeEd = endTime.toInstant();
                            // ChronoUnit.MINUTES.between counts only whole minutes. A session
                            // lasting 30 min 59 s stores "30"; one under a minute stores "0".
                            ws.value = String.valueOf(ChronoUnit.MINUTES.between(timeSt, timeEd));
                            thekeyList.add(ws);
                        }
                    }

                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                toSendHandler2.sendEmptyMessage(0);
            }
        }.start();
    }


    private void getDistanceRecord() {

        CCommonAPI.DLog("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );

        // create the request
        ReadRecordsRequest<DistanceRecord> requestDistance = new ReadRecordsRequest<>(
                JvmClassMappingKt.getKotlinClass(DistanceRecord.class),
                timeRangeFilter,
                dor,
                ascending,
                limit,
                null
        );

        getResponseDistanceRecord(healthConnectClient,requestDistance);

        CCommonAPI.DLog("--End--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName()
        );
    }


    private void getResponseDistanceRecord(HealthConnectClient healthConnectClient, ReadRecordsRequest<DistanceRecord> request) {

        CCommonAPI.DLog("getResponseDistanceRecord", "Start");
        // The last handler in the chain. It dismisses the dialog opened before the height read,
        // starts the member lookup, and builds the list.
        Handler toSendHandler2 = new Handler() {
            public void handleMessage(Message msg) {

                CCommonAPI.DLog("thekeyList", thekeyList.toString());
                Gson gson = new Gson();
                String json = gson.toJson(thekeyList);
                CCommonAPI.DLog("thekeyList", json);

                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // getWSH13 only starts a thread, and buildData runs right after it in this same
                // main-thread call. So buildData has filled dat and tm in the rows before the
                // lookup's reply can be handled, and the upload later sends those filled values.
                getWSH13();
                buildData();

            }
        };
        new Thread() {
            public void run() {
                try {
                    ReadRecordsResponse<DistanceRecord> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> healthConnectClient.readRecords(
                                    request,
                                    continuation));
                    for (DistanceRecord datapointObj : CollectionsKt.reversed(response.getRecords())) {

                        CCommonAPI.DLog("DistanceRecord","datapointObj:"+datapointObj.toString());
                        CCommonAPI.DLog("DistanceRecord", "startTime:" + datapointObj.getStartTime().toString());

                        CCommonAPI.DLog("DistanceRecord", "endTime:" + datapointObj.getEndTime().toString());
                        CCommonAPI.DLog("DistanceRecord", "distance:" + datapointObj.getDistance());
                        CCommonAPI.DLog("DistanceRecord", "id:" + datapointObj.getMetadata().getId());

                        // Distance rows leave both dat and tm blank. buildData fills them from
                        // startdat and the six-digit starttm.
                        CWSPHR001_Keylist ws = new CWSPHR001_Keylist();
                        Date startTime = Date.from(datapointObj.getStartTime());
                        Date endTime = Date.from(datapointObj.getEndTime());
                        ws.startdat = CCommonAPI.dateFormat(startTime, "yyyyMMdd");
                        ws.starttm = CCommonAPI.dateFormat(startTime, "HHmmss");
                        ws.enddat = CCommonAPI.dateFormat(endTime, "yyyyMMdd");
                        ws.endtm = CCommonAPI.dateFormat(endTime, "HHmmss");
                        ws.dat = "";
                        ws.tm = "";
                        ws.key = "WALKDIST";
                        ws.uuid = datapointObj.getMetadata().getId();
                        // Stored in meters, unconverted. For daily-summary items buildData adds
                        // these up per day.
                        ws.value = String.valueOf(datapointObj.getDistance().getMeters());
                        thekeyList.add(ws);
                    }

                    CCommonAPI.DLog("response", response.toString());
                    CCommonAPI.DLog("runBlocking", "End");

                } catch (Exception e) {
                    CCommonAPI.DLog("HealthConnect", "Get Error");
                }

                toSendHandler2.sendEmptyMessage(0);
            }
        }.start();
    }


    private void getHealthData() {

        CCommonAPI.DLog("Start","getHealthData");
        // Any status other than the two handled cases goes to the store and finishes the activity,
        // and only SDK_AVAILABLE creates the client that every read uses. The other cases return
        // after finish(), so no permission request is registered or launched for them.
        switch (HealthConnectClient.getSdkStatus(this)) {
            default:
                CCommonAPI.DLog("HealthConnect", "SDK_UNAVAILABLE");
                redirectToPlayStore(this);
                finish();
                return;

            case HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED:
                CCommonAPI.DLog("HealthConnect", "SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED");
                redirectToPlayStore(this);
                finish();
                return;

            case HealthConnectClient.SDK_AVAILABLE:
                CCommonAPI.DLog("HealthConnect", "SDK_AVAILABLE");
                healthConnectClient = HealthConnectClient.getOrCreate(this);
        }

        CCommonAPI.DLog("HealthConnect","Start Check PERMISSIONS");
        // The set is wrapped in a one-element array so the anonymous callback below can refer to
        // it. The adds further down happen before launch, so the callback sees the full set.
        HashSet PERMISSIONS =   new HashSet<String>();
        final HashSet<String>[] PERMISSIONS_all = new HashSet[]{PERMISSIONS};

        // registerForActivityResult must run before the activity reaches STARTED. This is why
        // getHealthData has to stay on the onCreate path.
        ActivityResultLauncher<Set<String>> requestPermissionActivityContract =
                registerForActivityResult(PermissionController.createRequestPermissionResultContract(), new ActivityResultCallback<Set<String>>() {
                    @Override
                    public void onActivityResult(Set<String> grantedPermissions) {
                        CCommonAPI.DLog("Health onActivityResult","Go");
                        CCommonAPI.DLog("grantedPermissions", grantedPermissions.toString());
                        // containsAll demands every one of the nine read permissions requested
                        // below. A partial grant counts as a denial.
                        if (grantedPermissions.containsAll(PERMISSIONS_all[0])) {
                            /*** 若權限都通過後，才能執行 ***/

                            CCommonAPI.DLog("onActivityResult","Yes");
                            ZonedDateTime now = ZonedDateTime.now();
                            ZonedDateTime startDay = now.plusMonths(-1);
                            // The window runs from exactly one month before now up to now, both as
                            // local date-times. Thirty or thirty-one days back depends on the
                            // month.
                            timeRangeFilter = TimeRangeFilter.between(startDay.toLocalDateTime(), now.toLocalDateTime());
                            dor = new HashSet<DataOrigin>();
                            ascending = false;
                            // A fresh list on each grant, so the chain never mixes rows from an
                            // earlier run.
                            thekeyList = new ArrayList<CWSPHR001_Keylist>();

                            // Starts the serial chain. Each step starts the next from its Handler,
                            // ending with the distance read.
                            getHeightData();
                        }
                        else {
                            // On denial nothing is read and bindData is never called, so the list
                            // stays without an adapter.
                            CCommonAPI.DLog("grantedPermissions", grantedPermissions.toString());
                            CCommonAPI.DLog("onActivityResult", "user denied permission");
                        }
                    }
                });




        try {
            // Nine read permissions are requested. Steps and active calories are among them even
            // though no read in this class asks for those record types, and all nine must be
            // granted.
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(StepsRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(ActiveCaloriesBurnedRecord.class)));

            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(DistanceRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(HeartRateRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(WeightRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(HeightRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(BloodPressureRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(BloodGlucoseRecord.class)));
            PERMISSIONS_all[0].add(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(ExerciseSessionRecord.class)));


        } catch (Exception e) {


            // If building a permission string throws, the ones added before it are still launched.
            // The callback then checks only against that smaller set.
            CCommonAPI.DLog("Error2",e.toString());

        }

        CCommonAPI.DLog("[PERMISSIONS]",PERMISSIONS_all[0].toString());
        // Launching shows the Health Connect permission screen; its result arrives in the callback
        // registered above.
        requestPermissionActivityContract.launch(PERMISSIONS_all[0]);

    }

    /**
     * Sends every collected row as one JSON array. It runs only after both the member lookup and
     * the consent check have succeeded.
     */
    private void uploadData(){
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();
        final boolean[] bUPloadFinish = {false};
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                //======================================================================
                if (!CWSPHR01.strErrMsg.equals(""))
                    CCommonAPI.showMessageDlgAndBack(CM31I01_HeathDataList.this,"",CWSPHR01.strErrMsg);

            }
        };
        new Thread() {
            public void run() {
                // Hospital and identity come from shared static or global state read on the worker
                // thread. Both must already be set by earlier screens.
                String Hospital_id = CM999I01_MainMenu.theHospitalNow.hospital_id;
                String AppId_Number = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber;
                Gson gson = new Gson();
                // Serializes the rows after buildData has filled blank dat and tm, so distance and
                // walk rows are uploaded with those filled values.
                String keylist = gson.toJson(thekeyList);
                bUPloadFinish[0] = CWSPHR01.uploadData(Hospital_id,AppId_Number,keylist,"Android");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * For each master item, collects the rows whose key matches and fills a blank dat or tm from
     * startdat or starttm. It then sets the item's DateDesc and Value either to a total for the
     * latest day or to the newest single value.
     */
    private void buildData() {

        for(int i=0;i<theHCMaster.size();i++){
            CHealthConnDataMaster item = theHCMaster.get(i);
            String Key = item.Key;
            ArrayList<CWSPHR001_Keylist> theFiltered = new ArrayList<CWSPHR001_Keylist>();
            for (CWSPHR001_Keylist Detail : thekeyList) {
                if (Detail.key.equals(Key)) {
                    // The blank fields are filled on the shared row objects themselves, so the
                    // detail screen and the upload also see the filled dat and tm.
                    if (Detail.dat.equals("")) Detail.dat = Detail.startdat;
                    if (Detail.tm.equals("")) Detail.tm = Detail.starttm;
                    theFiltered.add(Detail);
                }
            }
            CCommonAPI.DLog(Key,String.valueOf(theFiltered.size()));
            if (theFiltered.size() > 0) {
                // The first sort uses the rows' own natural ordering in reverse. The daily-summary
                // branch takes the leading row's startdat from this order, while the other branch
                // re-sorts below.
                Collections.sort(theFiltered, Collections.reverseOrder());

                // Daily summary: the total of every row that shares the leading row's startdat.
                // For example, three distance rows on that day with values 1200.5, 800.0 and 31.25
                // sum to 2031.75, shown as "2031.75".
                if (item.DailySummary.equals("Y")) {
                    //Daily Summary
                    CCommonAPI.DLog("key[Y]", theFiltered.get(0).key);
                    CCommonAPI.DLog("startdat", theFiltered.get(0).startdat);
                    item.DateDesc = CCommonAPI.dateFormat(this, theFiltered.get(0).startdat,
                            "yyyy/MM/dd");
                    ArrayList<CWSPHR001_Keylist> theFilteredSummary = new ArrayList<CWSPHR001_Keylist>();
                    for (CWSPHR001_Keylist Detail : theFiltered) {
                        // Matches on startdat only, so rows from other days drop out even if they
                        // are in the same month window.
                        if (Detail.startdat.equals(theFiltered.get(0).startdat)) theFilteredSummary.add(Detail);
                    }
                    CCommonAPI.DLog("theFilteredSummary", String.valueOf(theFilteredSummary.size()));


                    Float fValues = Float.valueOf(0);
                    for (int j = 0; j < theFilteredSummary.size(); j++) {
                        CWSPHR001_Keylist Detail = theFilteredSummary.get(j);
                        // Float.valueOf throws on a non-numeric value here; there is no fallback
                        // like the one in the other branch.
                        fValues = fValues + Float.valueOf(Detail.value);
                    }
                    // "0.##" keeps at most two decimals and drops trailing zeros: 32.0 shows "32",
                    // and 1234.567 shows "1234.57".
                    item.Value = new DecimalFormat("0.##").format(fValues);
                } else {

                    // getDT returns a long; sorting on it in reverse puts the newest row first.
                    // That row alone supplies the date and value shown.
                    theFiltered.sort(java.util.Comparator.comparingLong(CWSPHR001_Keylist::getDT).reversed());
                    CCommonAPI.DLog("dat", theFiltered.get(0).dat);
                    item.DateDesc = CCommonAPI.dateFormat(this, theFiltered.get(0).dat, "yyyy/MM/dd");

                    try {
                        // Formatted with "0.##" as well: a height row "150.0" shows "150", and
                        // "72.345" shows "72.35" after rounding.
                        Float fNumber = Float.parseFloat(theFiltered.get(0).value);
                        item.Value = new DecimalFormat("0.##").format(fNumber);
                    } catch (NumberFormatException nfe) {
                        // A value that does not parse as a number is shown as the raw string.
                        item.Value =  theFiltered.get(0).value;
                    }

                }
                // item is the same object already in the list, so this set only re-stores it. The
                // fields changed above are what the adapter reads.
                theHCMaster.set(i,item);

            }
            CCommonAPI.DLog("theHCMaster",theHCMaster.get(i).DateDesc);
        }

        // Binding happens only here, so the list appears once the whole read chain has finished
        // and the rows are summarized.
        bindData();
    }

    private void bindData() {
        // Each call builds a new adapter over theHCMaster, so the rows show the DateDesc and Value
        // just computed.
        M31I01Adapter M31I01Adapter = new M31I01Adapter(this);
        ListView lv_m31i01 = (ListView) findViewById(R.id.lv_m31i01);
        lv_m31i01.setAdapter(M31I01Adapter);

    }

    /**
     * Holds the four text views of one row, so a recycled row skips the findViewById lookups.
     */
    public final class M31I01ViewHolder
    {
        TextView txt_m31i01_item_name;
        TextView txt_m31i01_date_desc;
        TextView txt_m31i01_value;
        TextView txt_m31i01_unit;
    }

    /**
     * One row per master item. It reads theHCMaster on each call to getCount and getView rather
     * than taking a copy.
     */
    private class M31I01Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M31I01Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return theHCMaster.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            M31I01ViewHolder holder;
            // A recycled view already carries its holder as its tag, so only a new view is
            // inflated and wired.
            if (convertView == null)    // 如果目前的項目不存在，才呼叫LayoutInflater的inflate()
            {
                convertView = mInflater.inflate(R.layout.m31i01_row_healthdata, null);	// 建立目前的項目
                holder = new M31I01ViewHolder();   // 產生項目中的控制項，產生物件的屬性，要準備儲存控制項
                holder.txt_m31i01_item_name 				= (TextView) convertView.findViewById(R.id.txt_m31i01_item_name);	// 將項目中的控制項先作記錄
                holder.txt_m31i01_date_desc 				= (TextView) convertView.findViewById(R.id.txt_m31i01_date_desc);	// 將項目中的控制項先作記錄
                holder.txt_m31i01_value 				= (TextView) convertView.findViewById(R.id.txt_m31i01_value);	// 將項目中的控制項先作記錄
                holder.txt_m31i01_unit 				= (TextView) convertView.findViewById(R.id.txt_m31i01_unit);	// 將項目中的控制項先作記錄

                convertView.setTag(holder);								    // 把這項目的控制項集合記錄並儲存，將 ViewHolder 物件暫存到項目內
            }
            else
            {
                holder = (M31I01ViewHolder) convertView.getTag();
            }

            // Each of the four texts comes from the master item; Unit is shown as the item carries
            // it and is not computed here.
            CHealthConnDataMaster theM = theHCMaster.get(position);

            holder.txt_m31i01_item_name.setText(theM.Name);
            holder.txt_m31i01_date_desc.setText(theM.DateDesc);
            holder.txt_m31i01_value.setText(theM.Value);
            holder.txt_m31i01_unit.setText(theM.Unit);

            return convertView;
        }
    }

    /**
     * Opens the detail screen with the master item and every row of its key. The rows stay in
     * collection order, oldest first within each record type, because no sort is applied here.
     */
    private void goM31I02Detail(int position){
        CHealthConnDataMaster theM31 = theHCMaster.get(position);
        ArrayList<CWSPHR001_Keylist> theFiltered = new ArrayList<CWSPHR001_Keylist>();
        // Filtering runs on the shared list, so the rows passed on include any dat and tm that
        // buildData filled.
        for (CWSPHR001_Keylist Detail : thekeyList) {
            if (Detail.key.equals(theM31.Key)) {
                theFiltered.add(Detail);
            }
        }
        CCommonAPI.DLog(theM31.Key,String.valueOf(theFiltered.size()));


        /////////////////////////////////////////////////////////////////////////////////////////////////

        Bundle bundle = new Bundle();
        Intent myIt = new Intent(CM31I01_HeathDataList.this, CM31I02_DealthDataDetail.class);
        // Both objects go into the Bundle as Serializable extras under "theMaster" and
        // "theDetail".
        bundle.putSerializable("theMaster",theM31);
        bundle.putSerializable("theDetail",theFiltered);
        myIt.putExtras(bundle);
        startActivity(myIt);

    }

    /**
     * Fetches member data on a worker thread. On success it moves on to the consent check; an
     * error text is shown in a dialog and the flow stops.
     */
    private void getWSH13()
    {
        // A new service object per call, so strErrMsg reflects only this lookup.
        myWSH13 = new CWSH13_MemberData();
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //======================================================================
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                //======================================================================
                if (myWSH13.strErrMsg.equals("")) {
                    // Birthday is read from the returned member data; the consent check that
                    // follows sends it along.
                    CCommonAPI.DLog("Member", myMemberData.Birthday);
                    doWS595_CheckConsent();
                } else {
                    CCommonAPI.showMessageDlg(CM31I01_HeathDataList.this, "", myWSH13.strErrMsg);
                }
            }
        };

        new Thread() {
            public void run() {
                // myMemberData is assigned on the worker; the main-thread handler reads it only
                // after the message below arrives.
                myMemberData = myWSH13.getWSH13("PHR",
                        "zh-TW",
                        M11_GlobalVar.getInstance().memberInfo.IdentifyNumber, "",
                        CM999I01_MainMenu.theHealthMgrToken);

                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Checks consent with the member's identity number and birthday. Only an empty error text from
     * the service leads on to the upload.
     */
    private void doWS595_CheckConsent()
    {
        final boolean[] isOK = {false};

        // A new dialog replaces the one dismissed by the member-lookup handler just before this
        // call.
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                //======================================================================
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                    loadingDialog = null;
                //======================================================================
                if ((CWS959_CheckConsent.strErrMsg.equals("")))
                    //==================================================================
                    uploadData();

                else
                    CCommonAPI.showMessageDlg(CM31I01_HeathDataList.this, "", CWS959_CheckConsent.strErrMsg);
            }
        };

        new Thread() {
            public void run() {
                //=======================================================================
                String strHospitalID = CM999I01_MainMenu.theHospitalNow.hospital_id;
                // Besides the hospital id, identity number and birthday from the lookup, the call
                // passes a fixed "2" and a fixed code string.
                isOK[0] = CWS959_CheckConsent.doCheckConsent(strHospitalID,
                        myMemberData.IdentifyNumber, "2",
                        myMemberData.Birthday,
                        "MR20-309");

                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        }.start();

    }
}
