package tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass;

/**
 * One row of WSERHOMECARE_VIDEOSEL: the link of the patient's home-care video meeting.
 */
public class CWSERHOMECARE_VIDEOSEL_Return {
    public String meetingUrl = "";
}
