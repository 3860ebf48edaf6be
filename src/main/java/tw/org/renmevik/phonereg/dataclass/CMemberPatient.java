package tw.org.renmevik.phonereg.dataclass;

/**
 * Patient profile; the birthday and phone numbers are unformatted strings.
 */
public class CMemberPatient {


    /**
     MemberPatient
     欄位說明
     SEX 性別
     EnglishName 英文名稱
     ChineseName 名稱
     IdentifyNumber  身分證
     Birthday   生日
     Address 地址
     Telphone 電話
     MobilePhone 手機電話
     */


    public String  SEX,EnglishName, ChineseName, IdentifyNumber, Birthday,  Address,Telphone, MobilePhone;

}
