package tw.org.renmevik.phonereg.dataclass;

/**
 * One imaging exam entry; every field, the date included, is a String.
 */
public class CCTInfo {


    /**
     "ExamDat" //檢查日期
     "ExamNm" //檢查名稱
     "DtSourLoc" //主檔來源
     "RdDose" //顯影劑

     */

    public String ExamDat, ExamNm,DtSourLoc ,RdDose;
}
