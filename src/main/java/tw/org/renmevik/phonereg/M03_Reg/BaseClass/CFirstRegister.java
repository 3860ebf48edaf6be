/*
 * Serializable record of one registration outcome, carried entirely as strings: a success flag and
 * error message, registration number and code, plus user, department and point fields; only
 * insuuid, insuuidNM and CkeckingDate start as empty rather than null.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.io.Serializable;

public class CFirstRegister implements Serializable
{	
	public String isSuccess;
	public String errorMessage;

	public String regNumber;
	public String regCode;
	
	public String ESTIDATETIME;
	public String OPDROOMPLACE;
	public String UserName;
	public String IDNO;
	public String patNumber;
	public String memo;
	public String deptID;
	public String deptName;
	
	public String insuuid = "";
	public String insuuidNM = "";
	
	public String CkeckingDate = "";

	public String pointID;
	public String spointID;
}
