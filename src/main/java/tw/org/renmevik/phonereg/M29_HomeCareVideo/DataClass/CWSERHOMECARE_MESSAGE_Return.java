package tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass;

/**
 * One row of WSERHOMECARE_MESSAGE: the notice shown before a home-care video visit.
 */
public class CWSERHOMECARE_MESSAGE_Return {
    public String hintMessage = "";
}
