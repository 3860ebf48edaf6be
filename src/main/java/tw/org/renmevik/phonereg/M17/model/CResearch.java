/*
 * Holds the three strings of one research entry and moves them through a Parcel inside a doctor's
 * profile; the parcel constructor and writeToParcel must agree on their order.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One research work of a doctor's profile (WSG03 Research[]): title, where it appeared, its authors.
 */
public class CResearch implements Parcelable {
    private String research = "";
    private String comefrom = "";
    private String author = "";

    public CResearch(String research, String comefrom, String author) {
        // Each null argument is stored as "", so all three getters return non-null strings.
        this.research = research == null ? "" : research;
        this.comefrom = comefrom == null ? "" : comefrom;
        this.author = author == null ? "" : author;
    }

    protected CResearch(Parcel in) {
        // Reads in the order research, comefrom, author, the same as writeToParcel; swapping two
        // reads would swap the values without any error.
        research = in.readString();
        comefrom = in.readString();
        author = in.readString();
    }

    public String getResearch() {
        return research;
    }

    public String getComefrom() {
        return comefrom;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(research);
        dest.writeString(comefrom);
        dest.writeString(author);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CWSG03 passes this to createTypedArrayList for its research list.
     */
    public static final Creator<CResearch> CREATOR = new Creator<CResearch>() {
        @Override
        public CResearch createFromParcel(Parcel in) {
            return new CResearch(in);
        }

        @Override
        public CResearch[] newArray(int size) {
            return new CResearch[size];
        }
    };
}
