/*
 * Holds one sub-item of a menu entry as parsed from the menu JSON; each field stays an empty
 * string unless its key is present.
 */
package tw.org.renmevik.phonereg.common;

public class CCommon_FunctionListDetail {

    public String function_id           = "";
    public String function_name         = "";
    public String function_type      = "";
    public String status             = "";
    public String NeedLogon          = "";
    public String function_class      = "";
    public String LogonFirst         = "";
    public String LogonOption        = "";

}
