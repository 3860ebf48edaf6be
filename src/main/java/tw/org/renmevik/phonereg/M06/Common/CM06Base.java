/*
 * Empty activity base for the M06 screens, inheriting everything from CBaseActivity.
 */
package tw.org.renmevik.phonereg.M06.Common;

import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM06Base extends CBaseActivity {

}
