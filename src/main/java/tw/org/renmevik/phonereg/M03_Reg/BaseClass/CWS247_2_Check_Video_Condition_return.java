/*
 * Holds one WS247_2_2 result entry; the constructor sets all six fields to "", so keys missing
 * from the reply read as empty strings rather than null.
 */
package tw.org.renmevik.phonereg.M03_Reg.BaseClass;

public class CWS247_2_Check_Video_Condition_return {
    public String KD01;
    public String KD02;
    public String KD03;
    public String KD04;
    public String KD05;
    public String KD06;

    public CWS247_2_Check_Video_Condition_return(){
        KD01 = "";
        KD02 = "";
        KD03 = "";
        KD04 = "";
        KD05 = "";
        KD06 = "";
    }
}
