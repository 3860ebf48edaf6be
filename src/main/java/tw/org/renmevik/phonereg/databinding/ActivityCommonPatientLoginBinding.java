/*
 * Holds typed references to the views of the activity_common_patient_login layout. inflate creates
 * the layout and hands its root to bind. bind looks up fifteen child views by ID, stops at the
 * first one that is missing, and otherwise passes them all to the private constructor. Callers
 * then reach the views through the public final fields and getRoot. Because each field is set once
 * in the constructor, a binding never holds a partly bound view tree.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import tw.org.renmevik.phonereg.R;

public final class ActivityCommonPatientLoginBinding implements ViewBinding {
  /**
   * The layout's top-level view. bind casts the inflated root to RelativeLayout, so a layout with
   * any other root type throws ClassCastException there.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is set once by the constructor and is non-null after a successful bind.
   */
  @NonNull
  public final Button btnCommonPatientLogonCameraDesc;

  @NonNull
  public final Button btnCommonPatientLogonConsentManual;

  @NonNull
  public final Button btnCommonPatientLogonQuery;

  @NonNull
  public final Button btnTitleBack;

  @NonNull
  public final LinearLayout llM24i01Bottom;

  @NonNull
  public final LinearLayout llM25i01ConsentHelp;

  @NonNull
  public final ListView lvCommonPatientLogonFamily;

  @NonNull
  public final RelativeLayout rlCommonPatientLogonTitle;

  @NonNull
  public final ScrollView svCommonPatientLogonInfo;

  @NonNull
  public final ScrollView svCommonPatientLogonPatInput;

  @NonNull
  public final TabLayout tabsCommonPatientLogon;

  /**
   * The two TabItem fields are required like the rest: bind throws if either ID is not found under
   * the root.
   */
  @NonNull
  public final TabItem tbtnCommonPatientLogonInputId;

  @NonNull
  public final TabItem tbtnCommonPatientLogonSelectFamily;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView txtCommonPatientLogonTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityCommonPatientLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCommonPatientLogonCameraDesc,
      @NonNull Button btnCommonPatientLogonConsentManual, @NonNull Button btnCommonPatientLogonQuery,
      @NonNull Button btnTitleBack, @NonNull LinearLayout llM24i01Bottom,
      @NonNull LinearLayout llM25i01ConsentHelp, @NonNull ListView lvCommonPatientLogonFamily,
      @NonNull RelativeLayout rlCommonPatientLogonTitle,
      @NonNull ScrollView svCommonPatientLogonInfo,
      @NonNull ScrollView svCommonPatientLogonPatInput, @NonNull TabLayout tabsCommonPatientLogon,
      @NonNull TabItem tbtnCommonPatientLogonInputId,
      @NonNull TabItem tbtnCommonPatientLogonSelectFamily, @NonNull TextView textView15,
      @NonNull TextView txtCommonPatientLogonTitle) {
    this.rootView = rootView;
    this.btnCommonPatientLogonCameraDesc = btnCommonPatientLogonCameraDesc;
    this.btnCommonPatientLogonConsentManual = btnCommonPatientLogonConsentManual;
    this.btnCommonPatientLogonQuery = btnCommonPatientLogonQuery;
    this.btnTitleBack = btnTitleBack;
    this.llM24i01Bottom = llM24i01Bottom;
    this.llM25i01ConsentHelp = llM25i01ConsentHelp;
    this.lvCommonPatientLogonFamily = lvCommonPatientLogonFamily;
    this.rlCommonPatientLogonTitle = rlCommonPatientLogonTitle;
    this.svCommonPatientLogonInfo = svCommonPatientLogonInfo;
    this.svCommonPatientLogonPatInput = svCommonPatientLogonPatInput;
    this.tabsCommonPatientLogon = tabsCommonPatientLogon;
    this.tbtnCommonPatientLogonInputId = tbtnCommonPatientLogonInputId;
    this.tbtnCommonPatientLogonSelectFamily = tbtnCommonPatientLogonSelectFamily;
    this.textView15 = textView15;
    this.txtCommonPatientLogonTitle = txtCommonPatientLogonTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommonPatientLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommonPatientLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false even when attaching, so parent only supplies layout
    // params and the addView below does the attaching. A null parent with attachToParent true
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_common_patient_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view throws with the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCommonPatientLoginBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first one missing is reported by its resource name.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id holding the first ID
    // that was not found. Lookups run in field order.
    missingId: {
      id = R.id.btn_common_patient_logon_camera_desc;
      Button btnCommonPatientLogonCameraDesc = ViewBindings.findChildViewById(rootView, id);
      if (btnCommonPatientLogonCameraDesc == null) {
        // Leaves the labeled block for the error path below and skips the remaining lookups.
        break missingId;
      }

      id = R.id.btn_common_patient_logon_consent_manual;
      Button btnCommonPatientLogonConsentManual = ViewBindings.findChildViewById(rootView, id);
      if (btnCommonPatientLogonConsentManual == null) {
        break missingId;
      }

      id = R.id.btn_common_patient_logon_query;
      Button btnCommonPatientLogonQuery = ViewBindings.findChildViewById(rootView, id);
      if (btnCommonPatientLogonQuery == null) {
        break missingId;
      }

      id = R.id.btn_title_back;
      Button btnTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTitleBack == null) {
        break missingId;
      }

      id = R.id.ll_m24i01_bottom;
      LinearLayout llM24i01Bottom = ViewBindings.findChildViewById(rootView, id);
      if (llM24i01Bottom == null) {
        break missingId;
      }

      id = R.id.ll_m25i01_consent_help;
      LinearLayout llM25i01ConsentHelp = ViewBindings.findChildViewById(rootView, id);
      if (llM25i01ConsentHelp == null) {
        break missingId;
      }

      id = R.id.lv_common_patient_logon_family;
      ListView lvCommonPatientLogonFamily = ViewBindings.findChildViewById(rootView, id);
      if (lvCommonPatientLogonFamily == null) {
        break missingId;
      }

      id = R.id.rl_common_patient_logon_title;
      RelativeLayout rlCommonPatientLogonTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlCommonPatientLogonTitle == null) {
        break missingId;
      }

      id = R.id.sv_common_patient_logon_info;
      ScrollView svCommonPatientLogonInfo = ViewBindings.findChildViewById(rootView, id);
      if (svCommonPatientLogonInfo == null) {
        break missingId;
      }

      id = R.id.sv_common_patient_logon_pat_input;
      ScrollView svCommonPatientLogonPatInput = ViewBindings.findChildViewById(rootView, id);
      if (svCommonPatientLogonPatInput == null) {
        break missingId;
      }

      id = R.id.tabs_common_patient_logon;
      TabLayout tabsCommonPatientLogon = ViewBindings.findChildViewById(rootView, id);
      if (tabsCommonPatientLogon == null) {
        break missingId;
      }

      id = R.id.tbtn_common_patient_logon_input_id;
      TabItem tbtnCommonPatientLogonInputId = ViewBindings.findChildViewById(rootView, id);
      if (tbtnCommonPatientLogonInputId == null) {
        break missingId;
      }

      id = R.id.tbtn_common_patient_logon_select_family;
      TabItem tbtnCommonPatientLogonSelectFamily = ViewBindings.findChildViewById(rootView, id);
      if (tbtnCommonPatientLogonSelectFamily == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.txt_common_patient_logon_title;
      TextView txtCommonPatientLogonTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCommonPatientLogonTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded.
      return new ActivityCommonPatientLoginBinding((RelativeLayout) rootView,
          btnCommonPatientLogonCameraDesc, btnCommonPatientLogonConsentManual,
          btnCommonPatientLogonQuery, btnTitleBack, llM24i01Bottom, llM25i01ConsentHelp,
          lvCommonPatientLogonFamily, rlCommonPatientLogonTitle, svCommonPatientLogonInfo,
          svCommonPatientLogonPatInput, tabsCommonPatientLogon, tbtnCommonPatientLogonInputId,
          tbtnCommonPatientLogonSelectFamily, textView15, txtCommonPatientLogonTitle);
    }
    // Turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException reports the missing view and is not caught here, so the inflate or
    // bind call fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
