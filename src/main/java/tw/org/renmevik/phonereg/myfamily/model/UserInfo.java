/*
 * Holds one saved family member as nine strings, set once by the constructor and read back through
 * getters. It is Parcelable: writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so a member can travel
 * inside an Intent or Bundle.
 */
package tw.org.renmevik.phonereg.myfamily.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One family member (a row of the Family table), passed between the family screens under
 * "USER_INFO".
 */
public class UserInfo implements Parcelable {

    private String name;
    private String id;
    private String patient_number;
    private String idType;
    private String birthday;
    private String account;
    private String rowId;
    private String bankName;
    private String push_note;

    public UserInfo(String name, String id, String patient_number, String idType, String birthday,
                    String account, String rowId, String bankName, String push_note) {
        this.name = name;
        this.id = id;
        this.patient_number = patient_number;
        this.idType = idType;
        this.birthday = birthday;
        this.account = account;
        this.rowId = rowId;
        this.bankName = bankName;
        this.push_note = push_note;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * only one of the two methods shifts every later value into the wrong field.
     */
    protected UserInfo(Parcel in) {
        name = in.readString();
        id = in.readString();
        patient_number = in.readString();
        idType = in.readString();
        birthday = in.readString();
        account = in.readString();
        rowId = in.readString();
        bankName = in.readString();
        push_note = in.readString();
    }

    /**
     * Android finds this field by name to rebuild a UserInfo from a Parcel; createFromParcel hands
     * the work to the Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so a field that was null stays null
        // after the round trip.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(patient_number);
        dest.writeString(idType);
        dest.writeString(birthday);
        dest.writeString(account);
        dest.writeString(rowId);
        dest.writeString(bankName);
        dest.writeString(push_note);
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPatient_number() {
        return patient_number;
    }

    public String getIdType() {
        return idType;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAccount() {
        return account;
    }

    public String getRowId() {
        return rowId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPush_note() {
        return push_note;
    }
}
