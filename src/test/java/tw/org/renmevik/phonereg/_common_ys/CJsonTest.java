/*
 * Checks that CJson.FilterJson keeps, in their original order, only the JSON objects whose value
 * for the key matches the given string as text.
 */
package tw.org.renmevik.phonereg._common_ys;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CJsonTest {

    @Test
    public void filterKeepsMatchingObjectsInOrderAndComparesStringForms() throws Exception {
        // A bare string, an object without dept and a numeric dept are mixed in; none of them may
        // break the filter.
        JSONArray rows = new JSONArray("[{\"dept\":\"0100\",\"n\":1},\"not an object\",{\"dept\":\"0200\",\"n\":2},"
                + "{\"n\":3},{\"dept\":\"0100\",\"n\":4},{\"dept\":100,\"n\":5}]");
        JSONArray kept = CJson.FilterJson(rows, "dept", "0100");
        assertEquals(2, kept.length());
        assertEquals(1, kept.getJSONObject(0).getInt("n"));
        assertEquals(4, kept.getJSONObject(1).getInt("n"));
        // Numeric 100 matches "100" through its text, while the "0100" rows do not.
        assertEquals(5, CJson.FilterJson(rows, "dept", "100").getJSONObject(0).getInt("n"));
        assertEquals(0, CJson.FilterJson(rows, "dept", "0300").length());
    }
}
