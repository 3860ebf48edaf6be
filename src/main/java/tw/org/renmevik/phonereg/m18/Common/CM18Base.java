/*
 * Empty activity base for this module, adding nothing to CBaseActivity.
 */
package tw.org.renmevik.phonereg.m18.Common;

import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM18Base extends CBaseActivity
{
}
