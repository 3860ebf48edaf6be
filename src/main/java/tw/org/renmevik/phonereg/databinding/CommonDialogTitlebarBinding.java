/*
 * Binds the common_dialog_titlebar layout, a LinearLayout with one title TextView. inflate builds
 * the tree and passes it to bind, which checks for the title view. The holder only exposes
 * lblCommonDialogTitle and the root, and changes nothing itself.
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

public final class CommonDialogTitlebarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblCommonDialogTitle;

  private CommonDialogTitlebarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblCommonDialogTitle) {
    this.rootView = rootView;
    this.lblCommonDialogTitle = lblCommonDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogTitlebarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters but is joined only through the addView call that
    // follows, which requires a non-null parent.
    View root = inflater.inflate(R.layout.common_dialog_titlebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogTitlebarBinding bind(@NonNull View rootView) {
    // With only one required view, no labelled block is needed: a failed lookup throws at once,
    // naming lbl_common_dialog_title.
    int id = R.id.lbl_common_dialog_title;
    TextView lblCommonDialogTitle = ViewBindings.findChildViewById(rootView, id);
    if (lblCommonDialogTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout root to be a LinearLayout.
    return new CommonDialogTitlebarBinding((LinearLayout) rootView, lblCommonDialogTitle);
  }
}
