/*
 * Plain holder for a person's identity data; idType starts as "2" unless reassigned.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CFamilyInfo {

    //------------------------ 類別變數 ------------------------------//
    public String idType = "2";
    public String idNumber;
    public String name;
    public String birthday;
}
