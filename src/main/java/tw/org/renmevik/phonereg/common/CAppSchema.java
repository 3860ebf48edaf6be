package tw.org.renmevik.phonereg.common;

/**
 * Holds custom URL scheme constants; nothing here is meant to be instantiated.
 */
public class CAppSchema {
    // URL scheme host for consent
    public static final String SchemeHostConsent = "consent";
}
