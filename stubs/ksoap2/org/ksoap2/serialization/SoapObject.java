// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with ordered, named properties: the request (method name in the service's
 * namespace plus its parameters) or a parsed reply element with child elements.
 */
public class SoapObject {
    protected String namespace;
    protected String name;
    protected final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** Adds a property; the value is written with String.valueOf, a SoapObject as nested element. */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.name = name;
        pi.value = value;
        properties.add(pi);
        return this;
    }

    /** Adds the property only when value is not null. */
    public SoapObject addPropertyIfValue(String name, Object value) {
        return value == null ? this : addProperty(name, value);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** Value of the index-th property: a SoapPrimitive, a SoapObject, null, or what was added. */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Value of the first property with that name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        PropertyInfo pi = find(name);
        if (pi == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return pi.value;
    }

    /** Text of a leaf property; "" when it is a nested object or null. */
    public String getPrimitivePropertyAsString(String name) {
        Object v = getProperty(name);
        return v == null || v instanceof SoapObject ? "" : v.toString();
    }

    /** Copies the index-th property's name, namespace and value into info. */
    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo pi = properties.get(index);
        info.name = pi.name;
        info.namespace = pi.namespace;
        info.value = pi.value;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo pi : properties) {
            if (name.equals(pi.name)) {
                return pi;
            }
        }
        return null;
    }

    /** Like name{a=1; b=2; }. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('{');
        for (PropertyInfo pi : properties) {
            sb.append(pi.name).append('=').append(pi.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
