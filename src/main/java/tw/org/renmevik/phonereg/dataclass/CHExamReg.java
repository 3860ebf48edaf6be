package tw.org.renmevik.phonereg.dataclass;

/**
 * Status is a text code. Compare it as a string, because "00" and "0000" are different codes.
 */
public class CHExamReg {


    public String PkgNo, PkgNm, ShfID, Exmdat, Tel, PointID, cnm, Addr, Place, Status, message;
//    {
//        PkgNo:套餐代碼,
//        PkgNm:套餐名稱,
//        ShfID:檢查時段代碼,搭配預約時間API使用
//        Exmdat:換證日期, yyyy-mm-dd hh:mm:ss要顯示在綁定套餐頁面
//        Tel: 健檢中心聯絡電話（不一定有此欄位資訊,若dll有回傳連絡資訊就傳）,
//        PointID:顯示目前的進度位置,此欄位由DLL回傳（各廠商為依據自訂）,
//        cnm: 健檢中心聯絡人（不一定有此欄位資訊,若dll有回傳連絡資訊就傳）,
//        Addr: 健檢中心地址 （不一定有此欄位資訊,若dll有回傳連絡資訊就傳）,
//        Place: 健檢中心地址 （不一定有此欄位資訊,若dll有回傳連絡資訊就傳）,
//        Status:00或2222代表無資料或是逾期
//                0000代表目前無健檢資訊在查詢資料庫中
//        1111代表健檢已綁定，可查詢
//        message:若error錯誤訊息,
//    }
}
