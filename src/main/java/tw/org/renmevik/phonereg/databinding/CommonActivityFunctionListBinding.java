/*
 * Wraps the common_activity_function_list layout so callers reach its header include and its
 * expandable list as typed fields instead of repeated ID lookups. Both inflate overloads build the
 * view tree and hand it to bind, and bind can also be called on a tree inflated elsewhere. bind
 * resolves each required child and only then calls the private constructor, so a holder is never
 * built with a child missing.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

public final class CommonActivityFunctionListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IncBarHeaderBinding incBarHeader;

  @NonNull
  public final ExpandableListView lvCommonFunctions;

  private CommonActivityFunctionListBinding(@NonNull RelativeLayout rootView,
      @NonNull IncBarHeaderBinding incBarHeader, @NonNull ExpandableListView lvCommonFunctions) {
    this.rootView = rootView;
    this.incBarHeader = incBarHeader;
    this.lvCommonFunctions = lvCommonFunctions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonActivityFunctionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater with attachToRoot false, so it only supplies layout
   * parameters, and the view is added by hand afterwards. If attachToParent is true, parent must
   * not be null, because addView is called on it.
   */
  @NonNull
  public static CommonActivityFunctionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_activity_function_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonActivityFunctionListBinding bind(@NonNull View rootView) {
    int id;
    // id is set just before each lookup, so when a lookup fails, the break leaves the labelled
    // block still holding the ID that was missing, and the error below can name it.
    missingId: {
      id = R.id.inc_bar_header;
      View incBarHeader = ViewBindings.findChildViewById(rootView, id);
      if (incBarHeader == null) {
        break missingId;
      }
      // The header is an included layout, so the view found for it is wrapped in its own binding
      // through IncBarHeaderBinding.bind.
      IncBarHeaderBinding binding_incBarHeader = IncBarHeaderBinding.bind(incBarHeader);

      id = R.id.lv_common_functions;
      ExpandableListView lvCommonFunctions = ViewBindings.findChildViewById(rootView, id);
      if (lvCommonFunctions == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout; any other root type makes bind
      // throw ClassCastException.
      return new CommonActivityFunctionListBinding((RelativeLayout) rootView, binding_incBarHeader,
          lvCommonFunctions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
