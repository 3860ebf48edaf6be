/*
 * Wraps a row layout, a LinearLayout holding two text views, in an object with direct typed
 * references to those views. Both inflate methods end in bind, and a caller holding an already
 * inflated row can call bind directly. bind looks up each child by ID in a fixed order and throws
 * a NullPointerException naming the first ID it cannot find.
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

public final class M33i04RowWaitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtRowWaitCount;

  @NonNull
  public final TextView txtRowWaitDptnname;

  private M33i04RowWaitBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtRowWaitCount, @NonNull TextView txtRowWaitDptnname) {
    this.rootView = rootView;
    this.txtRowWaitCount = txtRowWaitCount;
    this.txtRowWaitDptnname = txtRowWaitDptnname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static M33i04RowWaitBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes from the XML are dropped. Use the three-argument form with the containing list as
    // parent to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static M33i04RowWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be built. Attaching stays false because
    // inflate with true returns the parent instead of the new row, and bind needs the row itself.
    View root = inflater.inflate(R.layout.m33i04_row_wait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M33i04RowWaitBinding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.txt_row_wait_count;
      TextView txtRowWaitCount = ViewBindings.findChildViewById(rootView, id);
      if (txtRowWaitCount == null) {
        break missingId;
      }

      id = R.id.txt_row_wait_dptnname;
      TextView txtRowWaitDptnname = ViewBindings.findChildViewById(rootView, id);
      if (txtRowWaitDptnname == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new M33i04RowWaitBinding((LinearLayout) rootView, txtRowWaitCount, txtRowWaitDptnname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
