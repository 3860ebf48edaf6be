package tw.org.renmevik.phonereg.M03_Reg.CCommon;

import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

/**
 * Base activity of the registration screens. Adds nothing; the screens override initUI,
 * getBundleData and afterNetPass, and use the password check and dialogs of CBaseActivity.
 */
public class CM03Base extends CBaseActivity {

}
