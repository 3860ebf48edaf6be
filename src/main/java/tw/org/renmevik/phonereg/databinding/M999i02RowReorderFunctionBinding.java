/*
 * Binds a small layout whose root LinearLayout holds an image view and a text view. A caller
 * either inflates the layout through inflate or passes an existing view to bind. bind finds both
 * children by ID and returns a binding holding them, or throws a NullPointerException naming the
 * first missing ID.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

public final class M999i02RowReorderFunctionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgRowReorder;

  @NonNull
  public final TextView txtM999i02RowFunctionName;

  private M999i02RowReorderFunctionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgRowReorder, @NonNull TextView txtM999i02RowFunctionName) {
    this.rootView = rootView;
    this.imgRowReorder = imgRowReorder;
    this.txtM999i02RowFunctionName = txtM999i02RowFunctionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static M999i02RowReorderFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the containing list as parent with attachToParent false keeps the root's layout_
   * attributes while leaving the row unattached for the caller to add.
   */
  @NonNull
  public static M999i02RowReorderFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m999i02_row_reorder_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M999i02RowReorderFunctionBinding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    missingId: {
      // The image view is looked up first, so when both children are missing the message names
      // img_row_reorder.
      id = R.id.img_row_reorder;
      ImageView imgRowReorder = ViewBindings.findChildViewById(rootView, id);
      if (imgRowReorder == null) {
        break missingId;
      }

      id = R.id.txt_m999i02_row_function_name;
      TextView txtM999i02RowFunctionName = ViewBindings.findChildViewById(rootView, id);
      if (txtM999i02RowFunctionName == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new M999i02RowReorderFunctionBinding((LinearLayout) rootView, imgRowReorder,
          txtM999i02RowFunctionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
