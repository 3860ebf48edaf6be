/*
 * Plain holder for a device ID, a memo and a processTime, all strings.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CDevice {

    //------------------------ 類別變數 ------------------------------//
    public String deviceID;
    public String memo;
    public String processTime;

}
