/*
 * Holds one department's code with its Chinese and English names.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

public class CDeptChild
{
	public String DeptCode = "";		
	public String DeptNameCHT = "";
	public String DeptNameEN = "";
}
