// Stand-in for the national health-bank (健康存摺) SDK's facade MHB (not the real SDK, which comes with the
// insurer's sign-in service and can't be had): the calls the app makes, against the stand-in service in
// stubs/server (HealthBankMethods) at healthbank.example.
package com.calvazo.mhbsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * configure gives an MHB for the app's API key. startProc asks the service to start (the key is
 * checked) and opens the SDK's screens: service description, sign-in, what to download, the
 * download statement; the file asked for there is kept as a ticket in the app's preferences
 * (getPackageName()), key "File_Ticket_" + ticket, value the name of the JSON file in it.
 * fetchData downloads a ticket's zip once, drops the ticket and hands the zip and its file key to
 * the app. Error codes are the service's ("098" when it can't be reached). Callbacks run on the
 * main thread.
 */
public class MHB {
    static final String SERVICE = "https://healthbank.example/mhbsdk/";
    static final String TICKET_PREFIX = "File_Ticket_";
    /** Files asked for and not yet downloaded that the device may hold. */
    static final int MAX_FILES = 3;

    /** The service notices of the last start (oType, oMsg), for the service description screen. */
    public static ArrayList<HashMap<String, String>> ihke_9002_response;
    /** The data categories of the last start (code = section name, name), for the category picker. */
    static ArrayList<HashMap<String, String>> categories = new ArrayList<>();
    /** The signed-in session's token, "" when nobody is signed in. */
    static String token = "";

    static Context appContext;
    static String apiKey;

    public interface StartProcCallback {
        void onStarProcSuccess();

        void onStartProcFailure(String errorCode);
    }

    public interface FetchDataCallback {
        void onFetchDataSuccess(FileInputStream inputStream, String fileKey);

        void onFetchDataFailure(String errorCode);
    }

    private final Context context;
    private final String key;

    private MHB(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public static MHB configure(Context context, String apiKey) throws Exception {
        if (context == null || apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalArgumentException("MHB.configure needs a context and the API key");
        }
        appContext = context.getApplicationContext();
        MHB.apiKey = apiKey;
        return new MHB(context, apiKey);
    }

    public void startProc(final StartProcCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code;
                JSONObject answer = null;
                try {
                    answer = call("start", new JSONObject().put("apiKey", key));
                } catch (IOException | JSONException e) {
                    // no answer from the service
                }
                code = answer == null ? "098" : answer.optString("rtnCode");
                if ("0000".equals(code)) {
                    ihke_9002_response = list(answer.optJSONArray("notices"));
                    categories = list(answer.optJSONArray("categories"));
                }
                main(new Runnable() {
                    @Override
                    public void run() {
                        if ("0000".equals(code)) {
                            Intent intent = new Intent(context, ServiceDescriptionActivity.class);
                            if (!(context instanceof android.app.Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                            callback.onStarProcSuccess();
                        } else {
                            callback.onStartProcFailure(code);
                        }
                    }
                });
            }
        }).start();
    }

    public void fetchData(String fileTicket, final FetchDataCallback callback) {
        final String prefKey = fileTicket.startsWith(TICKET_PREFIX) ? fileTicket : TICKET_PREFIX + fileTicket;
        final String ticket = prefKey.substring(TICKET_PREFIX.length());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code;
                File zip = null;
                String fileKey = null;
                try {
                    JSONObject answer = call("fetch", new JSONObject().put("apiKey", key).put("fileTicket", ticket));
                    code = answer.optString("rtnCode");
                    if ("0000".equals(code)) {
                        File dir = new File(appContext.getFilesDir(), "mhbsdk");
                        dir.mkdirs();
                        zip = new File(dir, ticket + ".zip");
                        try (OutputStream out = new FileOutputStream(zip)) {
                            out.write(Base64.decode(answer.getString("file"), Base64.DEFAULT));
                        }
                        fileKey = answer.getString("fileKey");
                        prefs().edit().remove(prefKey).commit();
                    }
                } catch (IOException | JSONException e) {
                    code = "098";
                }
                final String result = code;
                final File file = zip;
                final String theKey = fileKey;
                main(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            try {
                                callback.onFetchDataSuccess(new FileInputStream(file), theKey);
                                return;
                            } catch (IOException e) {
                                callback.onFetchDataFailure("095");
                                return;
                            }
                        }
                        callback.onFetchDataFailure(result);
                    }
                });
            }
        }).start();
    }

    /** False when the device already holds as many files asked for and not downloaded as it may. */
    public static boolean checkFile() {
        int files = 0;
        for (String k : prefs().getAll().keySet()) {
            if (k.startsWith(TICKET_PREFIX)) {
                files++;
            }
        }
        return files < MAX_FILES;
    }

    // ---- for the SDK's screens ---------------------------------------------------------------

    static SharedPreferences prefs() {
        return appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Keeps a file asked for until the app downloads it. */
    static void saveTicket(String ticket, String fileName) {
        prefs().edit().putString(TICKET_PREFIX + ticket, fileName).commit();
    }

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One call to the service (on a background thread): POST the JSON, its JSON answer. */
    static JSONObject call(String what, JSONObject body) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVICE + what).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    static ArrayList<HashMap<String, String>> list(JSONArray array) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String name = k.next();
                map.put(name, o.optString(name));
            }
            list.add(map);
        }
        return list;
    }
}
