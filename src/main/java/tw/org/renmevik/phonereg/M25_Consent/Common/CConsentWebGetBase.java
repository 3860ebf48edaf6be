/*
 * Consent-module subclass of CWebGetBase that adds no members of its own.
 */
package tw.org.renmevik.phonereg.M25_Consent.Common;

import tw.org.renmevik.phonereg._common_ys.CWebGetBase;

public class CConsentWebGetBase extends CWebGetBase {
}
