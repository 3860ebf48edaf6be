/*
 * Plain holder for one clinic date, with its schedule number, registration-limit code, display
 * text and weekday.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CODPDate {

    public String OPDDate;
    public String SchAp;
    public String Regable;
    public String OPDDateDisplay;
    public String dayOfWeek;

    //    JSON欄位/參數名稱/說明/檔案格式(長度)
//    OPDDate│看診時間(y-m-d)│String
//    SchAp│排班表編號│String
//    dayOfWeek│星期(一~日)│String
//    Regable|掛號限制|String|(0000:任何時間不可,0001:星期一只有早上可以看診掛號)
//    OPDDateDisplay│看診時間(作顯示)(y-m-d 星期一)│String

}
