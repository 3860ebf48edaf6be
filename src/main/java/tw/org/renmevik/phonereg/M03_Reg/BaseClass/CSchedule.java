/*
 * Serializable row for one clinic session, holding date, time slot, department, doctor, substitute
 * doctor, room and booking-status fields as strings. getOPDList in CWS04_getOPDDate fills only
 * some of these from each returned JSON object, and the rest stay null unless they have an
 * empty-string initializer.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.io.Serializable;

public class CSchedule implements Serializable
{	
	public String OPDDate;
	public String OPDTimeID;

	public String Classify;

	public String DeptGroup;
	
	public String DeptNameCHT;
	public String DeptNameEN;
	public String DeptCode;
	public String DeptNote;

	public String DoctorID;
	public String DoctorName;
	public String DoctorName_Show;
	public String Regable;
	
	public String roomID;
	public String roomCName;
	public String roomEName;
	public String roomLocation;

	public String IsTakePlace;

	public String IsAvailable;
	public String StatusType;
	public String StatusComment;
	
	public String memo = "";
	
	public String ButtonString;
	public String own = "";
	
	public String subDoctorID;
	public String subDoctorEName;
	public String subDoctorCName;
	
	public String strsiteurl = "";
	
	public String doctorID;
	public String doctoEName;
	public String doctorCName;
	
	public String isFull;
	public String status;
	
	public String spointID;
	public String pointID;
	
	/**
	 * Filled from optional JSON keys, so an empty value means the key was absent.
	 */
	public String shortsessionshf = "";
	public String shortsessionshfmemo = "";
	
}
