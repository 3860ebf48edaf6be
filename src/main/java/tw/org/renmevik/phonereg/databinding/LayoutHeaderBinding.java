/*
 * Binds the shared header bar. bind looks up the back button, the right button and the title under
 * the root, in that order, and the private constructor stores them with the root. inflate creates
 * the layout first and then calls bind.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

/**
 * Holds typed references to the views of layout_header: the back button, the title and the right button.
 */
public final class LayoutHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActivityBack;

  /**
   * This is the same id, R.id.right, that BasePreferenceFragmentCompat looks up in its activity.
   */
  @NonNull
  public final Button right;

  @NonNull
  public final TextView title;

  private LayoutHeaderBinding(@NonNull LinearLayout rootView, @NonNull Button btnActivityBack,
      @NonNull Button right, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnActivityBack = btnActivityBack;
    this.right = right;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout params from the XML are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_header, parent, false);
    // Attaching here, not in the inflater, means bind always receives the layout's own root.
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeaderBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_activity_back;
      Button btnActivityBack = ViewBindings.findChildViewById(rootView, id);
      if (btnActivityBack == null) {
        break missingId;
      }

      id = R.id.right;
      Button right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutHeaderBinding((LinearLayout) rootView, btnActivityBack, right, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
