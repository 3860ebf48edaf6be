/*
 * Filters a JSON array down to the objects whose given key holds a given string value, and returns
 * them as a new JSONArray.
 */
package tw.org.renmevik.phonereg._common_ys;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CJson {
    /**
     * Elements that are not JSON objects map to null and are dropped. Matching compares the text
     * from optString exactly, so a numeric 5 matches "5". Order is kept.
     */
    private static List<JSONObject> filterJsonArrayWithStreams(JSONArray jsonArray, String filterKey, String filterValue) {
        return IntStream.range(0, jsonArray.length())
                .mapToObj(index -> {
                    try {
                        return jsonArray.getJSONObject(index);
                    } catch (Exception e) {
                        return null; // Skip invalid indices
                    }
                })
                .filter(jsonObject -> jsonObject != null && jsonObject.has(filterKey) &&
                        jsonObject.optString(filterKey).equals(filterValue))
                .collect(Collectors.toList());
    }


    /**
     * The input array is left as it is; the matches are copied into a fresh JSONArray.
     */
    static public JSONArray FilterJson(JSONArray jsonArray , String filterKey, String filterValue ) {
        List<JSONObject> filteredList = filterJsonArrayWithStreams(jsonArray, filterKey, filterValue);
        return new JSONArray(filteredList);
    }
}
