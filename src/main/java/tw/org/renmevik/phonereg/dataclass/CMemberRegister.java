package tw.org.renmevik.phonereg.dataclass;

/**
 * Same fields as CMemberPatient, plus Email, IDENTIFYKEY and ISEXIT.
 */
public class CMemberRegister {

    /**
     MemberRegister 網紅註冊資訊 Info
     欄位說明
     SEX 性別
     EnglishName 英文名稱
     ChineseName 名稱
     IdentifyNumber  身分證
     Birthday   生日
     Address 地址
     Telphone 電話
     MobilePhone 手機電話
     Email 信箱
     IDENTIFYKEY
     ISEXIT
     */

    public String SEX, EnglishName,  ChineseName,  IdentifyNumber,  Birthday,Address,Telphone,  MobilePhone,  Email,IDENTIFYKEY,  ISEXIT;
}
