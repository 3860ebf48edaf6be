// The project's stand-in for the hospital back end (not the real server): one SOAP method.
package standin;

/**
 * Answers one SOAP method. The returned text is the JSON that goes, XML-escaped, into
 * {@code <XResult>}. Build the usual envelope with {@link Answer}; throw {@link Answer.Refusal}
 * (e.g. from {@link State#patient(Request)}) to answer {"isSuccess":"N","message":...}.
 * Calls run one at a time (the dispatcher holds the State's lock).
 */
@FunctionalInterface
public interface SoapMethod {
    String answer(Request r, State s);
}
