package tw.org.renmevik.phonereg.dataclass;

/**
 * One pushed notification; the field is spelled autor in code.
 */
public class CNotificationList {
    public String notificationID;
    public String title;
    public String content;
    public String pushDateTime;
    public String contentType;
    public String autor;
    public String isRead;

//    title 	標題
//    content 	內容
//    pushDateTime保留參數回傳給系統使用,, 做為驗證或其他業務邏輯之用,
//    contentType保留參數回傳給系統使用,, 做為驗證或其他業務邏輯之用,
//    autor標記推播來源
//    isRead	分享碼是否已讀Y:已讀 N:未讀
}
