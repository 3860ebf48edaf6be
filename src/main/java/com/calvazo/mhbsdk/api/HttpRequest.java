/*
 * Sends GET, form POST and multipart POST requests through a Volley queue shared by all instances,
 * and reports each outcome to one callback per instance. The queue is created on the first
 * request, from that call's context, and every instance reuses it afterwards. Each request turns
 * off Volley caching and uses the same retry policy. Every success and every error is delivered
 * with code 0, so only which callback method runs tells the outcomes apart.
 */
package com.calvazo.mhbsdk.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    /**
     * Static and created lazily, from the context passed to whichever request runs first.
     */
    private static RequestQueue mQueue;

    /**
     * When null, results are dropped, because each listener checks it before calling.
     */
    private Callback mCallback;
    public interface Callback {
        void onRequestResult(int code, String resultContext);
        void onConnectionError(int code, String resultContext);
    }

    /**
     * Overwrites the shared queue unconditionally, so every caller checks mQueue for null first.
     */
    private static RequestQueue getClient(Context _context) {
        mQueue = Volley.newRequestQueue(_context);
        return mQueue;
    }

    public HttpRequest setCallback(Callback _listener){
        mCallback = _listener;
        return this;
    }

    /**
     * 執行HTTP POST
     * @param _context
     * @param url
     */
    public void httpPost(Context _context, String url , final Map<String, String> inputValue) {

        if (mQueue == null) {
            getClient(_context);
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mCallback!=null) mCallback.onRequestResult(0, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mCallback!=null) mCallback.onConnectionError(0, error.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body; the map is returned exactly as
                // the caller passed it.
                return inputValue;
            }
        };

        postRequest.setShouldCache(false);

        // 3000 ms timeout, one retry and backoff multiplier 1.0; Volley adds timeout × multiplier
        // after a failure, so the retry waits up to 6000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                1,
                1.0f));

        mQueue.add(postRequest);
    }

    /**
     * 執行HTTP POST
     * @param _context
     * @param url
     */
    public void httpFilePost(Context _context, String url, final Map<String, String> inputValue, final HashMap<String, File> files) {

        if (mQueue == null) {
            getClient(_context);
        }

        // Every file is read before the request is built; the first unreadable one reports an
        // error, and nothing is queued.
        final Map<String, byte[]> fileBytes = new HashMap<>();
        for (String key : files.keySet()) {
            byte[] bytes = readBytesFromFile(files.get(key));
            if (bytes == null) {
                if(mCallback!=null) mCallback.onConnectionError(0, "Cannot read file: " + files.get(key).getName());
                return;
            }
            fileBytes.put(key, bytes);
        }

        VolleyMultipartRequest postRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The raw body bytes are decoded with the platform default charset.
                        String data = new String(response.data);
                        if(mCallback!=null) mCallback.onRequestResult(0, data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mCallback!=null) mCallback.onConnectionError(0, error.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return inputValue;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // file or images data
                for(String key : files.keySet()) {
                    // Each part gets the file's name, the bytes read earlier and the type string
                    // image/jpeg, whatever the file holds.
                    params.put(key, new VolleyMultipartRequest.DataPart(files.get(key).getName(), fileBytes.get(key), "image/jpeg"));
                }

                return params;
            }
        };

        postRequest.setShouldCache(false);

        postRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                1,
                1.0f));

        mQueue.add(postRequest);
    }

    private static byte[] readBytesFromFile(File f) {

        byte[] bytesArray = null;
        FileInputStream fis = null;

        try {

            // The buffer is sized from length() cast to int. If the file cannot be opened or
            // fully read, null is returned.
            bytesArray = new byte[(int) f.length()];

            // A missing file reports length 0 and then fails to open here, so it yields null
            // rather than an empty array.
            fis = new FileInputStream(f);
            new DataInputStream(fis).readFully(bytesArray); //read file into bytes[]
        } catch (IOException e) {
            e.printStackTrace();
            bytesArray = null;
        } finally {
            if (fis != null) {
                try {
                    // A failure to close is only printed and does not discard bytes already read.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
       return bytesArray;
    }

    /**
     * 執行HTTP GET
     * @param _context
     * @param url
     */
    public void httpGet(Context _context, String url) {

        if (mQueue == null) {
            getClient(_context);
        }
        // This StringRequest constructor issues a GET; the URL already contains any substitutions
        // made by ApiRequest.
        StringRequest postRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mCallback!=null) mCallback.onRequestResult(0, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mCallback!=null) mCallback.onConnectionError(0, error.getMessage());
                    }
                }
        );

        postRequest.setShouldCache(false);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                1,
                1.0f));

        mQueue.add(postRequest);

    }
}
