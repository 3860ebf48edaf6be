/*
 * Plain holder for an opRoomId and opRoomNm pair, filled from WS47 JSON items.
 */
package tw.org.renmevik.phonereg.M12.BaseClass;

public class CGetOpRoomList {
	public String opRoomId;
	public String opRoomNm;
}
