/*
 * Screen that downloads health-record packages by ticket and imports them into a local SQLCipher
 * database. Each resume reads every shared-preference key starting with "File_Ticket_" and fetches
 * that ticket through the MHB SDK. It saves the result as a zip in the cache directory, extracts
 * its JSON entries with a password derived from the API key and the returned file key, and hands
 * the JSON to per-section parsers. All callbacks share the counters iFiles, iFileOK and iFileErr;
 * when their totals meet and bGoNext is set, the user list screen opens. One button starts the
 * SDK's own process, and the other asks to move to the next screen.
 */
package tw.org.renmevik.phonereg.M100;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvazo.mhbsdk.MHB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R02;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R03;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R04;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R05;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R06;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R07;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R08;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R09;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R10;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R11;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.M100.HMBCommon.CDatabase;
import tw.org.renmevik.phonereg.M100.HMBCommon.CHMBBase;
import tw.org.renmevik.phonereg.R;

@SuppressWarnings({"SameParameterValue", "FieldCanBeLocal", "Convert2Diamond", "ConstantConditions",
        "unused", "SingleStatementInBlock"})
public class CM100I01_Main extends CHMBBase implements View.OnClickListener {

    // Set in onCreate; it is static, so each new instance overwrites the value held by the class.
    public static Context mContext;
    // Handle returned by CDatabase.getDB in initDB; like mContext it is static and is replaced
    // each time the activity is created.
    public static SQLiteDatabase mSQLite;

    // True only after the data button is pressed; while it is false, finished downloads only
    // update the counters and no screen is opened.
    private boolean bGoNext;
    // Number of tickets found by the current getFiles run; a run is finished when iFileOK plus
    // iFileErr equals it.
    private int iFiles ;
    private int iFileOK;
    private int iFileErr;

    // Maps SDK error codes to user messages for getHMBErrMSg; codes are matched as exact strings,
    // so "092" and "92" differ.
    private String[][] aMHBErrors = {{"101", "檔案數超過限制\n本地端之檔案數已達上限，請搬走檔案"},
                                        {"102", "Api_Key錯誤"},
                                        {"103", "版本逾期"},
                                        {"201", "儲存空間不足"},
                                        {"202", "詢問間隔須多於60秒"},
                                        {"203", "此File_Ticket已取檔完成，不可多次取檔"},
                                        {"204", "檔案尚未產製完成\n檔案產製中，請稍後再試"},
                                        {"205", "取檔時File_Ticket不存在"},
                                        {"206", "取檔時File_Ticket驗證失敗"},
                                        {"092", "SDK （Android版）不可於minSdkVersion23以下之環境執行"},
                                        {"093", "Library不提供被Root裝置使用"},
                                        {"094", "Library(dexguard-runtime.aar)尚未匯入"},
                                        {"095", "發生系統資料處理異常，請洽健保署聯絡窗口"},
                                        {"096", "不支援模擬器開發使用"},
                                        {"097", "發生不可預期之錯誤，請洽健保署聯絡窗口"},
                                        {"098", "無網路可使用，請確認是否開啟"},
                                        {"099", "系統忙碌中，請稍後再試"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmb_a_m100i01_main);
        mContext = getApplicationContext();
        // The database is opened before the UI so it is ready by the time a button can start an
        // import.
        initDB();
        initUI();
        initToolBar();
    }

    private void initToolBar() {
        TextView txtTitle;
        txtTitle = (TextView) findViewById(R.id.txt_hmb_title);
        txtTitle.setText("健康存摺");

        Button btnBack = (Button) findViewById(R.id.btn_hmb_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
        // Cleared before getFiles, so a rescan on returning from the next screen does not open it
        // again by itself.
        bGoNext = false;
        getFiles();
    }

    private void initUI() {
        Button btnReg = (Button) findViewById(R.id.btn_m100i01_open_hmb);
        btnReg.setOnClickListener(this);
        Button btnData = (Button) findViewById(R.id.btn_m100i01_data);
        btnData.setOnClickListener(this);
    }

    // Makes sure the directory that holds the database file exists; mkdir creates only the last
    // level, so its parent must already exist.
    private void initDB() {
        String sqlPath = CDatabase.getSQLPath(this); // db name
        String sqlPath2 = getDatabasePath (sqlPath).getParent(); // db path
        File myDir  = new File(sqlPath2);
        Log.d("DB_PATH", sqlPath2);

        if (!myDir.exists()){
            myDir.mkdir();
        }
        mSQLite = CDatabase.getDB();
        CDatabase.initDataBase();
    }

    // Starts the SDK process with the API key from resources. If configure throws, a toast is
    // shown and nothing starts; on failure the SDK's error code becomes a message through
    // getHMBErrMSg, while success is only logged.
    private void doReg() {
        MHB mhb = null;
        try {
            mhb = MHB.configure(this, getResources().getString(R.string.hmb_key));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"Exception", Toast.LENGTH_SHORT).show();
        }
        if (mhb == null) return;

        mhb.startProc(new MHB.StartProcCallback() {
            @Override
            public void onStarProcSuccess() {
                Log.d("onStarProcSuccess", "OK");
            }
            @Override
            public void onStartProcFailure(String errorMsg) {
                showErrMessage("開啟健康存摺失敗", getHMBErrMSg(errorMsg));
            }
        });
    }

    // Resets the counters, then makes two passes over the preferences. The first only counts
    // ticket keys, so iFiles is final before any fetch result compares totals against it; the
    // second starts one fetch per ticket. With no tickets and bGoNext set it opens the next screen
    // at once; with no tickets and bGoNext clear it does nothing.
    private void getFiles() {

        // Logs the class and method name by asking an anonymous class for its enclosing method.
        Log.d("[Start]", new Object() {}.getClass().getName() + "." + new Object() {}
                .getClass().getEnclosingMethod().getName());

        iFiles = 0;
        iFileOK = 0;
        iFileErr = 0;

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Log.d("sharedPreferences", "open OK");

        Map<String,?> allEntries = sharedPreferences.getAll();
        Log.d("allEntries", allEntries.toString());
        for(Map.Entry<String,?> entry : allEntries.entrySet()) {
            if (entry.getKey().startsWith("File_Ticket_")) {
                Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
                iFiles++;
            }
        }

        if (iFiles == 0 && bGoNext) {
            goM100I02();
            return;
        }

        for(Map.Entry<String,?> entry : allEntries.entrySet()){
            if (entry.getKey().startsWith("File_Ticket_")) {
                Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
                // A false return means the SDK could not be configured and no callback will come,
                // so the ticket is counted as failed here with no error code.
                if (!getDownloadFiles(entry.getKey())) {
                    fileFailed(null);
                }
            }
        }

        Log.d("[End]", new Object() {}.getClass().getName() + "." + new Object() {}
                .getClass().getEnclosingMethod().getName());
    }

    // Linear search of aMHBErrors. An unknown code or null gets the default message, because
    // equals on a table entry never matches null. Example: "204" returns the file-not-ready
    // message.
    private String getHMBErrMSg(String code) {
        String sReturn = "未知錯誤\n請恰系統管理員";
        for (int i = 0; i < aMHBErrors.length; i++) {
            if (aMHBErrors[i][0].equals(code)) {
                sReturn = aMHBErrors[i][1];
                break;
            }
        }
        return sReturn;
    }

    // Returns true as soon as the fetch is requested; the outcome arrives later through the
    // callback, which updates the shared counters through processJson, fileFailed or the zip error
    // branch.
    private boolean getDownloadFiles(String sFileTicket) {
        Log.d("[Start]", new Object() {}.getClass().getName() + "." + new Object() {}
                .getClass().getEnclosingMethod().getName());

        final String apiKey = getResources().getString(R.string.hmb_key);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // One-element array so the anonymous callback can replace the name. It starts as the
        // preference value stored under the ticket key, which is used as the JSON file name when
        // the zip holds no .json entry.
        final String[] strFileName = {sharedPreferences.getString(sFileTicket, "")};

        MHB mhb = null;

        try {
            mhb = MHB.configure(this, apiKey);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"Exception", Toast.LENGTH_SHORT).show();
            return false;
        }

        mhb.fetchData(sFileTicket, new MHB.FetchDataCallback() {
            @Override
            public void onFetchDataSuccess(FileInputStream inputStream, String fileKey) {
                // Every fetch writes to the same cache file name, overwriting the previous
                // download.
                File fileOutput = new File(getCacheDir(), "temp.zip");

                OutputStream output = null;
                try {
                    output = new FileOutputStream(fileOutput);
                    try {
                        // Copies in 4 KiB blocks until read returns -1; the finally closes the
                        // output even if a write fails.
                        byte[] buffer = new byte[4 * 1024];

                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Write failures go through the failure path with no code, so they count as an
                    // error and show the default message.
                    onFetchDataFailure(null);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFetchDataFailure(null);
                    return;
                }

                // Zip password derived from the API key and the file key returned with this
                // download.
                String strPW = getFilePass(apiKey, fileKey);

                try {
                    ZipFile zipFile = new ZipFile(getCacheDir().toString() + "/temp.zip");
                    // The password is set only for encrypted archives.
                    if (zipFile.isEncrypted()) {
                        zipFile.setPassword(strPW);
                    }

                    @SuppressWarnings("unchecked") List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

                    //extracting fileType *.json
                    for (int i = 0; i < fileHeaderList.size(); i++) {
                        // Every .json entry is extracted into the cache directory; strFileName
                        // keeps the last one, which is the file read afterwards.
                        FileHeader fileHeader = fileHeaderList.get(i);
                        if (fileHeader.getFileName().endsWith(".json")) {
                            // Entries whose name resolves outside the cache directory after
                            // canonicalization are skipped and not extracted.
                            if (!isInCacheDir(new File(getCacheDir(), fileHeader.getFileName()))) {
                                Log.d("Zip File", "Skip entry outside cache dir");
                                continue;
                            }
                            zipFile.extractFile(fileHeader, getCacheDir().toString());
                            strFileName[0] = fileHeader.getFileName();
                            Log.d("strFileName", strFileName[0]);
                        }
                    }
                } catch (ZipException e) {
                    Log.d("Zip File","Extract Error");
                    e.printStackTrace();
                    // Counted and shown like a file that cannot be processed; nothing is imported.
                    iFileErr++;
                    showErrMessage("處理JSON錯誤", e.getLocalizedMessage());
                    // Unlike fileFailed, this completion check opens the next screen even when no
                    // file succeeded.
                    if (iFiles==(iFileOK + iFileErr) && bGoNext) {
                        goM100I02();
                    }
                    return;
                }

                File fileJSON = new File(getCacheDir(), strFileName[0]);

                FileInputStream inputStreamJSON = null;
                try {
                    // If opening fails, a null stream is passed on; if conversion throws, strJSON
                    // stays empty, and an empty string fails parsing in processJson, so the file
                    // counts as an error.
                    inputStreamJSON = new FileInputStream(fileJSON);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                String strJSON = "";
                try {
                    strJSON = CCommonAPI.convertStreamToString(inputStreamJSON);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                processJson(strJSON);

            }

            @Override
            public void onFetchDataFailure(String errorMsg) {
                fileFailed(errorMsg);
            }
        });
        return true;
    }

    // Counts one failed ticket. If it was the last outstanding one and navigation was requested,
    // the user list opens when at least one file was imported; otherwise the message for this
    // failure's code is shown. Example: two tickets, the first imported and the second failing,
    // gives 2 == 1 + 1 with iFileOK at 1, so the list opens.
    private void fileFailed(String errorMsg) {
        iFileErr++;

        if (iFiles==(iFileOK + iFileErr) && bGoNext)  {
            if (iFileOK>0) {
                goM100I02();
            } else {
                showErrMessage("", getHMBErrMSg(errorMsg));
            }
        }
    }

    // Compares canonical paths, which resolves ".." segments and links. Appending the separator
    // stops a sibling such as a directory named cache2 from matching a cache prefix, and it also
    // excludes the cache directory itself. An IOException counts as outside.
    private boolean isInCacheDir(File file) {
        try {
            String base = getCacheDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // PBKDF2 with HMAC-SHA1, using the API key as password, the file key's ASCII bytes as salt,
    // 1000 iterations and a 256-bit output. The 32 key bytes give 44 Base64 characters;
    // Base64.DEFAULT appends a line break, which trim removes.
    private String getFilePass(String apiKey, String fileKey) {
        byte[] salt = fileKey.getBytes(StandardCharsets.US_ASCII);
        SecretKeyFactory skf = null;
        try {
            skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
        }
        PBEKeySpec passwordSpec = new PBEKeySpec(apiKey.toCharArray(), salt, 1000, 256);
        SecretKey secretKey = null;
        try {
            secretKey = skf.generateSecret(passwordSpec);
        } catch (InvalidKeySpecException e) {
        }
        String string = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
        return string.trim();

    }

    private void processJson(String strJSON) {

        // Logcat cuts off long messages, so text over 4000 characters is logged in 4000-character
        // pieces. Example: a length of 8000 gives chunkCount 2 and three passes, covering
        // [0,4000), [4000,8000) and an empty substring(8000).
        if (strJSON.length() > 4000) {
            Log.d("JSON", "sb.length = " + strJSON.length());
            int chunkCount = strJSON.length() / 4000;
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= strJSON.length()) {
                    Log.d("JSON", "chunk " + i + " of " + chunkCount + ":" + strJSON.substring(4000 * i));
                } else {
                    Log.d("JSON", "chunk " + i + " of " + chunkCount + ":" + strJSON.substring(4000 * i, max));
                }
            }
        } else {
            Log.d("JSON", strJSON);
        }


        try {
            // The top-level "myhealthbank" value is read as a string and parsed again, then
            // "bdata" the same way. A missing key at either level, or a missing "b1.1", throws
            // JSONException and the whole file counts as an error.
            JSONObject jJSON = new JSONObject(strJSON);
            String strMyHealthBank = jJSON.getString("myhealthbank");
            JSONObject jsonObjectMyHealthBank = new JSONObject(strMyHealthBank);
            String strBData = jsonObjectMyHealthBank.getString("bdata");

            JSONObject jsonObjectBData = new JSONObject(strBData);
            // Every section is stored under this id, and CHMB_Users.new_CHMB_Users is called with
            // it before any section.
            String strB11ID = jsonObjectBData.getString("b1.1");
            CHMB_Users.new_CHMB_Users(strB11ID);


            // Sections r1 to r11 are each optional and are handled in this fixed order; a missing
            // one is only logged.
            if (jsonObjectBData.has("r1")) {
                String dataR1 = jsonObjectBData.getString("r1");
                CHMB_R01.procR01Json(dataR1, strB11ID);
                Log.d("r1", dataR1);
            } else {
                Log.d("r1", "no");
            }

            if (jsonObjectBData.has("r2")) {
                String dataR2 = jsonObjectBData.getString("r2");
                CHMB_R02.procR02Json(dataR2, strB11ID);
            } else {
                Log.d("r2", "no r2");
            }

            if (jsonObjectBData.has("r3")) {
                String dataR3 = jsonObjectBData.getString("r3");
                CHMB_R03.procR03Json(dataR3, strB11ID);
            } else {
                Log.d("r3", "no r3");
            }

            if (jsonObjectBData.has("r4")) {
                String dataR4 = jsonObjectBData.getString("r4");
                CHMB_R04.procR04Json(dataR4, strB11ID);
            } else {
                Log.d("r4", "no r4");
            }

            if (jsonObjectBData.has("r5")) {
                String dataR5 = jsonObjectBData.getString("r5");
                CHMB_R05.procR05Json(dataR5, strB11ID);
            } else {
                Log.d("r5", "no r5");
            }


            if (jsonObjectBData.has("r6")) {
                String dataR6 = jsonObjectBData.getString("r6");
                CHMB_R06.procR06Json(dataR6, strB11ID);
            } else {
                Log.d("r6", "no r6");
            }


            if (jsonObjectBData.has("r7")) {
                String dataR7 = jsonObjectBData.getString("r7");
                CHMB_R07.procR07Json(dataR7, strB11ID);
            } else {
                Log.d("r7", "no r7");
            }

            if (jsonObjectBData.has("r8")) {
                String dataR8 = jsonObjectBData.getString("r8");
                CHMB_R08.procR08Json(dataR8, strB11ID);
            } else {
                Log.d("r8", "no r8");
            }

            if (jsonObjectBData.has("r9")) {
                String dataR9 = jsonObjectBData.getString("r9");
                CHMB_R09.procR09Json(dataR9, strB11ID);
            } else {
                Log.d("r9", "no r9");
            }

            if (jsonObjectBData.has("r10")) {
                String dataR10 = jsonObjectBData.getString("r10");
                CHMB_R10.procR10Json(dataR10, strB11ID);
            } else {
                Log.d("r10", "no r10");
            }

            if (jsonObjectBData.has("r11")) {
                String dataR11 = jsonObjectBData.getString("r11");
                CHMB_R11.procR11Json(dataR11, strB11ID);
            } else {
                Log.d("r11", "no r11");
            }


            // The file counts as imported only after every present section has been handed off.
            // Any JSONException raised in this try goes to the catch instead, even if earlier
            // sections were already passed on.
            iFileOK++;
            if (iFiles==(iFileOK + iFileErr) && bGoNext) {
                goM100I02();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            iFileErr++;
            showErrMessage("處理JSON錯誤", e.getLocalizedMessage());
            if (iFiles==(iFileOK + iFileErr) && bGoNext) {
                goM100I02();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The open button starts the SDK process. The data button asks to navigate and rescans
        // only when no run is pending, so the screen opens once every ticket has a result.
        switch(v.getId()) {
            case R.id.btn_m100i01_open_hmb:
                doReg();
                break;
            case R.id.btn_m100i01_data:
                bGoNext = true;
                // A run still in progress finishes with the flag set, so it is not restarted.
                if (iFiles <= (iFileOK + iFileErr)) {
                    getFiles();
                }
                break;
        }
    }

    private void goM100I02() {
        Intent itnM100I02 = new Intent(this, CM100I02_Users.class);
        startActivity(itnM100I02);
    }
}
