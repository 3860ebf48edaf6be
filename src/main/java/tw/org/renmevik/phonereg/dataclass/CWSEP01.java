package tw.org.renmevik.phonereg.dataclass;

/**
 * The upload tool's sign-in answer (WSEP01 resultList[0]): the staff member's id.
 */
public class CWSEP01 {
    public String useridno = "";
}
