/*
 * Binds the activity_custom_funtion layout, whose root holds a FrameLayout and an included header.
 * inflate creates the layout and calls bind. bind finds both children by ID, wraps the header view
 * in its own LayoutHeaderBinding and builds this binding. A missing child throws with the ID's
 * resource name.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

public final class ActivityCustomFuntionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frame;

  /**
   * A nested binding for the header view, built by LayoutHeaderBinding.bind and not held as a
   * plain view.
   */
  @NonNull
  public final LayoutHeaderBinding header;

  private ActivityCustomFuntionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frame, @NonNull LayoutHeaderBinding header) {
    this.rootView = rootView;
    this.frame = frame;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomFuntionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomFuntionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates first and then calls addView, so parent only supplies layout params here; a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_custom_funtion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomFuntionBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.header;
      // Typed as View because the header is bound again through LayoutHeaderBinding below.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs only after the header view was found, so this method never passes it null.
      LayoutHeaderBinding binding_header = LayoutHeaderBinding.bind(header);

      // The root is cast to ConstraintLayout, so a different root type throws ClassCastException.
      return new ActivityCustomFuntionBinding((ConstraintLayout) rootView, frame, binding_header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
