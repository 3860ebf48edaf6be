/*
 * Plain data holder for one notice: its time and message, plus alarm, registration and hospital
 * identifiers.
 */
package tw.org.renmevik.phonereg.M05.BaseClass;

public class CMyNotices
{
    public String noticesDateTime;
    public String noticesMessage;

    public String alarmID;
    public String regCode;
    public String hospitalID;

    public String ehis;
    public String shis;
}
