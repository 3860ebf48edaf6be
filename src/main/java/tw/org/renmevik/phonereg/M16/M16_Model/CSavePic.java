package tw.org.renmevik.phonereg.M16.M16_Model;

/**
 * A taken photo saved for upload: its path, or the error that kept it from being saved ("" when saved).
 */
public class CSavePic {
    private final String path;
    private final String errMsg;

    public CSavePic(String path, String errMsg) {
        this.path = path;
        this.errMsg = errMsg;
    }

    public String getPath() {
        return path;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
