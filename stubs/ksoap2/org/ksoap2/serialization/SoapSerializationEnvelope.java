// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope whose body is a SoapObject. Writing: the SoapObject is Body's first element, named
 * by its name in its namespace, with one child element per property (in that namespace when
 * dotNet is true, as .NET expects; in no namespace otherwise). Reading: Body's first element
 * becomes bodyIn as a SoapObject, each child a SoapPrimitive (leaf) or a nested SoapObject;
 * a Fault becomes a SoapFault in bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Write parameters in the method's namespace (.NET style). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** First property of bodyIn (the XResult); throws the SoapFault when the reply was a fault. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    @Override
    protected void writeBody(XmlSerializer xs) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            String ns = so.getNamespace() == null ? "" : so.getNamespace();
            writeObject(xs, ns, so.getName(), so);
        } else {
            super.writeBody(xs);
        }
    }

    private void writeObject(XmlSerializer xs, String ns, String name, SoapObject so) throws IOException {
        String childNs = "";
        if (dotNet) {
            childNs = so.getNamespace() == null ? ns : so.getNamespace();
            if (!childNs.equals(xs.getNamespace()) && !childNs.isEmpty()) {
                xs.setPrefix("", childNs); // xmlns="..." on this element
            }
        }
        xs.startTag(ns, name);
        for (int i = 0; i < so.getPropertyCount(); i++) {
            PropertyInfo pi = new PropertyInfo();
            so.getPropertyInfo(i, pi);
            String pns = pi.namespace != null ? pi.namespace : childNs;
            if (pi.value instanceof SoapObject) {
                writeObject(xs, pns, pi.name, (SoapObject) pi.value);
            } else {
                xs.startTag(pns, pi.name);
                if (pi.value == null) {
                    xs.attribute(XSI, "nil", "true");
                } else {
                    xs.text(pi.value.toString()); // the serializer escapes it
                }
                xs.endTag(pns, pi.name);
            }
        }
        xs.endTag(ns, name);
    }

    @Override
    protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        if (p.nextTag() == XmlPullParser.END_TAG) {
            return; // empty Body
        }
        boolean fault = "Fault".equals(p.getName())
                && (ENV.equals(p.getNamespace()) || ENV2003.equals(p.getNamespace()));
        SoapObject first = (SoapObject) read(p, true);
        bodyIn = fault ? new SoapFault(first) : first;
        // Anything after the first element is skipped.
        int ev;
        while ((ev = p.next()) != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.START_TAG) {
                skip(p);
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", p, null);
            }
        }
    }

    /**
     * Reads the element whose start tag is current, ending on its end tag: a SoapObject when it
     * has child elements (or asObject), null when xsi:nil, otherwise a SoapPrimitive of its text.
     */
    private static Object read(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
        String ns = p.getNamespace();
        String name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        SoapObject obj = asObject ? new SoapObject(ns, name) : null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                if (obj == null) {
                    obj = new SoapObject(ns, name);
                }
                String childNs = p.getNamespace();
                String childName = p.getName();
                Object value = read(p, false);
                obj.addProperty(childName, value);
                obj.properties.get(obj.properties.size() - 1).namespace = childNs;
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                break;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", p, null);
            }
        }
        if (obj != null) {
            return obj;
        }
        return nil ? null : new SoapPrimitive(ns, name, text.toString());
    }
}
