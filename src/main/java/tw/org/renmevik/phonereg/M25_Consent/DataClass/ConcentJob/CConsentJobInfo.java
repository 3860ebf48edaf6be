/*
 * Serializable holder of one consent job's descriptive fields, all kept as strings.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob;

import java.io.Serializable;

public class CConsentJobInfo implements Serializable{
    public String JOB_ID;
    public String TEMP_ID;
    public String TEMP_NAME;
    public String JOB_DOC_ID;
    public String JOB_DESC;
    public String JOB_STATUS;
    public String CREATE_TIME;
    public String JOB_ATTR7;


    /**
     * Every field starts as an empty string rather than null, and stays so until it is reassigned.
     */
    public CConsentJobInfo(){
        this.JOB_ID = "";
        this.TEMP_ID = "";
        this.TEMP_NAME = "";
        this.JOB_DOC_ID = "";
        this.JOB_DESC = "";
        this.JOB_STATUS = "";
        this.CREATE_TIME = "";
        this.JOB_ATTR7 = "";
    }

}
