package tw.org.renmevik.phonereg.util;

import org.ksoap2.serialization.SoapObject;

/**
 * SOAP request object built by CCallWebServicesKt.
 */
public class MySoapObject extends SoapObject {

    public MySoapObject(String namespace, String name) {
        super(namespace, name);
    }
}
