/*
 * Gives typed access to the thirteen views of the common_pat_query_input form: an ID-type spinner,
 * ID number and birthday inputs each in both a TextInputEditText and a plain EditText form, a year
 * checkbox, a captcha image and its entry box, the LinearLayouts common_pat_info_input and
 * layout_captcha, two ImageViews and a birthday label. inflate creates the LinearLayout tree and
 * passes it to bind, which resolves the views one after another and throws on the first that is
 * absent. Every field is required, so the layout must contain both the current and the _old
 * variants of the ID and birthday inputs.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import tw.org.renmevik.phonereg.R;

public final class CommonPatQueryInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ImageView01;

  @NonNull
  public final ImageView ImageView02;

  @NonNull
  public final CheckBox chkCommonYearAd;

  /**
   * A LinearLayout found by its ID under the root; it is a different object from the root that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout commonPatInfoInput;

  @NonNull
  public final TextInputEditText edtCommonBirthday;

  /**
   * Required just like edtCommonBirthday: removing either view from the layout makes bind throw
   * for every caller.
   */
  @NonNull
  public final EditText edtCommonBirthdayOld;

  @NonNull
  public final EditText edtCommonCaptcha;

  @NonNull
  public final TextInputEditText edtCommonIdNum;

  /**
   * The plain EditText counterpart of edtCommonIdNum; both must be present in the layout for bind
   * to succeed.
   */
  @NonNull
  public final EditText edtCommonIdNumOld;

  /**
   * Holds the captcha image, while edtCommonCaptcha receives the typed answer; both are bound
   * separately from layoutCaptcha.
   */
  @NonNull
  public final ImageView imageCommonCaptcha;

  @NonNull
  public final LinearLayout layoutCaptcha;

  @NonNull
  public final Spinner spCommonIdType;

  @NonNull
  public final TextView txtCommonBirthday;

  private CommonPatQueryInputBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ImageView01, @NonNull ImageView ImageView02,
      @NonNull CheckBox chkCommonYearAd, @NonNull LinearLayout commonPatInfoInput,
      @NonNull TextInputEditText edtCommonBirthday, @NonNull EditText edtCommonBirthdayOld,
      @NonNull EditText edtCommonCaptcha, @NonNull TextInputEditText edtCommonIdNum,
      @NonNull EditText edtCommonIdNumOld, @NonNull ImageView imageCommonCaptcha,
      @NonNull LinearLayout layoutCaptcha, @NonNull Spinner spCommonIdType,
      @NonNull TextView txtCommonBirthday) {
    this.rootView = rootView;
    this.ImageView01 = ImageView01;
    this.ImageView02 = ImageView02;
    this.chkCommonYearAd = chkCommonYearAd;
    this.commonPatInfoInput = commonPatInfoInput;
    this.edtCommonBirthday = edtCommonBirthday;
    this.edtCommonBirthdayOld = edtCommonBirthdayOld;
    this.edtCommonCaptcha = edtCommonCaptcha;
    this.edtCommonIdNum = edtCommonIdNum;
    this.edtCommonIdNumOld = edtCommonIdNumOld;
    this.imageCommonCaptcha = imageCommonCaptcha;
    this.layoutCaptcha = layoutCaptcha;
    this.spCommonIdType = spCommonIdType;
    this.txtCommonBirthday = txtCommonBirthday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonPatQueryInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonPatQueryInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; when attachToParent is true, it must be
    // non-null for the addView that follows.
    View root = inflater.inflate(R.layout.common_pat_query_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonPatQueryInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups follow the order of the fields, so when several views are missing, only the
      // first in this sequence is reported. For example, if ImageView02 and layout_captcha are
      // both absent, the message names ImageView02.
      id = R.id.ImageView01;
      ImageView ImageView01 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView01 == null) {
        break missingId;
      }

      id = R.id.ImageView02;
      ImageView ImageView02 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView02 == null) {
        break missingId;
      }

      id = R.id.chk_common_year_ad;
      CheckBox chkCommonYearAd = ViewBindings.findChildViewById(rootView, id);
      if (chkCommonYearAd == null) {
        break missingId;
      }

      id = R.id.common_pat_info_input;
      LinearLayout commonPatInfoInput = ViewBindings.findChildViewById(rootView, id);
      if (commonPatInfoInput == null) {
        break missingId;
      }

      id = R.id.edt_common_birthday;
      // The variable is typed TextInputEditText, so the view with this ID must be that class or a
      // subclass; a plain EditText would fail the implicit cast.
      TextInputEditText edtCommonBirthday = ViewBindings.findChildViewById(rootView, id);
      if (edtCommonBirthday == null) {
        break missingId;
      }

      id = R.id.edt_common_birthday_old;
      EditText edtCommonBirthdayOld = ViewBindings.findChildViewById(rootView, id);
      if (edtCommonBirthdayOld == null) {
        break missingId;
      }

      id = R.id.edt_common_captcha;
      EditText edtCommonCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (edtCommonCaptcha == null) {
        break missingId;
      }

      id = R.id.edt_common_id_num;
      TextInputEditText edtCommonIdNum = ViewBindings.findChildViewById(rootView, id);
      if (edtCommonIdNum == null) {
        break missingId;
      }

      id = R.id.edt_common_id_num_old;
      EditText edtCommonIdNumOld = ViewBindings.findChildViewById(rootView, id);
      if (edtCommonIdNumOld == null) {
        break missingId;
      }

      id = R.id.image_common_captcha;
      ImageView imageCommonCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (imageCommonCaptcha == null) {
        break missingId;
      }

      id = R.id.layout_captcha;
      LinearLayout layoutCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (layoutCaptcha == null) {
        break missingId;
      }

      id = R.id.sp_common_id_type;
      Spinner spCommonIdType = ViewBindings.findChildViewById(rootView, id);
      if (spCommonIdType == null) {
        break missingId;
      }

      id = R.id.txt_common_birthday;
      TextView txtCommonBirthday = ViewBindings.findChildViewById(rootView, id);
      if (txtCommonBirthday == null) {
        break missingId;
      }

      // All thirteen views are passed by position, so this argument list must match the
      // constructor's parameter order. Several arguments share a type (ImageView, EditText,
      // TextInputEditText, LinearLayout), so a swap would still compile but would bind the wrong
      // view to a field.
      return new CommonPatQueryInputBinding((LinearLayout) rootView, ImageView01, ImageView02,
          chkCommonYearAd, commonPatInfoInput, edtCommonBirthday, edtCommonBirthdayOld,
          edtCommonCaptcha, edtCommonIdNum, edtCommonIdNumOld, imageCommonCaptcha, layoutCaptcha,
          spCommonIdType, txtCommonBirthday);
    }
    // Only reached by a break, when id still holds the ID of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
