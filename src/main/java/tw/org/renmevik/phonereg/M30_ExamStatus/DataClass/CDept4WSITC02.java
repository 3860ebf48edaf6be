/*
 * Holds one department row parsed from the WSITC02 reply; each field keeps its empty-string
 * default when the reply omits that key.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus.DataClass;

import java.io.Serializable;

public class CDept4WSITC02 implements Serializable {
    public String  deptID               = "";                                      //科別代碼
    public String  deptName             = "";                                      //科別名稱
    public String  deptGroupID          = "";                                      //科別群組代碼
    public String  deptGroupName        = "";                                      //科別群組名稱
}
