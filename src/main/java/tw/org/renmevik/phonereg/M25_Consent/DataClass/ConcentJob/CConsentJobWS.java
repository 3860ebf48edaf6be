/*
 * Serializable web-service reply that carries a result flag, three message texts, a list of
 * consent jobs and two counts.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob;

import java.io.Serializable;
import java.util.ArrayList;

public class CConsentJobWS  implements Serializable {
    public boolean result;
    public String message;
    public String desc;
    public String code;

    /**
     * The constructor leaves this list null, so it stays null until it is assigned.
     */
    public ArrayList<CConsentJob> jobs;

    public int return_count;
    public int no_limit_count;

    public CConsentJobWS(){
        this.result = false;
        this.message = "";
        this.desc = "";
        this.code = "";
        this.return_count = 0;
        this.no_limit_count = 0;

    }


}
