/*
 * Serializable holder of four strings, CODE, TEXT, TYPE and TYPENAME; toString returns TEXT alone.
 */
package tw.org.renmevik.phonereg.M21.DataClass;

import java.io.Serializable;

public class CTOCC_Contact implements Serializable
{
    public String CODE;
    public String TEXT;
    public String TYPE;
    public String TYPENAME;

    public String toString ()
    {
        return this.TEXT;
    }
}
