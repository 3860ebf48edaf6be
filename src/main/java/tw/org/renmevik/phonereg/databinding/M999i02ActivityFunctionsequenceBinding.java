/*
 * Binds a screen whose root LinearLayout holds two buttons, a drag list view and an included
 * header layout. inflate loads the layout and passes its root to bind. bind looks up each child by
 * ID in order and wraps the included view in its own header binding. Any missing ID ends in a
 * NullPointerException naming it.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.woxthebox.draglistview.DragListView;

import tw.org.renmevik.phonereg.R;

public final class M999i02ActivityFunctionsequenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnM999i02Cancel;

  @NonNull
  public final Button btnM999i02Save;

  @NonNull
  public final DragListView dlvM999i02FunctionList;

  /**
   * A nested binding, not a view; its views are reached through its own fields, and its root is
   * the view found under the include's ID.
   */
  @NonNull
  public final IncBarHeaderBinding incBarHeader;

  private M999i02ActivityFunctionsequenceBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnM999i02Cancel, @NonNull Button btnM999i02Save,
      @NonNull DragListView dlvM999i02FunctionList, @NonNull IncBarHeaderBinding incBarHeader) {
    this.rootView = rootView;
    this.btnM999i02Cancel = btnM999i02Cancel;
    this.btnM999i02Save = btnM999i02Save;
    this.dlvM999i02FunctionList = dlvM999i02FunctionList;
    this.incBarHeader = incBarHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static M999i02ActivityFunctionsequenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static M999i02ActivityFunctionsequenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the new root rather than the parent, which
    // is what bind expects.
    View root = inflater.inflate(R.layout.m999i02_activity_functionsequence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M999i02ActivityFunctionsequenceBinding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_m999i02_cancel;
      Button btnM999i02Cancel = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i02Cancel == null) {
        break missingId;
      }

      id = R.id.btn_m999i02_save;
      Button btnM999i02Save = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i02Save == null) {
        break missingId;
      }

      id = R.id.dlv_m999i02_function_list;
      DragListView dlvM999i02FunctionList = ViewBindings.findChildViewById(rootView, id);
      if (dlvM999i02FunctionList == null) {
        break missingId;
      }

      // Only the include's root is checked here, and its inner views are resolved by
      // IncBarHeaderBinding.bind. This block's message can therefore name only the include's own
      // ID, never one of the header's inner views.
      id = R.id.inc_bar_header;
      View incBarHeader = ViewBindings.findChildViewById(rootView, id);
      if (incBarHeader == null) {
        break missingId;
      }
      IncBarHeaderBinding binding_incBarHeader = IncBarHeaderBinding.bind(incBarHeader);

      // The cast requires the layout's root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new M999i02ActivityFunctionsequenceBinding((LinearLayout) rootView, btnM999i02Cancel,
          btnM999i02Save, dlvM999i02FunctionList, binding_incBarHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
