package tw.org.renmevik.phonereg.M27_ToDoList.DataClass;

/**
 * type and typeOrder start null. Every other field defaults to an empty string and stays empty
 * when the response lacks that key.
 */
public class CToDoData {
    public String type; // REG, EXAM, OPR, ADM
    public String typeOrder; // 排序用: REG=1, EXAM=2, OPR=3, ADM=4, 其他=0
    public String eventDate = ""; //日期
    public String hospital = ""; //醫院名稱
    public String deptName = ""; //科別
    public String doctorName = ""; //醫生姓名
    public String regNumber = ""; //號碼
    public String estiTime = ""; //時間
    public String estitime = ""; //時間
    public String location = ""; //位置
    public String doctorname = ""; //醫生姓名
    public String surl = "";
    public String opdvstm = "";
}
