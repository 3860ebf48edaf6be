/*
 * One clinic date entry held as strings; only strsiteurl starts non-null, as empty.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

public class CODPDate
{
	public String OPDDate;
	public String Regable;
	public String SchAp;
	public String dayOfWeek;	
	
	public String OPDDateDisplay;	
	
	public String strsiteurl = "";
}
