package tw.org.renmevik.phonereg.M16.M16_Model;

/**
 * Names the upload tool shares: the extras of the MyUpload service's start intents, the folder under the app's files
 * where taken photos wait, and the states of an UploadFile row (flag).
 */
public class SharedData {
    /** Extra: the path of the photo to upload. */
    public static final String FilePath = "FilePath";
    /** Extra: an action for the service instead of a photo ("Pre.File.Upload.Again" / "Ready.File.Upload.Again"). */
    public static final String MyAction = "MyAction";
    /** Folder under getFilesDir() holding the photos taken with the camera until they are uploaded. */
    public static final String UploadFiles = "UploadFiles";

    /** The row waits: not queued (a failed upload, or a photo not yet handed to the service). */
    public static final int Flag_Thread_Normal = 0;
    /** The row is queued in the service's pool. */
    public static final int Flag_Thread_Pool = 1;
    /** The row's upload is running. */
    public static final int Flag_Thread_Active = 2;
}
