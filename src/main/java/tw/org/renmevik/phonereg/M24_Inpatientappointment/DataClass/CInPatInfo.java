/*
 * Serializable record of one result row; every field starts as an empty string, so keys absent
 * from the JSON leave "" rather than null. The E21 query fills LOC through STS, while the E22
 * query also fills DTKSECMK through BEDNOCLSSEQ and strips the text null from those.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass;

import java.io.Serializable;

public class CInPatInfo implements Serializable
{
    public String LOC   =   "";     //分院別
    public String LOCNM =   "";     //分院別名
    public String CHTNO =   "";     //病歷號
    public String NAME  =   "";     //姓名
    public String INSUID =  "";     //Insurance ID
    public String INSUNM =  "";     //Insurance Name
    public String DPT   =   "";     //住院科別
    public String DPTNM =   "";     //住院科別名
    public String DRID  =   "";     //住院醫師ID
    public String DRCNM =   "";     //住院醫師姓名
    public String PEADDATSEQFST = "";
    public String PEADDATSEQSED = "";
    public String OPERDAT = "";
    public String OPERMSG = "";
    public String ADR   =   "";
    public String TEL   =   "";
    public String STS   =   "";     //住院紀錄代碼
    public String DTKSECMK = "";
    public String UNSEX = "";
    public String LTDPT = "";
    public String LTDRID = "";
    public String EXTINS = "";
    public String BEDNOCLSSEQ = "";
}
