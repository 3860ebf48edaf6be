package tw.org.renmevik.phonereg.M33_ER.DataClass;

/**
 * One sub-item of an ER menu group; theFunctionName says where a tap goes.
 */
public class CM33_FunctionDetailList {
    public String theDisplay = "";
    public String theFunctionName = "";
}
