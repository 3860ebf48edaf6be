/*
 * Gives typed access to the screen with the two radio choices and the fragment frame. inflate
 * builds m18i01 and passes its root to bind. bind looks up eight views in order (back button, two
 * radio buttons, frame, header, radio group, right button, title) and builds the binding only when
 * each is found. The private constructor just stores them, so a returned binding always holds all
 * eight. getRoot hands back the LinearLayout root.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;

/**
 * Holds the views of R.layout.m18i01 (M18I01Activity): the header, the family / ID radio group and the fragment frame. Every field is set once
 * in bind and is never null after construction.
 */
public final class M18i01Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActivityBack;

  @NonNull
  public final RadioButton btnFamily;

  @NonNull
  public final RadioButton btnManual;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final RadioGroup radio;

  @NonNull
  public final Button right;

  @NonNull
  public final TextView title;

  private M18i01Binding(@NonNull LinearLayout rootView,
      @NonNull Button btnActivityBack,
      @NonNull RadioButton btnFamily,
      @NonNull RadioButton btnManual,
      @NonNull FrameLayout frame,
      @NonNull LinearLayout header,
      @NonNull RadioGroup radio,
      @NonNull Button right,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnActivityBack = btnActivityBack;
    this.btnFamily = btnFamily;
    this.btnManual = btnManual;
    this.frame = frame;
    this.header = header;
    this.radio = radio;
    this.right = right;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The same root that was passed to bind, returned typed as LinearLayout.
    return rootView;
  }

  @NonNull
  public static M18i01Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root stays detached and its XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static M18i01Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m18i01, parent, false);
    // Attaching is done after inflation so that bind gets the layout's own root. attachToParent
    // true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M18i01Binding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_activity_back;
      Button btnActivityBack = ViewBindings.findChildViewById(rootView, id);
      if (btnActivityBack == null) {
        break missingId;
      }

      id = R.id.btn_family;
      RadioButton btnFamily = ViewBindings.findChildViewById(rootView, id);
      if (btnFamily == null) {
        break missingId;
      }

      id = R.id.btn_manual;
      RadioButton btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.radio;
      RadioGroup radio = ViewBindings.findChildViewById(rootView, id);
      if (radio == null) {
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

      // Reached only when all eight lookups returned a view. A root that is not a LinearLayout
      // throws ClassCastException at this cast.
      return new M18i01Binding((LinearLayout) rootView, btnActivityBack, btnFamily, btnManual, frame, header, radio, right, title);
    }
    // The id left from the failed lookup is turned into its resource name, for example
    // package:id/radio when the radio group is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
