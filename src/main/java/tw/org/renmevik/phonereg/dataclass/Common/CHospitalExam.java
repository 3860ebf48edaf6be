/*
 * Plain holder pairing a name with a url, both empty by default.
 */
package tw.org.renmevik.phonereg.dataclass.Common;

public class CHospitalExam {
    public String name = "";
    public String url = "";
}
