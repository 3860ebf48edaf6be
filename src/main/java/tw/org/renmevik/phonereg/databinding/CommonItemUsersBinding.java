/*
 * Binds the common_item_users row layout, a LinearLayout with an arrow ImageView and a user ID
 * TextView. An adapter can call inflate(inflater, parent, false) to get a row with layout
 * parameters from the list without adding it itself, or call bind on a row it is reusing. bind
 * throws if either child is missing, so the fields of a returned binding are always set.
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

public final class CommonItemUsersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView txtLiCommonItemUserId;

  private CommonItemUsersBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView txtLiCommonItemUserId) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.txtLiCommonItemUserId = txtLiCommonItemUserId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonItemUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonItemUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false on the inflater; the root is attached only when attachToParent asks
    // for it, and then parent must be non-null.
    View root = inflater.inflate(R.layout.common_item_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonItemUsersBinding bind(@NonNull View rootView) {
    int id;
    // arrow is looked up before the text view, so if both are absent, the error reports arrow.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.txt_li_common_item_user_id;
      TextView txtLiCommonItemUserId = ViewBindings.findChildViewById(rootView, id);
      if (txtLiCommonItemUserId == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CommonItemUsersBinding((LinearLayout) rootView, arrow, txtLiCommonItemUserId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
