/*
 * Holds a create-job reply: result flag, messages, string code, job ID and document ID.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass;

public class CReturnCreateJobFormOld {
    public boolean result;
    public String message="";
    public String desc="";
    public String code="0";
    public String jobid="";
    public String docid="";//本次applyID已產生的docid
}
