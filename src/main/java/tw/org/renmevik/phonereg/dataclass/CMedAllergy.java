package tw.org.renmevik.phonereg.dataclass;

/**
 * One allergy entry; IpDate is kept as text and not parsed here.
 */
public class CMedAllergy {

    /**
     過敏史訊息MEDALLERGY


     DtSourLoc 來源
     DrugNm 藥品名稱
     Memo    反應
     IpDate  過敏時間
     Sourid  來源id
     */


    public String DtSourLoc,DrugNm,Memo,IpDate ,Sourid;
}
