// The project's stand-in for the hospital back end (not the real server): answer builders.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard envelope {"isSuccess","message","resultList":[rows]} with string values only
 * (the app's getResult path drops numbers and booleans), plus plain JSON for the odd shapes.
 */
public final class Answer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Answer() {}

    /** A row from name/value pairs, in order; null values become "". */
    public static Map<String, String> row(String... kv) {
        if (kv.length % 2 != 0) throw new IllegalArgumentException("row needs name/value pairs");
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    public static String ok(Collection<? extends Map<String, String>> rows) {
        return envelope("Y", "", rows);
    }

    public static String ok(Map<String, String> oneRow) {
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(oneRow);
        return ok(rows);
    }

    public static String ok(String message, Collection<? extends Map<String, String>> rows) {
        return envelope("Y", message, rows);
    }

    public static String fail(String message) {
        return envelope("N", message, new ArrayList<Map<String, String>>());
    }

    public static String envelope(String isSuccess, String message, Collection<? extends Map<String, String>> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isSuccess", isSuccess);
        m.put("message", message == null ? "" : message);
        m.put("resultList", rows);
        return GSON.toJson(m);
    }

    /** Any other shape (e.g. a resultList object, or "IsSuccess" with a capital I). */
    public static String json(Object any) {
        return GSON.toJson(any);
    }

    /** Thrown by a handler to answer isSuccess "N" with this message. */
    public static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Refusal(String message) {
            super(message, null, false, false);
        }
    }

    public static Refusal refuse(String message) {
        return new Refusal(message);
    }

    /** The hospital of this code, or a refusal naming the unknown code. */
    public static Data.Hospital hospital(State s, String id) {
        Data.Hospital h = s.data.hospital(id);
        if (h == null) throw refuse("院區代碼錯誤: " + id);
        return h;
    }
}
