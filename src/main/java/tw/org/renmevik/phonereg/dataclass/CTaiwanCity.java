/*
 * Holds a city name, en and Weather strings and its list of CTaiwanZip areas; toString returns
 * city, so the object prints as that name.
 */
package tw.org.renmevik.phonereg.dataclass;

import java.util.List;

public class CTaiwanCity
{
    //------------------------ 類別變數 ------------------------------//
    public String city;
    public String en;
    public String Weather;

    public List<CTaiwanZip> area = null;

    @Override
    public String toString()
    {
        return city;
    }
}
