package tw.org.renmevik.phonereg.M11.dataclass;

/**
 * All fields are raw strings; no date here is parsed or checked.
 */
public class CCancerScreening {
    public String ExamOrg;//癌症篩檢大分類
    public String ExamNm;//癌症篩檢項目
    public String ExamDat;//檢查日期(民國)
    public String BrnDat;//出生日期(民國)
    public String NxtExamDat;//下次檢查日
}
