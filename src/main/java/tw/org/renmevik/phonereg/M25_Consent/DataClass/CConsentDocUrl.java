package tw.org.renmevik.phonereg.M25_Consent.DataClass;

/**
 * Carries a consent document URL result with its message, description and code.
 */
public class CConsentDocUrl {

    public boolean result;
    public String message = "";
    public String desc = "";
    public int code = 0;
    public String url = "";
}
