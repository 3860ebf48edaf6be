// The project's stand-in for the hospital back end (not the real server): a parsed SOAP call.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A SOAP request: the method (local name of the first element in Body) and its child elements in order. */
public final class Request {
    public final String method;
    /** true for SOAP 1.2, false for 1.1; the answer uses the same version. */
    public final boolean soap12;
    /** Child elements of the method element: trimmed local name to text (i:null gives ""), duplicates kept in order. */
    public final List<Map.Entry<String, String>> params;
    /** Leaf elements of the SOAP Header by local name (e.g. Brearer). */
    public final Map<String, String> header;
    public final String host;
    public final String path;

    Request(String method, boolean soap12, List<Map.Entry<String, String>> params,
            Map<String, String> header, String host, String path) {
        this.method = method;
        this.soap12 = soap12;
        this.params = Collections.unmodifiableList(params);
        this.header = Collections.unmodifiableMap(header);
        this.host = host;
        this.path = path;
    }

    /** First value of the first name present (exact name first, then ignoring case); "" when none is. */
    public String get(String... names) {
        for (String n : names) for (Map.Entry<String, String> e : params) if (e.getKey().equals(n)) return e.getValue();
        for (String n : names) for (Map.Entry<String, String> e : params) if (e.getKey().equalsIgnoreCase(n)) return e.getValue();
        return "";
    }

    /** All values of a name in order, e.g. both {@code dpt} elements of WS141. */
    public List<String> getAll(String name) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : params) if (e.getKey().equals(name)) out.add(e.getValue());
        return out;
    }

    public boolean has(String name) {
        for (Map.Entry<String, String> e : params) if (e.getKey().equalsIgnoreCase(name)) return true;
        return false;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(method).append(soap12 ? " (1.2)" : " (1.1)");
        for (Map.Entry<String, String> e : params)
            if (!e.getKey().equalsIgnoreCase("authKey")) b.append(' ').append(e.getKey()).append('=').append(e.getValue());
        return b.toString();
    }
}
