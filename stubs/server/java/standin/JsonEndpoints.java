// The project's stand-in for the hospital back end (not the real server): plain HTTP/JSON endpoints.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Path to handler for the JSON (non-SOAP) endpoints: /toccacc/..., /api/public/...,
 * /api/routingmaps/Getmap. Dispatch is by path alone (any host), case-insensitive, trailing '/'
 * ignored. Area classes add theirs in {@code register(JsonEndpoints j)}.
 */
public final class JsonEndpoints {

    /** Answers one call: a {@link Reply}, a String (sent as JSON text) or any object (serialized by Gson). */
    @FunctionalInterface
    public interface Endpoint {
        Object answer(Call c, State s);
    }

    /** One HTTP call. */
    public static final class Call {
        public final String method, host, path, body;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;

        Call(String method, String host, String path, String rawQuery, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body == null ? "" : body;
            Map<String, String> q = new LinkedHashMap<>();
            if (rawQuery != null && !rawQuery.isEmpty()) {
                for (String part : rawQuery.split("&")) {
                    int i = part.indexOf('=');
                    String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
                    q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            this.query = Collections.unmodifiableMap(q);
        }

        /** Query parameter, "" when absent (name matched ignoring case). */
        public String q(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return "";
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return "";
        }

        /** The body parsed as JSON (leniently); throws a Refusal when it is not JSON. */
        public JsonElement json() {
            try {
                return JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw Answer.refuse("stand-in: body is not JSON");
            }
        }
    }

    /** A full reply when an endpoint needs another status or content type. */
    public static final class Reply {
        public final int status;
        public final String contentType, body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Map<String, Endpoint> byPath = new TreeMap<>();

    public JsonEndpoints add(String path, Endpoint e) {
        if (byPath.put(norm(path), e) != null) throw new IllegalStateException("endpoint registered twice: " + path);
        return this;
    }

    public Endpoint find(String path) {
        return byPath.get(norm(path));
    }

    public Iterable<String> paths() {
        return byPath.keySet();
    }

    static String norm(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }
}
