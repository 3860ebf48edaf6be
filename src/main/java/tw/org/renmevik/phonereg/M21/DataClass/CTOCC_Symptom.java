/*
 * Serializable holder of a single TEXT string, which toString returns as is.
 */
package tw.org.renmevik.phonereg.M21.DataClass;

import java.io.Serializable;

public class CTOCC_Symptom implements Serializable
{
    //Symptom
    public String TEXT;


    public String toString ()
    {
        return this.TEXT;
    }
}
