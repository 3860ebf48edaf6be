/*
 * Binds the common_dialog_loading layout, a LinearLayout that holds a message TextView and a
 * ProgressBar. Callers either inflate it here or pass an existing root to bind, which checks that
 * both children exist before building the holder. Setting the text or the progress is left to
 * whoever holds the fields.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

public final class CommonDialogLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loadingMessage;

  @NonNull
  public final ProgressBar progressBar;

  private CommonDialogLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loadingMessage, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.loadingMessage = loadingMessage;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the view joins it only when attachToParent is
    // true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.common_dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Two required lookups share one error path: whichever fails first leaves its ID in id for the
    // message below.
    missingId: {
      id = R.id.loadingMessage;
      TextView loadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (loadingMessage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type in the layout would throw
      // ClassCastException here.
      return new CommonDialogLoadingBinding((LinearLayout) rootView, loadingMessage, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
