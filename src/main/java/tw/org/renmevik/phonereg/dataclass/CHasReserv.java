/*
 * Plain holder of three public string fields; it contains no logic.
 */
package tw.org.renmevik.phonereg.dataclass;

public class CHasReserv {

    public String Getdgno, Patopdno, Dptcnm;
}
