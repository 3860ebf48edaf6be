package tw.org.renmevik.phonereg.dataclass;

/**
 * No default is set here; an unassigned isEnable is null, not Y.
 */
public class CNotificationItem {
    public String type;
    public String isEnable;

    public String description;    //待定

//    type:通知類型,
//    comm 基本通知類型,
//    update 最新消息,
//    close 短期休診,
//    suspend 長期停診,
//    isEnable:是否顯示,Y:顯示 N:不顯示 default:Y

}
