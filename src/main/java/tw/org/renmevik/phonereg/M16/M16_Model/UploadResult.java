package tw.org.renmevik.phonereg.M16.M16_Model;

/**
 * The outcome of one photo upload (WS75), or a photo left over from an earlier one.
 */
public class UploadResult {
    public String hospitalID = "";
    /** The patient's chart number. */
    public String ptchtno = "";
    /** The staff member's id from the login (WSEP01). */
    public String useridno = "";
    public String filePath = "";
    /** The server's message when the upload failed. */
    public String msg = "";
    /** 0 a photo taken with the camera (deleted once uploaded), 1 a photo from the album (kept). */
    public int flag;
    public boolean isOK;
}
