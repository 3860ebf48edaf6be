/*
 * Groups a list of department entries under one group ID and name; theDepts stays null until
 * assigned.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

import java.util.ArrayList;

public class CDeptMaster
{	
	public String GroupID = "";
	public String GroupName = "";
	
	public ArrayList <CDeptChild> theDepts;
}
