package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * One row of an ER visit's treatment progress (WSER04): the item (e.g. a test) and how far it is.
 */
public class CER04TreatmentProgressList {
    public String Item = "";
    public String Progress = "";
}
