/*
 * Plain holder for a department's code, names and group.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CDeptInfo {
    public String DeptCode;
    public String DeptNameCHT;
    public String DeptNameEN;
    public String GroupID;
    public String GroupName;
}
