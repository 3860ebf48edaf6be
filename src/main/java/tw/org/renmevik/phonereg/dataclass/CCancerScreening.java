package tw.org.renmevik.phonereg.dataclass;

/**
 * One screening entry; all dates are kept as unparsed strings.
 */
public class CCancerScreening {

    //癌症篩檢訊息 (支援序列)
    // JSON欄位/參數名稱/說明/檔案格式(長度)/備註
    //ExamOrg、機構代碼、String
    //ExamNm、檢查項日、String
    //ExamDat、檢查日期、String
    //NxtExamDat、推薦下次檢查日期、String
    //BrnDat、完成年月、String

    public String  ExamOrg, ExamNm, ExamDat, NxtExamDat, BrnDat;
}
