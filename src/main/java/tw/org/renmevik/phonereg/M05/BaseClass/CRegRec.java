package tw.org.renmevik.phonereg.M05.BaseClass;

/**
 * Registration data holder; all fields are public strings, null until assigned, with dates and
 * codes kept as text.
 */
public class CRegRec
{
  public String shis;
  public String ehis;
  public String HospitalID;

  public String USERNAME;         // 掛號者姓名
  public String IDTYPE;           // 身分證類別
  public String IDNAMBER;         // ID 號碼
  public String PASSWORD;
  public String BIRTHDAY;
  public String isFirst;          // 門診陳述
  public String patNumber;        // 病患號碼

  public String DOCTOR;           // 醫師
  public String DEPTNAME;         // 科別
  public String DEPTCODE;         // 掛號門診代號
  public String DEPTCODE_QRY;     // 查詢門診代號
  public String OPDTIMEID;        // 看診時段
  public String DATE;             // 看診日期
  public String DOCTORID;         // 醫師 ID
}
