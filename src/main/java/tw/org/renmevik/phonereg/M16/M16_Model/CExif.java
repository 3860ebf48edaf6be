package tw.org.renmevik.phonereg.M16.M16_Model;

/**
 * The orientation read from a JPEG's Exif block (ImageUtils.Exif.getOrientation): 0, 90, 180 or 270 degrees, or -1
 * with the reason it could not be read.
 */
public class CExif {
    public int orientation;
    public String msg;

    public CExif(int orientation, String msg) {
        this.orientation = orientation;
        this.msg = msg;
    }
}
