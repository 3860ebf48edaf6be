package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import java.io.Serializable;

/**
 * One intake/output record for a date and time. Values are text, and a blank value means the item
 * was not entered. Serializable, so it can travel in an Intent extra.
 */
public class CIngestDischarge implements Serializable {

    public String dat = "";
    public String tm = "";

    public String in_milk = "";
    public String in_food = "";
    public String in_water = "";
    public String out_urine = "";
    public String out_stool = "";
    public String out_uristool = "";
    public String out_vomit = "";
    public String out_other = "";

    public String in_drugwater = "";
    public String out_urineLoss = "";
    public String out_stoolLoss = "";

}
