/*
 * Wraps HttpRequest so Android callers can make one-shot GET, POST or multipart POST calls through
 * static helpers, with an optional progress dialog. Each helper builds a fresh instance. The
 * constructor makes that instance the inherited HttpRequest callback, and the caller's
 * ApiRequest.Callback is stored separately. A Volley result therefore reaches this object's
 * onRequestResult or onConnectionError first, which closes the dialog and then forwards to the
 * caller. The caller's callback must be set before a request starts, because it is invoked without
 * a null check.
 */
package com.calvazo.mhbsdk.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.utils.CustomLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;

public class ApiRequest extends HttpRequest implements HttpRequest.Callback{



    /**
     * The static helpers use this to choose between startGetConnection and startPostConnection;
     * any other value, such as null, sends nothing and invokes no callback.
     */
    public enum HttpConnectType{
        HTTP_GET,
        HTTP_POST
    }

    /**
     * Text fields for the request; for GET they are applied as substitutions in the URL instead of
     * being sent as fields.
     */
    private HashMap<String, String> parameters;

    /**
     * Multipart file parts keyed by field name; only startFormPostConnection uses them.
     */
    private HashMap<String, File> files;

    private String requestURL;

    private Context context;

    /**
     * The caller's listener; it is distinct from the inherited HttpRequest callback, which points
     * at this object.
     */
    private Callback callback;

    private boolean isDialogShow; //是否需要顯示處理中,目前只有Activity有效

    /**
     * Created and shown by setDialogShow only when context is an Activity; otherwise it stays
     * null, and showDialog and dismissDialog do nothing.
     */
    private ProgressDialog dialogFragment; //預設處理中

    public interface Callback {
        void onRequestResult(int code, String resultContext);
        void onConnectionError(int code, String resultContext);
    }

    /**
     * Shared by all instances and replaced with a new Gson on every helper call.
     */
    private static Gson gson;

    /**
     * Sends the whole map as a single "json" field holding its Gson serialization. If
     * serialization throws, the method returns before any request is made, after closing the
     * dialog and reporting the error through the caller's onConnectionError.
     */
    public static void connectionApiObject(Context context, String requestUrl, HashMap<String, Object> parameter, Callback callback,
                                           HttpConnectType type, HashMap<String,String> dialogMsg){
        ApiRequest ar = new ApiRequest(context);
        // Any non-null dialogMsg turns the dialog on, even an empty map; a missing or empty
        // "title" or "msg" falls back to the Chinese defaults.
        if(dialogMsg!=null) ar.setDialogShow(true, TextUtils.isEmpty(dialogMsg.get("title"))?"處理中" : dialogMsg.get("title"), TextUtils.isEmpty(dialogMsg.get("msg"))?"請稍後...":dialogMsg.get("msg")); //啟動提示框，可用字串參數自訂訊息內容
        ar.setRequestURL(requestUrl);
        HashMap<String, String> newMap = new HashMap<>();
        gson = new Gson();
        try{
            // The whole map becomes one JSON string, so {"id":5} is sent as the single field
            // json={"id":5}.
            newMap.put("json",gson.toJson(parameter));
        }catch (Exception e){
            e.printStackTrace();
            ar.setCallback(callback);
            ar.onConnectionError(0, e.toString());
            return;
        }
        ar.setParameters(newMap);
        ar.setCallback(callback);

        // Either branch only queues the request; the result arrives later through the callbacks.
        if(type==HttpConnectType.HTTP_GET) ar.startGetConnection();
        else if(type==HttpConnectType.HTTP_POST) ar.startPostConnection();
    }

    /**
     * As in connectionApiObject, the string map is sent as one "json" field; only if Gson throws
     * is the original map sent field by field, and no error is reported.
     */
    public static void connectionApi(Context context, String requestUrl, HashMap<String, String> parameter, Callback callback,
                                     HttpConnectType type,HashMap<String,String> dialogMsg){
        ApiRequest ar = new ApiRequest(context);
        if(dialogMsg!=null) ar.setDialogShow(true,TextUtils.isEmpty(dialogMsg.get("title"))?"處理中" : dialogMsg.get("title"),TextUtils.isEmpty(dialogMsg.get("msg"))?"請稍後...":dialogMsg.get("msg")); //啟動提示框，可用字串參數自訂訊息內容
        ar.setRequestURL(requestUrl);
        HashMap<String, String> newMap = new HashMap<>();
        gson = new Gson();
        try{
            newMap.put("json",gson.toJson(parameter));
        }catch (Exception e){
            newMap=parameter;
        }
        ar.setParameters(newMap);
        ar.setCallback(callback);

        if(type==HttpConnectType.HTTP_GET) ar.startGetConnection();
        else if(type==HttpConnectType.HTTP_POST) ar.startPostConnection();
    }

    /**
     * Sends the text fields and files as one multipart POST; fileMap must be non-null because
     * httpFilePost iterates it before sending.
     */
    public static void connectionFileApi(Context context, String requestUrl, HashMap<String, String> parameter, HashMap<String, File> fileMap, Callback callback,
                                         HashMap<String,String> dialogMsg){
        ApiRequest ar = new ApiRequest(context);
        if(dialogMsg!=null) ar.setDialogShow(true,TextUtils.isEmpty(dialogMsg.get("title"))?"處理中" : dialogMsg.get("title"),TextUtils.isEmpty(dialogMsg.get("msg"))?"請稍後...":dialogMsg.get("msg")); //啟動提示框，可用字串參數自訂訊息內容
        ar.setRequestURL(requestUrl);
        ar.setParameters(parameter);
        ar.setCallback(callback);
        ar.setParametersFile(fileMap);
        ar.startFormPostConnection();
    }

    @Override
    public void onRequestResult(int code, String resultContext) {
        dismissDialog();
        callback.onRequestResult(code, resultContext); //自己的CODE
    }

    @Override
    public void onConnectionError(int code, String resultContext) {
        dismissDialog();
        callback.onConnectionError(code, resultContext);
    }

    /**
     * setCallback(this) resolves to the inherited overload, since this class implements
     * HttpRequest.Callback rather than ApiRequest.Callback; the caller's listener still has to be
     * set through the other overload.
     */
    public ApiRequest(Context _context){
        setCallback(this);
        context = _context;
    }

    /**
     * 全部處理完回傳的CallbackListener
     * @param listener
     * @return
     */
    public ApiRequest setCallback(Callback listener){
        callback = listener;
        return this;
    }

    public ApiRequest setRequestURL(String url){
        requestURL = url;
        return this;
    }

    /**
     * 設定要一起送出去的值，文字格式
     * @param _parameters
     * @return
     */
    public ApiRequest setParameters(HashMap<String, String> _parameters){
        parameters = _parameters;
        return this;
    }

    /**
     * 設定要一起送出去的檔案，必須為FILE
     * @param _parameters
     * @return
     */
    public ApiRequest setParametersFile(HashMap<String, File> _parameters){
        files = _parameters;
        return this;
    }

    /**
     * 設定是否需要顯示處理中的Dialog
     * @param _isShow
     * @return
     */
    public ApiRequest setDialogShow(boolean _isShow, String title, String msg){
        isDialogShow = _isShow;
        // ProgressDialog.show displays the dialog at once, so it is visible before any start
        // method runs; the English defaults apply only when empty strings reach this method
        // directly.
        if(context instanceof Activity){
            if(TextUtils.isEmpty(title)) title = "Processing";
            if(TextUtils.isEmpty(msg)) msg = "Please wait...";
            dialogFragment = ProgressDialog.show(context,title,msg,true); //啟動提示框，可用字串參數自訂訊息內容
        }
        return this;

    }

    /**
     * 顯示Dialog
     */
    private void showDialog(){
        // Calls show again on the dialog that setDialogShow already displayed; this is skipped
        // once the Activity is finishing.
        if(dialogFragment!=null && isDialogShow==true){
            if((context instanceof Activity)){
                if(!((Activity) context).isFinishing()){ //確認這個Activity是否還存在
                    //呼叫對話盒
                    dialogFragment.show();
                }
            }
        }
    }

    /**
     * 隱藏Dialog
     */
    private void dismissDialog(){
        // If the Activity is finishing, the dialog is left as it is.
        if(dialogFragment!=null && isDialogShow==true) {

            if((context instanceof Activity)){
                if(!((Activity) context).isFinishing()){ //確認這個Activity是否還存在
                    //關閉對話盒
                    dialogFragment.dismiss();
                }
            }
        }
    }

    /**
     * 開始連線API並且Post
     */
    public void startPostConnection(){
        // Without a URL, the dialog is closed and the caller gets code 0 with a message; nothing
        // is queued.
        if(TextUtils.isEmpty(requestURL)){
            dismissDialog();
            callback.onConnectionError(0 ,"You must set the request url.");
            return;
        }
        CustomLogUtil.i(ApiRequest.class,"POST");
        CustomLogUtil.i(ApiRequest.class,"startPostConnection = " + requestURL);
        CustomLogUtil.i(ApiRequest.class,"parameters = " + parameters);
        showDialog();
        // Volley sends the map as form fields through getParams in httpPost.
        httpPost(context, requestURL, parameters);
    }

    /**
     * 開始連線API並且Get
     */
    public void startGetConnection(){
        if(TextUtils.isEmpty(requestURL)){
            dismissDialog();
            callback.onConnectionError(0 ,"You must set the request url.");
            return;
        }
        CustomLogUtil.i(ApiRequest.class,"GET");
        CustomLogUtil.i(ApiRequest.class,"startPostConnection = " + requestURL);
        CustomLogUtil.i(ApiRequest.class,"parameters = " + parameters);
        showDialog();
        // Parameters are never appended as a query string; they only replace matching text in the
        // URL.
        String urlGet = requestURL;
        // Each key is used as a regex searched in the URL and replaced by its value. The value is
        // inserted literally, so "$" and "\" in it are kept as they are. For example,
        // "…/user/USERID" with {"USERID":"42"} becomes "…/user/42". Map order is undefined, so
        // overlapping keys may be applied in either order.
        if(parameters!=null && parameters.size()>0){
            for(String key : parameters.keySet()){
                urlGet = urlGet.replaceAll(key, Matcher.quoteReplacement(parameters.get(key)));
            }
        }
        CustomLogUtil.i(ApiRequest.class,"replace startPostConnection = " + urlGet);
        httpGet(context, urlGet);
    }

    /**
     * 開始FORM POST API並且Post
     */
    public void startFormPostConnection(){
        // Same guard as the other start methods: the caller gets code 0 and no request is made.
        if(TextUtils.isEmpty(requestURL)){
            dismissDialog();
            callback.onConnectionError(0 ,"You must set the request url.");
            return;
        }
        CustomLogUtil.i(ApiRequest.class,"POST");
        CustomLogUtil.i(ApiRequest.class,"startPostConnection = " + requestURL);
        CustomLogUtil.i(ApiRequest.class,"parameters = " + parameters);
        showDialog();
        // httpFilePost reads the files synchronously; an unreadable file ends the call with
        // onConnectionError before anything is sent.
        httpFilePost(context, requestURL, parameters, files);
    }
}
