package tw.org.renmevik.phonereg.M17.model;

/**
 * One department of a hospital (WSG01 resultList row).
 */
public class CWSG01 {
    public String deptId = "";
    public String deptName = "";
    public String groupId = "";
    public String groupName = "";
}
