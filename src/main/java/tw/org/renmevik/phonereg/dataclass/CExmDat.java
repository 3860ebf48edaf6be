package tw.org.renmevik.phonereg.dataclass;

/**
 * One open health-exam date from WH03.
 */
public class CExmDat {

    public String EXMDAT;
}
