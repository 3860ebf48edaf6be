package tw.org.renmevik.phonereg.dataclass;

/**
 * The first row of WS32: the moved registration's patient number, name, sequence number, time and
 * place.
 */
public class CWS32 {
    public String patNumber, PtCName, SQNO, TM, SITE;
}
