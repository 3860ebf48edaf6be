package tw.org.renmevik.phonereg.M100.HMBCommon;

import androidx.appcompat.app.AppCompatActivity;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * Base of the health-bank (健康存摺) screens. The screens keep their own private initUI and
 * getBundleData, so this base declares neither; it gives them the error dialog they share.
 */
public class CHMBBase extends AppCompatActivity {

    /** A dialog with the title (none when empty) and the message, closed by OK. */
    protected void showErrMessage(String title, String msg) {
        CCommonAPI.showMessageDlg(this, title, msg);
    }
}
