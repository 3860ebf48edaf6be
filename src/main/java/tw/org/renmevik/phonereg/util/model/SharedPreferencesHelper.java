/*
 * Wraps one named, private SharedPreferences file with typed getters and setters for app flags,
 * notification counters, push and upload values, and per-rotation camera orientation numbers. Each
 * setter writes through the single Editor made in the constructor and commits at once. Each getter
 * falls back to a fixed default when its key is absent. getInstance builds a fresh helper on every
 * call, so two helpers for the same name read the same stored data through different editors.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class SharedPreferencesHelper {

    private SharedPreferences sp;
    /**
     * One Editor is reused for all writes; every setter commits right after its puts, so no change
     * is left pending between calls.
     */
    private SharedPreferences.Editor edit;

    private final String isFirstUse = "IsFirst";

    /**
     * Overwritten by each getInstance call, so it holds the most recent helper rather than one
     * shared instance.
     */
    private static SharedPreferencesHelper spHelper;

    private static final String KEY_START_ACTIVITY = "KEY_START_ACTIVITY";

    public static final String SP_UploadAccount = "SP_UploadAccount";
    public static final String UploadAccount = "UploadAccount";
    public static final String UploadPass = "UploadPass";
    public static final String SP_CAMERA_ORIENTATION = "SP_CAMERA_ORIENTATION";

    public static final String CAMERA_SCREEN_ORIENTATION_0 = "CAMERA_SCREEN_ORIENTATION_0";
    public static final String CAMERA_SCREEN_ORIENTATION_90 = "CAMERA_SCREEN_ORIENTATION_90";
    public static final String CAMERA_SCREEN_ORIENTATION_180 = "CAMERA_SCREEN_ORIENTATION_180";
    public static final String CAMERA_SCREEN_ORIENTATION_270 = "CAMERA_SCREEN_ORIENTATION_270";


    public static final int FLAG_START_ACTIVITY_DEFAULT = 0;
    public static final int FLAG_START_ACTIVITY_OLD = 1;
    public static final String MY_APP = "App";

    private static String UserPushInfo = "userPushInfo";
    private static final String Push_Account = "Push_Account";
    private static final String Device_Token = "Device_Token";

    private static final String KEY_CalendarSetting = "CalendarSetting";

    private SharedPreferencesHelper(Context context, String SP_Name){
        sp = context.getSharedPreferences(SP_Name, Context.MODE_PRIVATE);
        edit = sp.edit();
    }

    /**
     * Always constructs a new helper for SP_Name and stores it in spHelper; an earlier instance is
     * never returned.
     */
    public static SharedPreferencesHelper getInstance(Context context, String SP_Name){
        CCommonAPI.DLog("SharedPreferencesHelper", "Start Shared SharedPreferencesHelper[" + SP_Name + "]");
        spHelper = new SharedPreferencesHelper(context, SP_Name);
        return spHelper;
    }

    public void setNotFirstUse(){
        edit.putBoolean(isFirstUse, false);
        edit.commit();
    }

    /**
     * Returns commit's result, which is true when the write reached storage.
     */
    public Boolean setStartActivity(int flag){
        edit.putInt(KEY_START_ACTIVITY, flag);
        return edit.commit();
    }

    /**
     * Returns CM999I01_MainMenu.class without reading the flag stored by setStartActivity.
     */
    public Class getStartActivity(){
        return CM999I01_MainMenu.class;
    }

    public void setNotifyDialogFlag(boolean flag){
        edit.putBoolean("notifyDialogExist", flag);
        edit.commit();
    }

    public boolean getNotifyDialogFlag(){
        return sp.getBoolean("notifyDialogExist", false);
    }

    public void setCalendarSetting(boolean flag){
        edit.putBoolean(KEY_CalendarSetting, flag);
        edit.commit();;
    }

    public boolean getCalendarSetting(){
        return sp.getBoolean(KEY_CalendarSetting, false);
    }

    public void setNotifyPID(String pid){
        edit.putString("NotifyPID", pid);
        edit.commit();
    }

    public String getNotifyPID(){
        return sp.getString("NotifyPID", "");
    }

    /**
     * Defaults to true, so it reads true until setNotFirstUse has stored false.
     */
    public boolean getIsFirstUse(){
        return sp.getBoolean(isFirstUse, true);
    }

    /**
     * The account string itself is the key, so each account keeps its own flag in this file and an
     * unknown account reads false.
     */
    public void setDBEncrypt(String Account){
        edit.putBoolean(Account, true);
        edit.commit();
    }

    public boolean getDBEncrypt(String Account){
        return sp.getBoolean(Account, false);
    }

    /**
     * Stores deviceID under the "deviceID" key that setDeviceID also writes; commit's result is
     * not checked, so true only means nothing threw.
     */
    public Boolean setUserPushInfo(String PushAccount, String PushPass, String tokenFirebase, String deviceID) {
        try {
            edit.putString("deviceID", deviceID);
            edit.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns every entry in this preference file, whatever setter wrote it.
     */
    public Map<String, ?> getUserPushInfo() {
        return sp.getAll();
    }

    public Boolean setDeviceID(String DeviceID) {
        try {

            edit.putString("deviceID", DeviceID);
            edit.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Adds count to the stored total instead of replacing it: a stored 3 plus a count of 2 stores
     * 5, a missing key counts as 0, and a negative count lowers the total.
     */
    public void setNotifyCount(String type, int count){
        int OrgCount = getNotifyCount(type);
        count += OrgCount;
        edit.putInt(type, count);
        edit.commit();
    }

    /**
     * Resets the counter for type to 0, so the next setNotifyCount starts from zero.
     */
    public void setNotifyCountInit(String type){
        edit.putInt(type, 0);
        edit.commit();;
    }

    public int getNotifyCount(String type){
        return sp.getInt(type, 0);
    }

    public void setAgreePush(){
        edit.putBoolean("agree", true);
        edit.commit();
    }

    public boolean getAgreePush(){
        return sp.getBoolean("agree", false);
    }

    public void setPushTip(){
        edit.putBoolean("PushTip", true);
        edit.commit();
    }

    public boolean getPushTip(){
        return sp.getBoolean("PushTip", false);
    }

    /**
     * getGroupNotification falls back to Flag_GroupNotification_NotSet (0) when no value has been
     * stored.
     */
    private final String GroupNotification = "GroupNotification";
    public static final int Flag_GroupNotification_NotSet = 0;
    public static final int Flag_GroupNotification_Set = 1;
    public static final int Flag_GroupNotification_Disable = 2;
    public static final int Flag_GroupNotification_Failed = 3;

    public void setGroupNotification(int flag){
        edit.putInt(GroupNotification, flag);
        edit.commit();
    }

    public int getGroupNotification(){
        CCommonAPI.DLog( "tag" , "getGroupNotification "+ String.valueOf(sp.getInt(GroupNotification, Flag_GroupNotification_NotSet)));
        return sp.getInt(GroupNotification, Flag_GroupNotification_NotSet);
    }

    public boolean setUploadAccount(String uploadAccount) {
        edit.putString(UploadAccount, uploadAccount);
        return edit.commit();
    }

    public String getUploadAccount() {
        return sp.getString(UploadAccount,"");
    }

    /**
     * screenOrientation picks the key, and only 0, 90, 180 and 270 store exifOrientation. Any
     * other value writes 0 under the 270 key, e.g. 45 stores 0 there. These keys are shared with
     * setCameraOrientation, so for each rotation the last value written is what both getters read.
     */
    public boolean setEXIFOrientation(int screenOrientation,int exifOrientation){
        switch (screenOrientation){
            case 0:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_0 , exifOrientation);
                break;
            case 90:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_90 , exifOrientation);
                break;
            case 180:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_180 , exifOrientation);
                break;
            case 270:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_270 , exifOrientation);
                break;
            default:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_270 , 0);
        }
        CCommonAPI.DLog("setEXIFOrientation", "CAMERA_SCREEN_ORIENTATION:"+String.valueOf(screenOrientation)+"\nCAMERA_EXIF_ORIENTATION:"+String.valueOf(exifOrientation));
        return edit.commit();
    }

    /**
     * Returns the value stored for that rotation, 0 if none is stored, or -1 when
     * screenOrientation is not 0, 90, 180 or 270.
     */
    public int getEXIFOrientation(int screenOrientation){
        int exifOrientation = -1;
        switch (screenOrientation){
            case 0:
                exifOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_0, 0);
                break;
            case 90:
                exifOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_90, 0);
                break;
            case 180:
                exifOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_180, 0);
                break;
            case 270:
                exifOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_270, 0);
                break;
            default:

        }
        CCommonAPI.DLog("getEXIFOrientation", "CAMERA_SCREEN_ORIENTATION:"+String.valueOf(screenOrientation)+"\nCAMERA_EXIF_ORIENTATION:"+String.valueOf(exifOrientation));
        return exifOrientation;
    }

    /**
     * Writes the same four keys as setEXIFOrientation; an unknown screenOrientation writes
     * nothing, but commit still runs and its result is returned.
     */
    public boolean setCameraOrientation(int screenOrientation,int pictureOrientation) {
        switch (screenOrientation){
            case 0:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_0 , pictureOrientation);
                break;
            case 90:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_90 , pictureOrientation);
                break;
            case 180:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_180 , pictureOrientation);
                break;
            case 270:
                edit.putInt(CAMERA_SCREEN_ORIENTATION_270 , pictureOrientation);
                break;
            default:
        }
        CCommonAPI.DLog("setCameraOrientation","CAMERA_SCREEN_ORIENTATION:"+String.valueOf(screenOrientation)+"\nCAMERA_PICTURE_ORIENTATION:"+String.valueOf(pictureOrientation));
        return edit.commit();
    }

    /**
     * Reads the shared rotation keys but defaults to -1, so an unset rotation gives -1 here and 0
     * from getEXIFOrientation.
     */
    public int getCameraOrientation(int screenOrientation) {
        int pictureOrientation=-1;
        switch (screenOrientation){
            case 0:
                pictureOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_0, -1);
                break;
            case 90:
                pictureOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_90, -1);
                break;
            case 180:
                pictureOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_180, -1);
                break;
            case 270:
                pictureOrientation = sp.getInt(CAMERA_SCREEN_ORIENTATION_270, -1);
                break;
            default:

        }
        CCommonAPI.DLog("getCameraOrientation","CAMERA_SCREEN_ORIENTATION:"+String.valueOf(screenOrientation)+"\nCAMERA_PICTURE_ORIENTATION:"+String.valueOf(pictureOrientation));
        return pictureOrientation;
    }

    public void setDeviceToken(String deviceToken){
        edit.putString(Device_Token, deviceToken);
        edit.commit();
    }

    public String getDeviceToken(){
        return sp.getString(Device_Token, "");
    }
}
