/*
 * Serializable pairing of one consent job's info with its list of signing-history entries.
 */
package tw.org.renmevik.phonereg.M25_Consent.DataClass.ConcentJob;

import java.io.Serializable;
import java.util.ArrayList;

public class CConsentJob implements Serializable{
    public CConsentJobInfo jobinfo;
    public ArrayList<CConsentJobhists> jobsignhists;
}
