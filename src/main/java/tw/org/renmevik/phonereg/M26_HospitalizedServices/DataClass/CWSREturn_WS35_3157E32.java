/*
 * Fieldless type; the check-in call returns one instance per result row.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

public class CWSREturn_WS35_3157E32 {
}
