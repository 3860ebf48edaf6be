/*
 * Binds the contact_spinner_row_nothing_selected layout, whose root is itself a TextView, so bind
 * does no child lookup. rootView and text1 are the same object, so callers can use either name.
 * The inflate overloads handle the parent the same way as the other bindings, attaching only on
 * request.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tw.org.renmevik.phonereg.R;

public final class ContactSpinnerRowNothingSelectedBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ContactSpinnerRowNothingSelectedBinding(@NonNull TextView rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSpinnerRowNothingSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactSpinnerRowNothingSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; with attachToParent true, it must be non-null.
    View root = inflater.inflate(R.layout.contact_spinner_row_nothing_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSpinnerRowNothingSelectedBinding bind(@NonNull View rootView) {
    // No lookup runs here to reject a null root, so without this check the casts would let null
    // through and the binding would hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout root is not a TextView.
    TextView text1 = (TextView) rootView;

    return new ContactSpinnerRowNothingSelectedBinding((TextView) rootView, text1);
  }
}
