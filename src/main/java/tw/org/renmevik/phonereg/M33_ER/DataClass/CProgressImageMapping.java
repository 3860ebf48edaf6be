package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * Drawable name for a treatment progress text: done, in progress, or not yet started.
 */
public class CProgressImageMapping {
    public String Image = "";

    private static final String[][] IMAGES = {
            {"已完成", "img_m33i04_progress_done"},
            {"進行中", "img_m33i04_progress_doing"},
    };

    /** Any other progress text (e.g. "未開始") gets the not-started image. */
    public static CProgressImageMapping getTreatmentProgressImageFromProgress(String progress) {
        CProgressImageMapping theImage = new CProgressImageMapping();
        theImage.Image = "img_m33i04_progress_todo";
        for (String[] m : IMAGES) {
            if (m[0].equals(progress)) {
                theImage.Image = m[1];
            }
        }
        return theImage;
    }
}
