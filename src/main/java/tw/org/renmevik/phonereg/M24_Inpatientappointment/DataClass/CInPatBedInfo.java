/*
 * Serializable id and description pair; the no-argument constructor starts both fields as empty
 * strings. toString returns DESC alone, so any widget that renders items through toString shows
 * only the description.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.io.Serializable;

public class CInPatBedInfo implements Serializable
{
    public String  ID;
    public String  DESC;

    public CInPatBedInfo ()
    {
        ID = "";
        DESC = "";
    }

    public CInPatBedInfo ( String id , String desc )
    {
        ID = id;
        DESC = desc;
    }

    public String getInPatBedInfoID () { return ID; }
    public void setInPatBedInfoID ( String id) {  ID = id; }

    public String getInPatBedInfoDesc () { return DESC; }
    public void setInPatBedInfoDesc( String desc) {  DESC = desc; }

    @Override
    public String toString()
    {
        return DESC ;
    }
}
