/*
 * Binds the custom_edittext layout, whose root is itself an EditText, so bind does no ID lookup.
 * PhyCustomEdittext is the same object that getRoot returns. The inflate overloads handle the
 * parent as in the other layouts: it only supplies layout parameters unless attachToParent asks
 * for the view to be added.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tw.org.renmevik.phonereg.R;

public final class CustomEdittextBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  @NonNull
  public final EditText PhyCustomEdittext;

  private CustomEdittextBinding(@NonNull EditText rootView, @NonNull EditText PhyCustomEdittext) {
    this.rootView = rootView;
    this.PhyCustomEdittext = PhyCustomEdittext;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.custom_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomEdittextBinding bind(@NonNull View rootView) {
    // With no lookup to reject a null root, this explicit check stops a binding from being built
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout root is not an EditText.
    EditText PhyCustomEdittext = (EditText) rootView;

    return new CustomEdittextBinding((EditText) rootView, PhyCustomEdittext);
  }
}
