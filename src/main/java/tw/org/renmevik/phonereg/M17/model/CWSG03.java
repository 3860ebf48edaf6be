/*
 * Bundles a doctor's profile, plain strings plus five lists of line objects, and parcels it field
 * by field so one intent extra can carry it to the profile screen. Reading back goes through the
 * Parcel constructor, which must read the eleven values in exactly the order writeToParcel writes
 * them, each list through its element class's CREATOR.
 */
package tw.org.renmevik.phonereg.M17.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor's profile (WSG03 resultList[0]); travels to M17_I03_02 as the Parcelable "WSG03_Data".
 */
public class CWSG03 implements Parcelable {
    private String doctorId = "";
    private String doctorName = "";
    private List<CJobTitle> jobTitle = new ArrayList<>();
    private String techingTitle = "";
    private String specialty = "";
    private String language = "";
    private List<CEducation> education = new ArrayList<>();
    private List<CExperience> experience = new ArrayList<>();
    private List<CCertification> certification = new ArrayList<>();
    private List<CResearch> research = new ArrayList<>();
    private String photoUrl = "";

    public CWSG03(String doctorId, String doctorName, List<CJobTitle> jobTitle, String techingTitle, String specialty,
                  String language, List<CEducation> education, List<CExperience> experience,
                  List<CCertification> certification, List<CResearch> research, String photoUrl) {
        // The lists are kept as given, not copied, and null arguments are stored as null rather
        // than turned into defaults.
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.jobTitle = jobTitle;
        this.techingTitle = techingTitle;
        this.specialty = specialty;
        this.language = language;
        this.education = education;
        this.experience = experience;
        this.certification = certification;
        this.research = research;
        this.photoUrl = photoUrl;
    }

    protected CWSG03(Parcel in) {
        doctorId = in.readString();
        doctorName = in.readString();
        // createTypedArrayList gives a new ArrayList of CJobTitle built by its CREATOR; a list
        // written as null comes back null.
        jobTitle = in.createTypedArrayList(CJobTitle.CREATOR);
        techingTitle = in.readString();
        specialty = in.readString();
        language = in.readString();
        education = in.createTypedArrayList(CEducation.CREATOR);
        experience = in.createTypedArrayList(CExperience.CREATOR);
        certification = in.createTypedArrayList(CCertification.CREATOR);
        research = in.createTypedArrayList(CResearch.CREATOR);
        photoUrl = in.readString();
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public List<CJobTitle> getJobTitle() {
        // Returns the held list itself, so changes made through it change this profile.
        return jobTitle;
    }

    public String getTechingTitle() {
        return techingTitle;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getLanguage() {
        return language;
    }

    public List<CEducation> getEducation() {
        return education;
    }

    public List<CExperience> getExperience() {
        return experience;
    }

    public List<CCertification> getCertification() {
        return certification;
    }

    public List<CResearch> getResearch() {
        return research;
    }

    public String getphotoUrl() {
        return photoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, doctorId through photoUrl with each list written by writeTypedList, is
        // the order the Parcel constructor reads back; a new field must go in at the same place in
        // both.
        dest.writeString(doctorId);
        dest.writeString(doctorName);
        dest.writeTypedList(jobTitle);
        dest.writeString(techingTitle);
        dest.writeString(specialty);
        dest.writeString(language);
        dest.writeTypedList(education);
        dest.writeTypedList(experience);
        dest.writeTypedList(certification);
        dest.writeTypedList(research);
        dest.writeString(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the profile from a Parcel, as when the "WSG03_Data" extra is read back.
     */
    public static final Creator<CWSG03> CREATOR = new Creator<CWSG03>() {
        @Override
        public CWSG03 createFromParcel(Parcel in) {
            return new CWSG03(in);
        }

        @Override
        public CWSG03[] newArray(int size) {
            return new CWSG03[size];
        }
    };
}
