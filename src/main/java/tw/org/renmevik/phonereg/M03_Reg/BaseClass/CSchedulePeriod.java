/*
 * Start and end date strings of one bookable range returned by WS03.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

public class CSchedulePeriod
{
	public String BeginDateString;
	public String EndDateString;
}
