/*
 * Finds the header bar's back button and title text under a root view and keeps them in typed
 * fields. inflate builds the layout and hands it to bind. bind looks up each view by id in turn
 * and fails on the first one absent.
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
 * Binding for inc_bar_header, the screen header bar (back button and title) that screens carry
 * under the id inc_bar_header.
 */
public final class IncBarHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnHeaderBack;

  @NonNull
  public final TextView txtHeaderTitle;

  private IncBarHeaderBinding(@NonNull LinearLayout rootView, @NonNull Button btnHeaderBack,
      @NonNull TextView txtHeaderTitle) {
    this.rootView = rootView;
    this.btnHeaderBack = btnHeaderBack;
    this.txtHeaderTitle = txtHeaderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncBarHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncBarHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root stays detached unless the caller asks for it. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.inc_bar_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncBarHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still naming that view, so the exception below reports
    // the first missing one by its resource name.
    missingId: {
      id = R.id.btn_header_back;
      Button btnHeaderBack = ViewBindings.findChildViewById(rootView, id);
      if (btnHeaderBack == null) {
        break missingId;
      }

      id = R.id.txt_header_title;
      TextView txtHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new IncBarHeaderBinding((LinearLayout) rootView, btnHeaderBack, txtHeaderTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
