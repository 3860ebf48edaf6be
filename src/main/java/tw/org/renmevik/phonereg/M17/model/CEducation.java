/*
 * Holds one education line as a string and moves it through a Parcel as part of a doctor's
 * profile.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One 學歷 line of a doctor's profile (WSG03 Education[].Education); travels inside CWSG03.
 */
public class CEducation implements Parcelable {
    private String education = "";

    public CEducation(String education) {
        // A null line is stored as "", so the getter never returns null.
        this.education = education == null ? "" : education;
    }

    protected CEducation(Parcel in) {
        // Mirrors writeToParcel, which writes only this string.
        education = in.readString();
    }

    public String getEducation() {
        return education;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(education);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CWSG03 passes this to createTypedArrayList when it unparcels its education list.
     */
    public static final Creator<CEducation> CREATOR = new Creator<CEducation>() {
        @Override
        public CEducation createFromParcel(Parcel in) {
            return new CEducation(in);
        }

        @Override
        public CEducation[] newArray(int size) {
            return new CEducation[size];
        }
    };
}
