/*
 * Process-wide holder for member login state: the logged-in member record, account, a haveDt
 * string and a login flag. getInstance lazily creates one shared instance under the class lock, so
 * every caller reads and writes the same public fields.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.Application;

import tw.org.renmevik.phonereg.M11.dataclass.CMemberRegister;

public class M11_GlobalVar extends Application {

    /**
     * Strings start empty and the flag false, so equals checks on them never meet null before a
     * login.
     */
    protected M11_GlobalVar() {
        loginAccount = "";
        haveDt = "";
        isHealthLogin = false;
    }

    private static M11_GlobalVar mInstance = null;

    public static synchronized M11_GlobalVar getInstance() {
        if (null == mInstance) {
            mInstance = new M11_GlobalVar();
        }
        return mInstance;
    }

    public CMemberRegister memberInfo;
    public String loginAccount;
    public String haveDt;
    public boolean isHealthLogin;
}
