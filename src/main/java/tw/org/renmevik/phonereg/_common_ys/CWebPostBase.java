package tw.org.renmevik.phonereg._common_ys;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the JSON web calls sent with POST. Error state lives in the static strsErrorID and
 * strsErrMsg fields, which every subclass shares; callers read them right after the call.
 */
public class CWebPostBase {

    public static String strsErrorID = "";
    public static String strsErrMsg = "";

    /**
     * The parameters as one JSON object text, e.g. {"datefrom":"20240101"}.
     */
    protected static String element2jsonstr(Map<String, String> params) {
        return new JSONObject(params).toString();
    }
}
