package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * One row of the ER patient's base info: where the patient is and who looks after them. Fields the
 * current status does not carry stay "".
 */
public class CER04_BaseInfo {
    public String Area = "";
    public String DptName = "";
    public String Doctor = "";
    public String Nurse = "";

    public CER04_BaseInfo() {
    }
}
