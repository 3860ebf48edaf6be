package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * Reply of WSER04 (an ER patient's visit), read by Gson. Sts is the visit's status text; the array
 * named for that status holds the visit (the others stay empty).
 */
public class CWSER04Response {
    public String isSuccess;
    public String Message = "";
    public String Sts = "";
    public ERWaitingInfo[] ERWaiting = new ERWaitingInfo[0];
    public ERCareInfo[] ERTreatment = new ERCareInfo[0];
    public ERCareInfo[] ERObs = new ERCareInfo[0];
    public ERWaitAdmInfo[] ERWaitAdm = new ERWaitAdmInfo[0];
    public ERDischargeInfo[] ERDischarge = new ERDischargeInfo[0];

    /** Waiting to be seen: the area and the department. */
    public static class ERWaitingInfo {
        public String Area = "";
        public String DptName = "";
    }

    /** Under care: area, doctor, nurse, caution ("YN,text": no food, no water, then the text) and progress. */
    public static class ERCareInfo {
        public String Area = "";
        public String Doctor = "";
        public String Nurse = "";
        public String Caution = "";
        public CER04TreatmentProgressList[] TreatmentProgressList = new CER04TreatmentProgressList[0];
    }

    /** Waiting for a bed: the ward's department and how many wait before the patient. */
    public static class ERWaitAdmInfo extends ERCareInfo {
        public String WaitDptName = "";
        public String WaitCount = "";
    }

    /** Leaving: payment and medicine pick-up (Complete "N" = still to do; Msg a number or a text). */
    public static class ERDischargeInfo extends ERCareInfo {
        public ERStep Payment = new ERStep();
        public ERStep GetDrug = new ERStep();
        public String[] AppointmentList = new String[0];
        public String[] OpatList = new String[0];
    }

    public static class ERStep {
        public String Complete = "";
        public String Msg = "";
    }
}
