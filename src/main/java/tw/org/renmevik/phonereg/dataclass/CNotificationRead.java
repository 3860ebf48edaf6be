/*
 * Reply to a mark-as-read request: the read time and an error memo.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CNotificationRead {


    public String processTimeString, memo;
    //    processTimeString:已讀的時間,參考格式:yyyy-MM-dd HH:mm:ss,
    //    memo:若有執行錯誤資訊會顯示在memo欄位
}
