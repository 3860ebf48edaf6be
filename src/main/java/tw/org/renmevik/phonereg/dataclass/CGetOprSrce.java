/*
 * Plain holder for three strings, Operdat, Xdesc and Loc, with no behavior.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CGetOprSrce {

    //------------------------ 類別變數 ------------------------------//
    public String Operdat;
    public String Xdesc;
    public String Loc;
}
