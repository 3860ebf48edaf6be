/*
 * Holds typed references to the back button, the users ListView, the title text and the tb_m100i02
 * RelativeLayout of the common_activity_users_list layout. Inflation goes through the
 * three-argument inflate, which passes the new root to bind. bind looks the four children up one
 * by one and throws at the first that is absent, so a returned binding always has all four fields
 * set.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

public final class CommonActivityUsersListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCommonUserListBack;

  @NonNull
  public final ListView lvCommonUserListUsers;

  @NonNull
  public final RelativeLayout tbM100i02;

  @NonNull
  public final TextView txtCommonUserListTitle;

  private CommonActivityUsersListBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCommonUserListBack, @NonNull ListView lvCommonUserListUsers,
      @NonNull RelativeLayout tbM100i02, @NonNull TextView txtCommonUserListTitle) {
    this.rootView = rootView;
    this.btnCommonUserListBack = btnCommonUserListBack;
    this.lvCommonUserListUsers = lvCommonUserListUsers;
    this.tbM100i02 = tbM100i02;
    this.txtCommonUserListTitle = txtCommonUserListTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonActivityUsersListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonActivityUsersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters here; attachment happens in the next step and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.common_activity_users_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonActivityUsersListBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order, and the first null result breaks out. For example, if only
    // the title view is missing, the three earlier lookups succeed, id then holds
    // txt_common_user_list_title, and the exception names that view.
    missingId: {
      id = R.id.btn_common_user_list_back;
      Button btnCommonUserListBack = ViewBindings.findChildViewById(rootView, id);
      if (btnCommonUserListBack == null) {
        break missingId;
      }

      id = R.id.lv_common_user_list_users;
      ListView lvCommonUserListUsers = ViewBindings.findChildViewById(rootView, id);
      if (lvCommonUserListUsers == null) {
        break missingId;
      }

      id = R.id.tb_m100i02;
      RelativeLayout tbM100i02 = ViewBindings.findChildViewById(rootView, id);
      if (tbM100i02 == null) {
        break missingId;
      }

      id = R.id.txt_common_user_list_title;
      TextView txtCommonUserListTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCommonUserListTitle == null) {
        break missingId;
      }

      return new CommonActivityUsersListBinding((RelativeLayout) rootView, btnCommonUserListBack,
          lvCommonUserListUsers, tbM100i02, txtCommonUserListTitle);
    }
    // getResourceName turns the numeric ID into its full resource name, so the failure message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
