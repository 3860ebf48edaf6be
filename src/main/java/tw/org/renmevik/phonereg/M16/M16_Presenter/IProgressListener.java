package tw.org.renmevik.phonereg.M16.M16_Presenter;

import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;

/**
 * What an upload (WebService_M16.WS75) reports while it runs: bytes written, the outcome, a failure.
 */
public interface IProgressListener {
    /** Another chunk of the request went out: its size in bytes. */
    void onUpdate(int update);

    void onComplete(UploadResult result);

    void onFailed(String result);
}
