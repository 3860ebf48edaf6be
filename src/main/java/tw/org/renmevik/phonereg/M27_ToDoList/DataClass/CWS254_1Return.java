/*
 * Result of the to-do web call: the ptcnm string and the flattened to-do items.
 */
package tw.org.renmevik.phonereg.M27_ToDoList.DataClass;

import java.util.ArrayList;

public class CWS254_1Return {
    public String ptcnm = "";
    public ArrayList<CToDoData> resultList;
}
