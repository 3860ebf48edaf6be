package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * Reply of WSER02 (an ER patient's TOCC record), read by Gson.
 */
public class CWSER02Response {
    public String isSuccess;
    public String Message = "";
}
