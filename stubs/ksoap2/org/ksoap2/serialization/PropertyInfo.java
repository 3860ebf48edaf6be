// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2.serialization;

/** Name, namespace and value of one property of a SoapObject. */
public class PropertyInfo {
    public String name;
    /** Namespace of the property element; null means the owner's. */
    public String namespace;
    public Object value;

    public PropertyInfo() {
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
