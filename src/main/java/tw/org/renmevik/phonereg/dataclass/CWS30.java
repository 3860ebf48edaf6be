package tw.org.renmevik.phonereg.dataclass;

/**
 * One row of WS30: a registration (LOC, date, session, department, doctor) and the slot it is
 * proposed to move to (the fields ending in 2), with the change note and its CHRGUID.
 */
public class CWS30 {
    public String LOC, PTCNM, OPDVSDAT, SHF, RGSDPT, RGSDPTCNM, DRNO, DRCNM;
    public String OPDVSDAT2, SHF2, rgsdpt2, RGSDPTCNM2, DRNO2, DRCNM2;
    public String OPDODRMK, CHRGUID;
}
