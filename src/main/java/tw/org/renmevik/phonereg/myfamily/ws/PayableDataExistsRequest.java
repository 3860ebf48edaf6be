/*
 * Holds the hospital ID, ID number and birthday that PayableDataExists copies into its WS35
 * request.
 */
package tw.org.renmevik.phonereg.myfamily.ws;

public class PayableDataExistsRequest {
    private String hospitalID;
    private String idNumber;
    private String birthday;

    /**
     * Values are stored as given, with no checks, and cannot be changed afterwards.
     */
    public PayableDataExistsRequest(String hospitalID, String idNumber, String birthday){
        this.hospitalID = hospitalID;
        this.idNumber = idNumber;
        this.birthday = birthday;
    }

    public String getHospitalID(){
        return this.hospitalID;
    }

    public String getIdNumber(){
        return this.idNumber;
    }

    public String getBirthday(){
        return this.birthday;
    }
}
