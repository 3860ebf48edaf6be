/*
 * Wraps one certification line as a string that can be parcelled inside a doctor's profile.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One 專科證照 line of a doctor's profile (WSG03 Certification[].Certification); travels inside CWSG03.
 */
public class CCertification implements Parcelable {
    private String certification = "";

    public CCertification(String certification) {
        // Null becomes "", so getCertification and writeToParcel never see null.
        this.certification = certification == null ? "" : certification;
    }

    protected CCertification(Parcel in) {
        // Reads the single string written by writeToParcel; both must stay in step if fields are
        // added.
        certification = in.readString();
    }

    public String getCertification() {
        return certification;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certification);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by CWSG03's createTypedArrayList to rebuild each line.
     */
    public static final Creator<CCertification> CREATOR = new Creator<CCertification>() {
        @Override
        public CCertification createFromParcel(Parcel in) {
            return new CCertification(in);
        }

        @Override
        public CCertification[] newArray(int size) {
            return new CCertification[size];
        }
    };
}
