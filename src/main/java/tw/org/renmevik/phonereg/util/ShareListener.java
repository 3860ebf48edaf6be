package tw.org.renmevik.phonereg.util;

/**
 * Tells the caller whether a shared helper operation (a local table cleared, data uploaded) went
 * through.
 */
public interface ShareListener {
    void onFinished(boolean success);
}
