/*
 * Holder for a surgery's current progress and its scheduling contact.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CGetOprPtdynamic {

    /**
     手術動態查詢
     Ptflow│目前病人手術進度
     Cnm│排程連絡人員
     */

    public String Ptflow, Cnm;
}
