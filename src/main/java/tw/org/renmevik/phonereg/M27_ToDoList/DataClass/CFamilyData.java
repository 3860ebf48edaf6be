/*
 * Serializable holder of one family member's identity fields, each defaulting to an empty string.
 */
package tw.org.renmevik.phonereg.M27_ToDoList.DataClass;

import java.io.Serializable;

public class CFamilyData implements Serializable {
    public String IDTYPE = "";
    public String BIRTHDAY = "";
    public String IDNUMBER = "";
    public String USERNAME = "";
    public String NAME_DISPLAY = "";
}
