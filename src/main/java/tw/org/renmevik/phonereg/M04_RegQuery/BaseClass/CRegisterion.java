/*
 * Serializable holder for one outpatient registration row, filled field by field by the
 * registration query from its JSON reply. Fields stay null unless set, except toccques, ques and
 * CkeckingDate, which start as empty strings.
 */
package tw.org.renmevik.phonereg.M04_RegQuery.BaseClass;

import java.io.Serializable;

public class CRegisterion implements Serializable {
	public String OPDDate;
    public String OPDTimeID;
    public String roomID;
    /**
     * The query fills this from the reply's deptID, while divName gets deptName.
     */
    public String OPDSECTION;
    public String divName ;
    public String regNumber;
    public String doctorId ;
    public String doctorCName;
    public String doctorEName;
    public String subDoctorCName;
    public String subDoctorEName;
    public String roomCName;
    public String roomEName;
    public String status ;
    public String ESTIDATETIME ;
    public String roomLocation;
    public String calledNumber ;
    public String name ;
    public String ehis ;
    public String shis;
    public String kd;
    /**
     * The empty defaults let the query call toString on ques when logging, even when the reply
     * lacks these keys; a null here would throw.
     */
    public String toccques = "";
    public String ques = "";    
    
	/**
	 * Built by the query as hospitalID + OPDDate + OPDTimeID + doctorId with no separator, e.g.
	 * "H", "X1", "2" and "K7" give "HX12K7".
	 */
	public String regCode;   //看診代碼
	public String hospitalId;
	public String idNumber;
	public String videodpt;
	public String Webdeptnm;
	public String teldpt;
    public String weekDay;            // 星期代碼
	public String pointID;            // 指引點編號
	public String videouse;           // 視訊看診狀態
	public String videourl ;          // 視訊網址
	public String videoestiTime ;     // 視訊預估時間
	public String WebdeptID;          // 視訊科別
	public String insuuid ;           // 保險別
	public String own ;               // 自費
	public String insuuidNM;          // 保險別名稱
	public String CkeckingDate = "";  // 檢驗日期時間
	public String hospitalName;       // 醫院名稱
	public String spdept;             // 醫檢特殊科別註記
	public String spdeptPhone;        // 醫檢特殊科別電話號碼
}
