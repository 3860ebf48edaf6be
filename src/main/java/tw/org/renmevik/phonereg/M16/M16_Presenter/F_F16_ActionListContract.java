package tw.org.renmevik.phonereg.M16.M16_Presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;

/**
 * The upload tool's action list and its presenter.
 */
public interface F_F16_ActionListContract {

    interface IView {
        void onReceiver(Context context, Intent intent) throws Exception;

        /** The photos left over from earlier uploads (empty when none). */
        void checkFileTaskPostExecute(Context context, List<UploadResult> results);

        /** The photos chosen in the album were handed to the upload service. */
        void onUploadPublicAlbumFinish();
    }
}
