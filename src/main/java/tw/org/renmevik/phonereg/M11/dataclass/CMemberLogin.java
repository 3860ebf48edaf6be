package tw.org.renmevik.phonereg.M11.dataclass;

/**
 * Fields start as empty strings, so they are never null initially.
 */
public class CMemberLogin
{
    public String IdentifyNumber = ""; //身分證字號
	public String ChineseName = ""; //中文姓名
	
	public String ISCGMHPT = ""; //是否為當院病患 Y N
	public String ISSIGNQDT = ""; //是否已填問診單 Y N
}
