/*
 * Gives typed access to the pharmacy list screen. inflate builds m18_i02_list and passes its root
 * to bind. bind looks up seven views in order (back button, refresh button, header, list, right
 * button, title and query time text) and builds the binding only if all of them are found. The
 * first missing one ends binding with a NullPointerException that names its resource. getRoot
 * returns the root itself.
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
 * Holds the views of R.layout.m18_i02_list (M18I02Activity): the header, the query time, the refresh button and the pharmacy list. Every field is set once
 * in bind and is never null after construction.
 */
public final class M18I02ListBinding implements ViewBinding {
  /**
   * The inflated root, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActivityBack;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ListView list;

  @NonNull
  public final Button right;

  @NonNull
  public final TextView title;

  /**
   * Text view for the query time, the last view bind looks up.
   */
  @NonNull
  public final TextView tvQueryTime;

  private M18I02ListBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnActivityBack,
      @NonNull Button btnRefresh,
      @NonNull LinearLayout header,
      @NonNull ListView list,
      @NonNull Button right,
      @NonNull TextView title,
      @NonNull TextView tvQueryTime) {
    this.rootView = rootView;
    this.btnActivityBack = btnActivityBack;
    this.btnRefresh = btnRefresh;
    this.header = header;
    this.list = list;
    this.right = right;
    this.title = title;
    this.tvQueryTime = tvQueryTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static M18I02ListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and its XML layout params are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static M18I02ListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m18_i02_list, parent, false);
    // Attachment is done here after inflation, so bind always receives the layout root. A null
    // parent with attachToParent true throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M18I02ListBinding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_activity_back;
      Button btnActivityBack = ViewBindings.findChildViewById(rootView, id);
      if (btnActivityBack == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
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

      id = R.id.tv_query_time;
      TextView tvQueryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvQueryTime == null) {
        break missingId;
      }

      // All seven views exist when control gets here. A root that is not a LinearLayout makes this
      // cast throw ClassCastException.
      return new M18I02ListBinding((LinearLayout) rootView, btnActivityBack, btnRefresh, header, list, right, title, tvQueryTime);
    }
    // getResourceName gives the full name, such as package:id/tv_query_time, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
