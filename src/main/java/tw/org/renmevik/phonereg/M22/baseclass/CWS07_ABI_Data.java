/*
 * Holds one resultList entry from CWS07_ABI; fields absent from the reply stay empty strings.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

public class CWS07_ABI_Data {
	public String isSuccess = "";
	public String message = "";
	public String greedurl = "";	
}
