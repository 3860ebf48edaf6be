package tw.org.renmevik.phonereg.dataclass.Common;

/**
 * Plain holder for one department; these fields have no initializer, so they start null.
 */
public class CDeptInfo {
    public String GroupID;  //科系 Ex:m
    public String GroupName;//科系名稱 Ex:內科
    public String DeptCode;//科別代碼 Ex:C1,C5,CY

    public String DeptNameCHT;
    public String DeptNameEN;
}
