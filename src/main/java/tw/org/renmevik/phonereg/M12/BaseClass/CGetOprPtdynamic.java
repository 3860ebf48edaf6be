/*
 * Plain holder for the Ptflow and Cnm strings read from WS45 and WS45R items.
 */
package tw.org.renmevik.phonereg.M12.BaseClass;

public class CGetOprPtdynamic {
	public String Ptflow;
	public String Cnm;
}
