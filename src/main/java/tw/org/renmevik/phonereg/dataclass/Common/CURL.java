/*
 * Serializable pair of a display label and a URL, both defaulting to "".
 */
package tw.org.renmevik.phonereg.dataclass.Common;

import java.io.Serializable;

public class CURL implements Serializable {
    public String display   = "";
    public String url       = "";
}
