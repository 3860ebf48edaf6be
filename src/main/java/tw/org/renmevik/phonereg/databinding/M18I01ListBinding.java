/*
 * Gives typed access to the schedule list screen. inflate builds m18_i01_list and passes the root
 * to bind. bind looks up the back button, header, list, right button and title in that order, and
 * builds the binding only when all five exist. getRoot returns the stored root.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

/**
 * Holds the views of R.layout.m18_i01_list (M18I01List): the header and the schedule list. Every field is set once
 * in bind and is never null after construction.
 */
public final class M18I01ListBinding implements ViewBinding {
  /**
   * The inflated layout root, reachable only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActivityBack;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ListView list;

  @NonNull
  public final Button right;

  @NonNull
  public final TextView title;

  private M18I01ListBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnActivityBack,
      @NonNull LinearLayout header,
      @NonNull ListView list,
      @NonNull Button right,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnActivityBack = btnActivityBack;
    this.header = header;
    this.list = list;
    this.right = right;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static M18I01ListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means nothing is attached and the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static M18I01ListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m18_i01_list, parent, false);
    // The root is added here rather than by the inflater, so bind always gets the inflated root
    // itself. With attachToParent true, the parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M18I01ListBinding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_activity_back;
      Button btnActivityBack = ViewBindings.findChildViewById(rootView, id);
      if (btnActivityBack == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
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

      // Reached only after all five lookups succeed; the root must be a LinearLayout, or the cast
      // throws.
      return new M18I01ListBinding((LinearLayout) rootView, btnActivityBack, header, list, right, title);
    }
    // Turns the numeric id into its resource name, in the package:id/name form, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
