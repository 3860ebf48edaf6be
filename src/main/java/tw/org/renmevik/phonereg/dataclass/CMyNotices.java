/*
 * Plain holder of seven string fields describing one notification message.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CMyNotices {


    public String hospitalID, regCode, alarmID, ehis, shis, noticesDateTime, noticesMessage;
    /**
     WS48 通知訊息查詢交易
     **/
}
