/*
 * Holds one job-title line as a string that travels in a Parcel within a doctor's profile.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One 職稱 line of a doctor's profile (WSG03 JobTitle[].JobTitle); travels inside CWSG03.
 */
public class CJobTitle implements Parcelable {
    private String jobTitle = "";

    public CJobTitle(String jobTitle) {
        // A null title becomes "", so getJobTitle never returns null.
        this.jobTitle = jobTitle == null ? "" : jobTitle;
    }

    protected CJobTitle(Parcel in) {
        // Reads one string, matching the one string writeToParcel writes.
        jobTitle = in.readString();
    }

    public String getJobTitle() {
        return jobTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets CWSG03 rebuild its job-title list with createTypedArrayList.
     */
    public static final Creator<CJobTitle> CREATOR = new Creator<CJobTitle>() {
        @Override
        public CJobTitle createFromParcel(Parcel in) {
            return new CJobTitle(in);
        }

        @Override
        public CJobTitle[] newArray(int size) {
            return new CJobTitle[size];
        }
    };
}
