/*
 * Bare data holder: three public string fields that start null and carry no logic.
 */
package tw.org.renmevik.phonereg.M13.BaseClass;

/**
 * 目前已預約掛號資訊
 */
public class CHasReserv {
    public String Dptcnm, Getdgno;
    public String Patopdno;
}
