/*
 * Holds one experience line as a string that a doctor's profile carries through a Parcel.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One 經歷 line of a doctor's profile (WSG03 Experience[].Experience); travels inside CWSG03.
 */
public class CExperience implements Parcelable {
    private String experience = "";

    public CExperience(String experience) {
        // Null input is stored as "", keeping the field non-null for the getter and the parcel.
        this.experience = experience == null ? "" : experience;
    }

    protected CExperience(Parcel in) {
        // Reads back the one string that writeToParcel writes.
        experience = in.readString();
    }

    public String getExperience() {
        return experience;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(experience);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CWSG03 hands this to createTypedArrayList to rebuild its experience list.
     */
    public static final Creator<CExperience> CREATOR = new Creator<CExperience>() {
        @Override
        public CExperience createFromParcel(Parcel in) {
            return new CExperience(in);
        }

        @Override
        public CExperience[] newArray(int size) {
            return new CExperience[size];
        }
    };
}
