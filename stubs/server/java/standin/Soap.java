// The project's stand-in for the hospital back end (not the real server): SOAP envelopes in and out.
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.helpers.DefaultHandler;
import java.io.ByteArrayInputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads SOAP 1.1 / 1.2 requests and writes {@code <XResponse><XResult>json</XResult></XResponse>} answers. */
public final class Soap {
    public static final String NS11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String NS12 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String TEMPURI = "http://tempuri.org/";

    private Soap() {}

    /** Parses a request body; throws IllegalArgumentException when it is no SOAP envelope with a method in Body. */
    public static Request parse(byte[] body, String contentType, String host, String path) {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setExpandEntityReferences(false);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
            doc = db.parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage());
        }
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(local(env))) throw new IllegalArgumentException("no SOAP Envelope");
        boolean soap12;
        if (NS12.equals(env.getNamespaceURI())) soap12 = true;
        else if (NS11.equals(env.getNamespaceURI())) soap12 = false;
        else soap12 = contentType != null && contentType.toLowerCase().contains("application/soap+xml");

        Element bodyEl = null;
        Map<String, String> header = new LinkedHashMap<>();
        for (Element c : children(env)) {
            if ("Body".equals(local(c))) bodyEl = c;
            else if ("Header".equals(local(c))) collectLeaves(c, header);
        }
        if (bodyEl == null) throw new IllegalArgumentException("no SOAP Body");
        List<Element> inBody = children(bodyEl);
        if (inBody.isEmpty()) throw new IllegalArgumentException("empty SOAP Body");
        Element call = inBody.get(0);

        List<Map.Entry<String, String>> params = new ArrayList<>();
        for (Element p : children(call)) params.add(new AbstractMap.SimpleImmutableEntry<>(local(p).trim(), p.getTextContent()));
        return new Request(local(call).trim(), soap12, params, header, host, path);
    }

    /** The answer envelope in the request's SOAP version. */
    public static String respond(String method, boolean soap12, String json) {
        String ns = soap12 ? NS12 : NS11;
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ns + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + TEMPURI + "\"><" + method + "Result>" + escape(json)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    public static String contentType(boolean soap12) {
        return soap12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
    }

    public static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static String local(Node n) {
        String l = n.getLocalName();
        if (l == null) {
            l = n.getNodeName();
            int i = l.indexOf(':');
            if (i >= 0) l = l.substring(i + 1);
        }
        return l;
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) out.add((Element) n);
        return out;
    }

    private static void collectLeaves(Element e, Map<String, String> into) {
        List<Element> kids = children(e);
        if (kids.isEmpty()) into.put(local(e).trim(), e.getTextContent());
        else for (Element k : kids) collectLeaves(k, into);
    }
}
