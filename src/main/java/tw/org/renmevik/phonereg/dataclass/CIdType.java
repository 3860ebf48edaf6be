package tw.org.renmevik.phonereg.dataclass;

/**
 * Pairs a label with its code; both stay null until assigned.
 */
public class CIdType {


    public String displayStr, value;
    //    displayStr：顯示字串
//    value ：識別碼
}
