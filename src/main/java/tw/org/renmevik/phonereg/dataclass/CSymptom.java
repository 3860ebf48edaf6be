package tw.org.renmevik.phonereg.dataclass;

/**
 * A symptom row (symptoms) or one of the departments that treat it (divID, divCName, canReg "Y" when the
 * department's doctor list may be opened), read from the local symption / SymptionDept tables by
 * M09_I11_Symption_Query.
 */
public class CSymptom {

    public String divID;
    public String divCName;
    public String canReg;
    public String symptoms;
}
