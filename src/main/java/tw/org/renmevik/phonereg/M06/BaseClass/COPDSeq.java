package tw.org.renmevik.phonereg.M06.BaseClass;

import tw.org.renmevik.phonereg.dataclass.Common.CDeptInfo;

/**
 * One clinic session's progress row, filled from WS09 or WS10. Counts and numbers such as
 * CurrentSeq and WairCnt stay as the server's strings.
 */
public class COPDSeq extends CDeptInfo {
	public String NoonType; // 午別 SR_NAME // 午別類別代號 SR_CODE
	public String RealDeptNameCHT; // 科別名稱 DEPT_NAME
	public String RealDeptNameEN; // 科別名稱 DEPT_NAME
	// =================================
	
	public String location; // 診間\n30002診 ROOM_NO
	public String Doctor; // 主治醫師 DR_NAME
	public String DoctorID; // 主治醫師 DR_ID
	public String TakePlaceDoctor; // 代診醫師
	public String TakePlaceDoctorID; // 代診醫師
	public String CurrentSeq; // 現在看診到 NOW_SEQ
	
	public String PatDigNo; //看診號碼 CNT_NO
	public String memo; //備註 
	
	public String WairCnt; // 現候診數 COUNTS
	/**
	 * This defaults to empty, so it is never null even when the response lacks the key.
	 */
	public String callNextNumber ="";   // 下次叫號
	public String subDoctorName = "" ;  // 代診醫師姓名
	
	
}
