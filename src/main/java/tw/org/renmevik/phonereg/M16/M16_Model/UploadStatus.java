package tw.org.renmevik.phonereg.M16.M16_Model;

/**
 * A step of the upload service's progress: how many more bytes went out, and what happened (flag 0 a file
 * failed, 2 progress, 3 the batch finished).
 */
public class UploadStatus {
    public int accumulationSize;
    public int flag;
}
