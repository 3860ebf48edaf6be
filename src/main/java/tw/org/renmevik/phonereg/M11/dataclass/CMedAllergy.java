package tw.org.renmevik.phonereg.M11.dataclass;

/**
 * Holds one allergy entry from WS58, copied unchanged from JSON.
 */
public class CMedAllergy {
    public String IpDate;//過敏日期
    public String DrugNm;//過敏藥物名稱
    public String Memo;//過敏反應
    public String Sourid;//來源
    public String DtSourLoc;//來源醫院
}
