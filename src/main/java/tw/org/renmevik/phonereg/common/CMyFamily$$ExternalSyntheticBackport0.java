/*
 * Declares an empty final class with no fields or methods.
 */
package tw.org.renmevik.phonereg.common;

public final class CMyFamily$$ExternalSyntheticBackport0 {
}
