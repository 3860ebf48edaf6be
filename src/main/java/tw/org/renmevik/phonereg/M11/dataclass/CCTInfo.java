/*
 * Holds one exam record's name, source hospital code, date and dose.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

public class CCTInfo {
    public String ExamNm;
    public String DtSourLoc;//檢查醫院代碼
    public String ExamDat;
    public String RdDose;
}
