/*
 * Central holder of app-wide constants: language codes, preference and log keys, web service
 * method names with their endpoint and namespace strings, intent extra keys, an SQLite table name,
 * a menu enum whose string form is a lowercase key, and an action enum. There is no logic here;
 * other classes read these fields directly.
 */
package tw.org.renmevik.phonereg.common;

public class CConst {
    /**
     * Not final, so any code may reassign it at runtime and every later reader sees the new value;
     * the same holds for mLanguage2 and table_name_upload.
     */
    public static String mLanguage="Zh-TW";//中文
    public static String mLanguage2="zh-TW";//中文
    // USERDATA
    public static final String USER_SETTING = "USERDATA";

    // WS_LOG
    public static final String WSG01 = "WSG01";
    public static final String WSG02 = "WSG02";
    public static final String WSG03 = "WSG03";

    public static final String strVersionChkAppID = "YOUR_APP_ID";
    //Activity Tag
    public static final String TAG_Process="TAG_Process";

    public static final String NAMESPACE_02 = "http://app.hospital.example/";

    public static final String WS02 = "WS02";
    /**
     * The constant name and its value differ here (WS48 holds "WS48_2", and WS73 below holds
     * "WS73A"), so search by the value when tracing which service is called.
     */
    public static final String WS48 = "WS48_2";
    public static final String WS66 = "WS66";
    public static final String WS73 = "WS73A";

    public static final String WS92 = "WS92";
    public static final String urlM22Edu = "";

    public static final String theWSURL = "https://app.hospital.example/APP_service/Main.asmx";
    public static final String NAMESPACE_01 = "http://tempuri.org/";

    public static final String theWSURLOfficial = "https://app.hospital.example/OfficialWebSite_API/OfficialWebSite.asmx";
    public static final String WS76 = "WS76";
    public static final String WS77 = "WS77";
    public static final String WS78 = "WS78";
    public static final String WS79 = "WS79";
    public static final String WS80 = "WS80";
    public static final String WS81 = "WS81";
    public static final String CIDT_COM_ID = "00000000";
    // **INTENT HASH KEY**//
    public static final String Key_Success = "isSuccess";
    public static final String Key_Message = "message";
    public static final String Key_ResultList = "resultList";

    // **APP LOG**//
    public static final String TAG_APP = "MAINAPP";
    //**SQLite**//
    public static final String memberHospitalID = "PHR";
    public static String table_name_upload = "UploadFile";
    // **Menu**//
    public enum Menu {
        MY_FAMIL("my_family"),MOBILE_PAY("mobile_pay");

        private String text;

        Menu(String text) {
            this.text = text;
        }
        @Override
        public String toString() {
            return text;
        }
    }
    //**ACTION**//
    public enum WS51N_Action{
        ADD,MODIFY;
    }
    //**LINK**//
    public static final String hospital_b_url = "https://www1.hospital.example/branch/b";
}
