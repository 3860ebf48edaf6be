/*
 * Holds one health data record as strings, with either a single date and time (dat, tm) or a start
 * and end range, and orders records by their start moment. A date and a time are joined into one
 * digit string and parsed as a long, so a later moment gives a larger number.
 */
package tw.org.renmevik.phonereg.M31_HealthConnect.DataClass;

import java.io.Serializable;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CWSPHR001_Keylist implements Comparable<CWSPHR001_Keylist>, Serializable {
    public String key;
    public String value;
    public String dat;
    public String tm;
    public String startdat;
    public String starttm;
    public String enddat;
    public String endtm;
    public String uuid;

    /**
     * Every field starts as an empty string, which the methods below treat as unset.
     */
    public CWSPHR001_Keylist(){
        key = "";
        value = "";
        dat="";
        tm = "";
        startdat = "";
        starttm = "";
        enddat = "";
        endtm = "";
        uuid = "";
    }

    /**
     * 提供給本APP顯示使用
     */
    public Long getStartDT(){
        if(startdat.equals("")){
            return 0L;
        }else
        {
            CCommonAPI.DLog("getStartDT", startdat+starttm);
            return Long.parseLong(startdat+starttm);
        }
    }

    /**
     * 提供給本APP顯示使用
     */
    public Long getDT(){
        if(dat.equals("")){
            return 0L;
        }else{
            return Long.parseLong(dat+tm);
        }
    }

    /**
     * 提供Collections.sort使用
     */
    @Override
    public int compareTo(CWSPHR001_Keylist other) {
        // Missing start fields on either record are filled from dat and tm, so point records and
        // range records compare on the same scale. This writes into both objects.
        if(startdat.equals("")){
            startdat = dat;
        }
        if(starttm.equals("")){
            starttm = tm;
        }
        if(other.startdat.equals("")){
            other.startdat = other.dat;
        }
        if(other.starttm.equals("")){
            other.starttm = other.tm;
        }
        return Long.compare(Long.parseLong(startdat+ starttm), Long.parseLong(other.startdat+ other.starttm));
    }
}
