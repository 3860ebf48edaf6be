// Stand-in for ksoap2-android, written for this project from the app's own call sites
// (own code, not ksoap2's source): only the members the app calls are provided.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** A SOAP envelope: writes Envelope/Header/Body around bodyOut, and reads a reply into bodyIn. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** VER11 or VER12. */
    public int version;
    /** Envelope namespace that goes with the version. */
    public String env;
    /** What is sent in Body (a SoapObject for SoapSerializationEnvelope). */
    public Object bodyOut;
    /** What was read from Body: a SoapObject, a SoapFault, or null. */
    public Object bodyIn;
    /** Elements written into the SOAP Header, if any. */
    public Element[] headerOut;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV2003 : ENV;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole envelope to the serializer (no XML declaration; the caller flushes). */
    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("i", XSI);
        xs.setPrefix("v", env);
        xs.startTag(env, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            xs.startTag(env, "Header");
            for (Element e : headerOut) {
                if (e != null) {
                    e.write(xs);
                }
            }
            xs.endTag(env, "Header");
        }
        xs.startTag(env, "Body");
        writeBody(xs);
        xs.endTag(env, "Body");
        xs.endTag(env, "Envelope");
    }

    /** Writes bodyOut inside Body. Here only a kdom Element is known. */
    protected void writeBody(XmlSerializer xs) throws IOException {
        if (bodyOut instanceof Element) {
            ((Element) bodyOut).write(xs);
        }
    }

    /** Reads a whole reply; the parser must process namespaces. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = null;
        p.nextTag();
        p.require(XmlPullParser.START_TAG, null, "Envelope");
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(p.getName())) {
                parseBody(p);
            } else {
                skip(p); // Header is not kept
            }
        }
    }

    /** Reads Body's content; on return the parser is on Body's end tag. */
    protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        skipContent(p);
    }

    /** Skips the element whose start tag is current, ending on its end tag. */
    protected static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        skipContent(p);
    }

    /** Skips to the end tag that closes the current element. */
    protected static void skipContent(XmlPullParser p) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                depth++;
            } else if (ev == XmlPullParser.END_TAG) {
                depth--;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", p, null);
            }
        }
    }
}
