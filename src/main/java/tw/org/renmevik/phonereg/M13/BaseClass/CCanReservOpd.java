/*
 * Plain holder of three public string fields, all null until set, with no behavior.
 */
package tw.org.renmevik.phonereg.M13.BaseClass;

public class CCanReservOpd {
    public String DatRange, Dptcnm;
    public String Patopdno;
}
