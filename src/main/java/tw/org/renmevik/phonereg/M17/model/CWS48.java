package tw.org.renmevik.phonereg.M17.model;

/**
 * One doctor of a hospital (WS48_2 resultList row): doctor code DRNO, name DRNM, department DPTNO / DPTNM and
 * specialty. The doctor list shows and filters these; a tap asks WSG03 for DRNO's profile.
 */
public class CWS48 {
    public String DRNO = "";
    public String DRNM = "";
    public String DPTNO = "";
    public String DPTNM = "";
    public String SPECIALTY = "";

    /** The text the doctor list's filter matches: name, department and specialty. */
    @Override
    public String toString() {
        return DRNM + " " + DPTNM + " " + SPECIALTY;
    }
}
