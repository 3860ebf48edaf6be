package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * Reply of WSER01 (ER information of a hospital), read by Gson.
 */
public class CWSER01Return {
    public String isSuccess;
    public String Message = "";
}
