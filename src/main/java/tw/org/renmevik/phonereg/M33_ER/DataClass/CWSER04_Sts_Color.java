package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * Colour of the status bar for an ER status text (the texts of the m33i04_sts_* strings).
 */
public class CWSER04_Sts_Color {
    public String Color = "";

    private static final String[][] COLORS = {
            {"等候看診", "#F9A825"},
            {"診療中", "#1E88E5"},
            {"留院觀察", "#8E24AA"},
            {"等候住院", "#EF6C00"},
            {"離院", "#43A047"},
    };

    /** Any other status gets grey. */
    public static CWSER04_Sts_Color getStsColorFromSts(String sts) {
        CWSER04_Sts_Color theColor = new CWSER04_Sts_Color();
        theColor.Color = "#757575";
        for (String[] c : COLORS) {
            if (c[0].equals(sts)) {
                theColor.Color = c[1];
            }
        }
        return theColor;
    }
}
