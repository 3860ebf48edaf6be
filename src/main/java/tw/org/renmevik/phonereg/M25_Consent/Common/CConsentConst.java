/*
 * Holds the base URL of the consent web API as a constant.
 */
package tw.org.renmevik.phonereg.M25_Consent.Common;

public class CConsentConst {

    public static final String strConsentWebURL = "https://consent-api.example/api/public/";
}
