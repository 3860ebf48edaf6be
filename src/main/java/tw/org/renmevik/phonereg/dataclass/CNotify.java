/*
 * Plain holder for a notification's id, title, message and ticker text, all strings.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CNotify {

    //------------------------ 類別變數 ------------------------------//
    public String notificationId;
    public String contentTitle;
    public String message;
    public String tickerText;
}
