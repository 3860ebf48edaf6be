/*
 * Plain holder for a division's divID and two name strings, divCName and divEName.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CDivision {

    //------------------------ 類別變數 ------------------------------//
    public String divID;
    public String divCName;
    public String divEName;
}
