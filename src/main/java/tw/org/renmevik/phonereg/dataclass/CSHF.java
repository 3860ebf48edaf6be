package tw.org.renmevik.phonereg.dataclass;

/**
 * One health-exam time slot and package from WH01, with the age range it is for.
 */
public class CSHF {

    public String SHF, SHF_DESC, SUBPKGNO, ABBRNM, MINAGE, MAXAGE;
}
