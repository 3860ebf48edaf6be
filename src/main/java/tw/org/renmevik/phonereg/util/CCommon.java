/*
 * Declares the public class CCommon, which has no fields or methods.
 */
package tw.org.renmevik.phonereg.util;

public class CCommon
{
}
