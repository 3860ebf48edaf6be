package tw.org.renmevik.phonereg.M11.dataclass;

/**
 * Only isCGMHPT and isSignQDt start as empty strings; every other field is null until assigned.
 */
public class CMemberRegister {
    public String ISEXIT; //是否已註冊 Y N
    public String IDENTIFYKEY; //識別碼
    public String IdentifyNumberReal; //身分證字號 / 居留證號
    public String IdentifyNumber; //身分證字號
    public String ChineseName; //中文姓名
    public String EnglishName; //英文姓名
    public String SEX; //性別
    public String Birthday; //生日
    public String Telphone; //市內電話
    public String MobilePhone; //行動電話
    public String Address; //地址
    public String Email; //電子郵件信箱

    public String isCGMHPT = ""; //是否為當院病患 Y N
    public String isSignQDt = ""; //是否已填問診單 Y N
}
