package tw.org.renmevik.phonereg.M11.dataclass;

/**
 * One entry of the WS59G result, filled from same-named JSON keys.
 */
public class CMedSearchList {
    public String IpDate;//開始時間
    public String DgNo;//醫令類別
    public String DrugNm;//藥品名稱
    public String Days;//天數
    public String Dose;//劑量
    public String Sourid;//來源院區
    public String DtSourLoc;//分院填寫Sourid
}
