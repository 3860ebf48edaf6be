// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;

/**
 * A SOAP Fault read from a reply. The transport leaves it in bodyIn (so a cast of bodyIn to
 * SoapObject fails), and SoapSerializationEnvelope.getResponse() throws it.
 */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    /** faultcode (SOAP 1.1) or Code/Value (SOAP 1.2). */
    public String faultcode;
    /** faultstring (SOAP 1.1) or Reason/Text (SOAP 1.2). */
    public String faultstring;
    /** faultactor (SOAP 1.1) or Role (SOAP 1.2). */
    public String faultactor;
    /** The whole Fault element as read, detail included. */
    public SoapObject detail;

    public SoapFault() {
        super();
    }

    /** Fills the fields from a Fault element already read as a SoapObject. */
    public SoapFault(SoapObject fault) {
        this();
        detail = fault;
        faultcode = text(fault, "faultcode", "Code");
        faultstring = text(fault, "faultstring", "Reason");
        faultactor = text(fault, "faultactor", "Role");
    }

    private static String text(SoapObject fault, String name11, String name12) {
        for (int i = 0; i < fault.getPropertyCount(); i++) {
            org.ksoap2.serialization.PropertyInfo pi = new org.ksoap2.serialization.PropertyInfo();
            fault.getPropertyInfo(i, pi);
            if (name11.equals(pi.name) || name12.equals(pi.name)) {
                Object v = pi.getValue();
                // SOAP 1.2 wraps the text one level down (Code/Value, Reason/Text).
                while (v instanceof SoapObject && ((SoapObject) v).getPropertyCount() > 0) {
                    v = ((SoapObject) v).getProperty(0);
                }
                return v instanceof SoapObject ? "" : String.valueOf(v);
            }
        }
        return null;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
