package tw.org.renmevik.phonereg.dataclass;

import java.io.Serializable;

/**
 * Serializable, so every field must stay serializable; all of them are currently Strings.
 */
public class CFirstRegister implements Serializable{


    public String ESTIDATETIME,deptID,deptName,UserName,IDNO,patNumber,regCode,regNumber,isSuccess,memo,errorMessage;
//    本院項目│值
//    ESTIDATETIME│看診時間 (y-m-d h:mm:ss)
//    DeptID│科別ID
//    DeptName│科別名稱
//    UserName│姓名
//    IDNO│身分證號碼
//    patNumber│病歷號碼
//    RegCode│預定時段代碼
//    RegNumber│就診號碼
//    isSuccess│是否執行成功 Y:成功，N:失敗
//    Memo│備註訊息
//    ErrorMessage|錯誤訊息，若isSuccess = N，則顯示此訊息

    public String pointID,spointID,OPDROOMPLACE;
//    SpointID│患者位置代碼,例:西醫
//    pointID│患者位置代碼,例:診間
//    OPDROOMPLACE│診間號碼
}
