package tw.org.renmevik.phonereg;

import com.journeyapps.barcodescanner.CaptureActivity;

//設定activity在app中為可以反轉
public class CaptureActivityAnyOrientation extends CaptureActivity {
}
