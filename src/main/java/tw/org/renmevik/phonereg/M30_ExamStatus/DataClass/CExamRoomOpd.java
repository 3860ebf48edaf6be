/*
 * Holds one exam-room clinic row filled by the WSITC09 and WSITC10 parsers; each field stays an
 * empty string when its key is absent from the reply.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus.DataClass;

public class CExamRoomOpd {
    public String  deptID           = "";                                      //科別代碼
    public String  deptName         = "";                                      //科別名稱
    public String  opdTimeID        = "";                                      //時段代碼
    public String  roomID           = "";                                      //診間代碼
    public String  roomName         = "";                                      //診間名稱
    public String  roomLocation     = "";                                      //診間位置
    public String  doctorID         = "";                                      //醫師代碼
    public String  doctorName       = "";                                      //醫師名稱
    public String  subDoctorName    = "";                                      //代診醫師名稱
    /**
     * This and the two counts below are kept as the raw strings from the reply, so any arithmetic
     * needs the caller to parse them.
     */
    public String  calledNumber     = "";                                      //目前看診號碼
    public String  waitCount        = "";                                      //候診人數
    public String  regCount         = "";                                      //掛號人數
    public String  memo             = "";                                      //備註
    /**
     * The WSITC09 parser never reads this key, so rows from it keep the empty default.
     */
    public String  regNumber        = "";                                      //掛號順號 (只有 WS030003 才有回傳)
}
