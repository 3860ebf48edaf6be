// The project's stand-in for the hospital back end (not the real server): SOAP method registry.
package standin;

import java.util.Map;
import java.util.TreeMap;

/**
 * Method name to handler. Each area class registers its methods in a static
 * {@code register(SoapRegistry r)}; {@link StandInServer#registerAll} calls them.
 */
public final class SoapRegistry {
    private final Map<String, SoapMethod> methods = new TreeMap<>();

    public SoapRegistry add(String method, SoapMethod handler) {
        if (methods.put(method, handler) != null) throw new IllegalStateException("SOAP method registered twice: " + method);
        return this;
    }

    public boolean knows(String method) {
        return methods.containsKey(method);
    }

    public Iterable<String> names() {
        return methods.keySet();
    }

    /** The JSON answer for a request: the handler's, a refusal, or the unknown-method answer. Never throws. */
    public String answer(Request r, State s) {
        SoapMethod m = methods.get(r.method);
        if (m == null) return Answer.fail("stand-in: unknown method " + r.method);
        try {
            synchronized (s) {
                return m.answer(r, s);
            }
        } catch (Answer.Refusal refusal) {
            return Answer.fail(refusal.getMessage());
        } catch (RuntimeException e) {
            System.err.println("stand-in: " + r.method + " failed");
            e.printStackTrace();
            return Answer.fail("stand-in: error in " + r.method + ": " + e);
        }
    }
}
