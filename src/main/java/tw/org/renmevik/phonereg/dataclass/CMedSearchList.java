package tw.org.renmevik.phonereg.dataclass;

/**
 * DgNo and Days are Strings here even though the table lists Int.
 */
public class CMedSearchList {


    /**
     MedSearch.List
     JSON欄位/參數名稱/說明/檔案格式(長度)/範例值
     DgNo│數量│Int│藥品明細
     DrugNm│藥品名稱│String│藥品明細
     Dose│單次服用量│String│藥品明細
     IpDate│用藥日期│String│藥品明細
     DtSourLoc│來源地點│String│藥品明細
     Sourid│來源ID│String│藥品明細
     */
    public String DgNo, DrugNm,Dose ,IpDate,DtSourLoc, Sourid ,Days ;
}
