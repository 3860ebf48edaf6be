/*
 * Plain holder for one room's ID and name from a room list.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CGetOpRoomList {


    public String opRoomId,opRoomNm;
//    opRoomId│房間ID
//    opRoomNm│房間名稱
}
