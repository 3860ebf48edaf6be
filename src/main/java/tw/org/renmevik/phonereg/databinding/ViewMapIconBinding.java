/*
 * Binds the single ImageView map_icon of a layout whose views are inflated straight into a
 * caller-supplied parent. The parent itself therefore serves as the binding's root.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

/**
 * A view binding class for the merged layout view_map_icon.xml.
 */
public final class ViewMapIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView mapIcon;

  private ViewMapIconBinding(@NonNull View rootView, @NonNull ImageView mapIcon) {
    this.rootView = rootView;
    this.mapIcon = mapIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with a
    // NullPointerException whose message is "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent. Its return value is not
    // needed, because bind searches parent.
    inflater.inflate(R.layout.view_map_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMapIconBinding bind(@NonNull View rootView) {
    // id is set before the block so the error path below can name the missing view.
    int id = R.id.map_icon;
    missingId: {
      ImageView mapIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapIcon == null) {
        break missingId;
      }

      return new ViewMapIconBinding(rootView, mapIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
