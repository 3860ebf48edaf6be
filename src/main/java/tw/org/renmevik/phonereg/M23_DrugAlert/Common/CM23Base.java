/*
 * Base activity for the module's screens; it gives each subclass a shared mAlertDialog field.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.Common;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * M23 UI基本型態
 *
 */
public class CM23Base extends AppCompatActivity {
    protected AlertDialog mAlertDialog ;
}
