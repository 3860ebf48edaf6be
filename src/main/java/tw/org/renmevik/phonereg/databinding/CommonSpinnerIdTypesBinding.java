/*
 * Binds the common_spinner_id_types layout, a LinearLayout holding a single TextView for an
 * ID-type name. inflate creates the tree and passes it to bind, which throws if the name view is
 * absent. A spinner adapter can use the three-argument inflate to get a row with parent layout
 * parameters that it does not attach itself.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

public final class CommonSpinnerIdTypesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtSpIdTypeName;

  private CommonSpinnerIdTypesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtSpIdTypeName) {
    this.rootView = rootView;
    this.txtSpIdTypeName = txtSpIdTypeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonSpinnerIdTypesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonSpinnerIdTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only shapes layout parameters; attaching happens below,
    // only on request, and needs a non-null parent.
    View root = inflater.inflate(R.layout.common_spinner_id_types, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonSpinnerIdTypesBinding bind(@NonNull View rootView) {
    // A single required view, so the lookup failure throws directly rather than breaking out of a
    // labelled block.
    int id = R.id.txt_sp_id_type_name;
    TextView txtSpIdTypeName = ViewBindings.findChildViewById(rootView, id);
    if (txtSpIdTypeName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout; the cast throws ClassCastException otherwise.
    return new CommonSpinnerIdTypesBinding((LinearLayout) rootView, txtSpIdTypeName);
  }
}
