// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2;

/** One HTTP header, as a key and a value. */
public class HeaderProperty {
    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + ": " + value;
    }
}
