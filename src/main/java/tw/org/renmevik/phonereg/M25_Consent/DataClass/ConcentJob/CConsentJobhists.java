/*
 * Serializable record of one signing step in a consent job's history, with every field held as a
 * string.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob;

import java.io.Serializable;

public class CConsentJobhists  implements Serializable {

    public String SIGN_SEQ;
    public String SIGNER_ID;
    public String SIGNER_NAME;
    public String SIGNBLOCK_ID;
    public String SIGN_OPTION;
    public String SIGN_STATUS;
    public String UPDATE_TIME;

    /**
     * Each field begins as an empty string, never null, until it is reassigned.
     */
    public CConsentJobhists(){
        this.SIGN_SEQ = "";
        this.SIGNER_ID = "";
        this.SIGNER_NAME = "";
        this.SIGNBLOCK_ID = "";
        this.SIGN_OPTION = "";
        this.SIGN_STATUS = "";
        this.UPDATE_TIME = "";
    }
}
