/*
 * Serializable bundle of six strings that start empty, plus a CInPatInfo and a list of
 * CInPatBedInfo, which have no initializer and stay null until assigned.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.io.Serializable;
import java.util.ArrayList;

public class CPatRegData implements Serializable
{
    public String tel_new   =   "" ;            //手機號碼
    public String dtksecmk = "" ;
    public String unsex = "" ;
    public String ltdpt = "" ;                  //轉入科別
    public String ltdrid = "" ;                 //轉入醫師
    public String extins = "" ;                 //自費項目其他說明
    public CInPatInfo theInPatInfo ;
    public ArrayList<CInPatBedInfo> InPatBedInfo ;
}
