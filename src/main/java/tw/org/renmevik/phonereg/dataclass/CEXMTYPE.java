package tw.org.renmevik.phonereg.dataclass;

/**
 * One health-exam type from WH02: its code and its name.
 */
public class CEXMTYPE {

    public String EXMTYPE; // 體檢號型
    public String CDESC;   // 體檢名稱
}
