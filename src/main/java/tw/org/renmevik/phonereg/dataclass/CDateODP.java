package tw.org.renmevik.phonereg.dataclass;

/**
 * Field names differ in case from the listed keys, for example doctorID versus Doctor_ID, so match
 * the code's spelling.
 */
public class CDateODP {


    public String doctorID, doctorCName, subDoctorID, subDoctorCName, doctoEName, subDoctorEName, OPDTimeID;
    public String status, roomID,roomCName, roomEName, roomLocation   ,DoctorName_Show, isFull;

    //    本院項目│值
//    Doctor_ID│醫師ID
//    doctorCName│醫師中文姓名
//    subDoctorID│副醫師ID (支援序列)
//    SubDoctorCName│副醫師中文姓名 (支援序列)
//    DoctoEName│醫師英文姓名
//    SubDoctorEName│副醫師英文姓名(支援序列)
//    OPDTimeID│看診時段代碼
//    Status│狀態代碼
//    roomID│診間代碼
//    roomCName│診間代碼
//    roomEName│診間英文名稱
//    roomlocation│診間位置
//    DoctorName_Show│5碼醫師名稱
//    isFull│是否額滿,　Y:額滿 N:未媚
}
