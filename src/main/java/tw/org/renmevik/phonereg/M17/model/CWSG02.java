/*
 * Carries one department doctor's ids and names as public strings and parcels them, so the whole
 * department list can ride in an intent.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One doctor of a department (WSG02 resultList row); the department's doctors travel to M17_I03_01 as the
 * ParcelableArrayList "WSG02_Data".
 */
public class CWSG02 implements Parcelable {
    public String doctorId = "";
    public String doctorName = "";
    public String deptId = "";
    public String deptName = "";
    public String specialty = "";

    /**
     * Fields keep their "" defaults until the caller assigns them.
     */
    public CWSG02() {
    }

    protected CWSG02(Parcel in) {
        // Reads five strings in the order writeToParcel writes them: id, name, department id,
        // department name, specialty.
        doctorId = in.readString();
        doctorName = in.readString();
        deptId = in.readString();
        deptName = in.readString();
        specialty = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorId);
        dest.writeString(doctorName);
        dest.writeString(deptId);
        dest.writeString(deptName);
        dest.writeString(specialty);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getParcelableArrayListExtra uses this to rebuild the doctors in M17_I03_01.
     */
    public static final Creator<CWSG02> CREATOR = new Creator<CWSG02>() {
        @Override
        public CWSG02 createFromParcel(Parcel in) {
            return new CWSG02(in);
        }

        @Override
        public CWSG02[] newArray(int size) {
            return new CWSG02[size];
        }
    };
}
