// Stand-in for the holopicker date picker (simonvt.net.holopicker), written for this project;
// only the members its code calls. Simply the platform android.widget.DatePicker (setMaxDate and
// the rest are inherited).
package simonvt.net.holopicker.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {
    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
