/*
 * Serializable holder of four query strings, each starting empty rather than null.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.io.Serializable;

public class CPatQuery implements Serializable
{
    public String strIDType = "";
    public String strIDNumber = "";
    public String strBirthday = "";
    public String strUserName = "";
}
