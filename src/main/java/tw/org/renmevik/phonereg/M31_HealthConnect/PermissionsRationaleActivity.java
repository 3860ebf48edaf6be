/*
 * Declares an empty class with no fields or methods.
 */
package tw.org.renmevik.phonereg.M31_HealthConnect;

public class PermissionsRationaleActivity{

}
