package tw.org.renmevik.phonereg.dataclass;

/**
 * Login identity holding only the ID number and the Chinese name.
 */
public class CMemberLogin {


    /**
     MemberLogin 網紅登入註冊資訊 Info
     欄位說明
     IdentifyNumber  身分證
     ChineseName 名稱
     */

    public String IdentifyNumber,ChineseName;

}
