/*
 * Pairs a display text with a zip string; toString returns text, so the object prints as that
 * text.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CTaiwanZip {

    //------------------------ 類別變數 ------------------------------//
    public String text;
    public String zip;

    @Override
    public String toString() {
        return text;
    }
}
