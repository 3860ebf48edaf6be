/*
 * Serializable holder for an access token and its expiry; tokenAppendPrefit prepends "Bearer ", so
 * "abc" becomes "Bearer abc".
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

import java.io.Serializable;

public class CToken implements Serializable {
    private final static String TokenPrefit = "Bearer ";

    public String Access;
    public String AccessExpires;
    public CToken() {
        Access ="";
        AccessExpires ="";
    }
    public static String tokenAppendPrefit(String token){
        return TokenPrefit+token;
    }


}
