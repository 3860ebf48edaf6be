/*
 * Binds the main menu screen, whose root ConstraintLayout holds a nested ConstraintLayout, a
 * horizontal scroll view, many image buttons, six text views, an image view, an AppCompat text
 * view and a bottom TabLayout. The inflate methods load the menu layout and hand its root to bind.
 * bind resolves each child by ID in a fixed order and stores the results in public final fields,
 * so callers set listeners and text through the returned object. Every lookup but the settings tab
 * item must succeed, or bind throws a NullPointerException naming the missing ID. The settings tab
 * item is replaced by a detached instance instead.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import tw.org.renmevik.phonereg.R;

/**
 * Each instance refers to exactly one inflated tree, and its fields are final. Inflating the menu
 * again therefore needs a new binding from bind rather than reuse of this one.
 */
public final class M999i01MainmenuBinding implements ViewBinding {
  /**
   * The menu's outermost view, returned by getRoot; this is the view to set as content or add to a
   * parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnM999i01Boo;

  @NonNull
  public final ImageButton btnM999i01Er;

  @NonNull
  public final ImageButton btnM999i01Exam;

  /**
   * The numbered function buttons are separate fields rather than an array, so code that walks
   * them must name each of the fourteen, 0 through 13.
   */
  @NonNull
  public final ImageButton btnM999i01Functions0;

  @NonNull
  public final ImageButton btnM999i01Functions1;

  @NonNull
  public final ImageButton btnM999i01Functions10;

  @NonNull
  public final ImageButton btnM999i01Functions11;

  @NonNull
  public final ImageButton btnM999i01Functions12;

  @NonNull
  public final ImageButton btnM999i01Functions13;

  @NonNull
  public final ImageButton btnM999i01Functions2;

  @NonNull
  public final ImageButton btnM999i01Functions3;

  @NonNull
  public final ImageButton btnM999i01Functions4;

  @NonNull
  public final ImageButton btnM999i01Functions5;

  @NonNull
  public final ImageButton btnM999i01Functions6;

  @NonNull
  public final ImageButton btnM999i01Functions7;

  @NonNull
  public final ImageButton btnM999i01Functions8;

  @NonNull
  public final ImageButton btnM999i01Functions9;

  @NonNull
  public final ImageButton btnM999i01HealthManager;

  @NonNull
  public final ImageButton btnM999i01HospitalSelect;

  @NonNull
  public final ImageButton btnM999i01Hospitalized;

  @NonNull
  public final ImageButton btnM999i01HospitalizedNew;

  @NonNull
  public final ImageButton btnM999i01Reg;

  /**
   * Unlike the other fields, this one need not be a view from the inflated tree; see bind for when
   * it is a detached TabItem.
   */
  @NonNull
  public final TabItem btnM999i01Setting;

  @NonNull
  public final HorizontalScrollView hsvRowM01i01Functions;

  @NonNull
  public final ImageButton imgM999i01Hosptial;

  /**
   * A nested ConstraintLayout below the root, not the root itself; use getRoot for the outermost
   * view.
   */
  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final TextView mainMenuTitle;

  @NonNull
  public final TextView mainMenuTitle2;

  @NonNull
  public final TextView mainMenuTitle22;

  @NonNull
  public final TextView mainMenuTitle23;

  @NonNull
  public final TextView mainMenuTitle3;

  @NonNull
  public final TextView mainMenuTitle4;

  @NonNull
  public final TabLayout tabM999i01Bottom;

  /**
   * Declared as ImageView despite its txt prefix, so only ImageView methods are available on it
   * without a cast.
   */
  @NonNull
  public final ImageView txtHospitalBg;

  /**
   * Typed as AppCompatTextView, so the view under this ID must be that class or a subclass;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView txtM999i01Hospitalname;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found.
   */
  private M999i01MainmenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnM999i01Boo, @NonNull ImageButton btnM999i01Er,
      @NonNull ImageButton btnM999i01Exam, @NonNull ImageButton btnM999i01Functions0,
      @NonNull ImageButton btnM999i01Functions1, @NonNull ImageButton btnM999i01Functions10,
      @NonNull ImageButton btnM999i01Functions11, @NonNull ImageButton btnM999i01Functions12,
      @NonNull ImageButton btnM999i01Functions13, @NonNull ImageButton btnM999i01Functions2,
      @NonNull ImageButton btnM999i01Functions3, @NonNull ImageButton btnM999i01Functions4,
      @NonNull ImageButton btnM999i01Functions5, @NonNull ImageButton btnM999i01Functions6,
      @NonNull ImageButton btnM999i01Functions7, @NonNull ImageButton btnM999i01Functions8,
      @NonNull ImageButton btnM999i01Functions9, @NonNull ImageButton btnM999i01HealthManager,
      @NonNull ImageButton btnM999i01HospitalSelect, @NonNull ImageButton btnM999i01Hospitalized,
      @NonNull ImageButton btnM999i01HospitalizedNew, @NonNull ImageButton btnM999i01Reg,
      @NonNull TabItem btnM999i01Setting, @NonNull HorizontalScrollView hsvRowM01i01Functions,
      @NonNull ImageButton imgM999i01Hosptial, @NonNull ConstraintLayout layoutTop,
      @NonNull TextView mainMenuTitle, @NonNull TextView mainMenuTitle2,
      @NonNull TextView mainMenuTitle22, @NonNull TextView mainMenuTitle23,
      @NonNull TextView mainMenuTitle3, @NonNull TextView mainMenuTitle4,
      @NonNull TabLayout tabM999i01Bottom, @NonNull ImageView txtHospitalBg,
      @NonNull AppCompatTextView txtM999i01Hospitalname) {
    this.rootView = rootView;
    this.btnM999i01Boo = btnM999i01Boo;
    this.btnM999i01Er = btnM999i01Er;
    this.btnM999i01Exam = btnM999i01Exam;
    this.btnM999i01Functions0 = btnM999i01Functions0;
    this.btnM999i01Functions1 = btnM999i01Functions1;
    this.btnM999i01Functions10 = btnM999i01Functions10;
    this.btnM999i01Functions11 = btnM999i01Functions11;
    this.btnM999i01Functions12 = btnM999i01Functions12;
    this.btnM999i01Functions13 = btnM999i01Functions13;
    this.btnM999i01Functions2 = btnM999i01Functions2;
    this.btnM999i01Functions3 = btnM999i01Functions3;
    this.btnM999i01Functions4 = btnM999i01Functions4;
    this.btnM999i01Functions5 = btnM999i01Functions5;
    this.btnM999i01Functions6 = btnM999i01Functions6;
    this.btnM999i01Functions7 = btnM999i01Functions7;
    this.btnM999i01Functions8 = btnM999i01Functions8;
    this.btnM999i01Functions9 = btnM999i01Functions9;
    this.btnM999i01HealthManager = btnM999i01HealthManager;
    this.btnM999i01HospitalSelect = btnM999i01HospitalSelect;
    this.btnM999i01Hospitalized = btnM999i01Hospitalized;
    this.btnM999i01HospitalizedNew = btnM999i01HospitalizedNew;
    this.btnM999i01Reg = btnM999i01Reg;
    this.btnM999i01Setting = btnM999i01Setting;
    this.hsvRowM01i01Functions = hsvRowM01i01Functions;
    this.imgM999i01Hosptial = imgM999i01Hosptial;
    this.layoutTop = layoutTop;
    this.mainMenuTitle = mainMenuTitle;
    this.mainMenuTitle2 = mainMenuTitle2;
    this.mainMenuTitle22 = mainMenuTitle22;
    this.mainMenuTitle23 = mainMenuTitle23;
    this.mainMenuTitle3 = mainMenuTitle3;
    this.mainMenuTitle4 = mainMenuTitle4;
    this.tabM999i01Bottom = tabM999i01Bottom;
    this.txtHospitalBg = txtHospitalBg;
    this.txtM999i01Hospitalname = txtM999i01Hospitalname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static M999i01MainmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML have nothing to build layout
    // params from and are not kept. Use the three-argument form with the eventual parent when
    // those attributes matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static M999i01MainmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays false because inflate with true returns the parent rather than the new root,
    // and bind must receive the menu's own root.
    View root = inflater.inflate(R.layout.m999i01_mainmenu, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static M999i01MainmenuBinding bind(@NonNull View rootView) {
    // The first required view that cannot be found leaves the block and is reported by its ID.
    int id;
    // Code after this block is reached only through a break, because the block's one normal exit
    // is the return at its end.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is reported.
      // For example, if both functions_10 and functions_2 were absent, the message would name
      // functions_10, because 10 is looked up before 2.
      id = R.id.btn_m999i01_boo;
      // findChildViewById returns the first descendant matching the ID. Its generic result is cast
      // to ImageButton at this assignment, so a view of another class under this ID throws
      // ClassCastException.
      ImageButton btnM999i01Boo = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Boo == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_er;
      ImageButton btnM999i01Er = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Er == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_exam;
      ImageButton btnM999i01Exam = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Exam == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_0;
      ImageButton btnM999i01Functions0 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions0 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_1;
      ImageButton btnM999i01Functions1 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions1 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_10;
      ImageButton btnM999i01Functions10 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions10 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_11;
      ImageButton btnM999i01Functions11 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions11 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_12;
      ImageButton btnM999i01Functions12 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions12 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_13;
      ImageButton btnM999i01Functions13 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions13 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_2;
      ImageButton btnM999i01Functions2 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions2 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_3;
      ImageButton btnM999i01Functions3 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions3 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_4;
      ImageButton btnM999i01Functions4 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions4 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_5;
      ImageButton btnM999i01Functions5 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions5 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_6;
      ImageButton btnM999i01Functions6 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions6 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_7;
      ImageButton btnM999i01Functions7 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions7 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_8;
      ImageButton btnM999i01Functions8 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions8 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_functions_9;
      ImageButton btnM999i01Functions9 = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Functions9 == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_health_manager;
      ImageButton btnM999i01HealthManager = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01HealthManager == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_hospital_select;
      ImageButton btnM999i01HospitalSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01HospitalSelect == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_hospitalized;
      ImageButton btnM999i01Hospitalized = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Hospitalized == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_hospitalized_new;
      ImageButton btnM999i01HospitalizedNew = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01HospitalizedNew == null) {
        break missingId;
      }

      id = R.id.btn_m999i01_reg;
      ImageButton btnM999i01Reg = ViewBindings.findChildViewById(rootView, id);
      if (btnM999i01Reg == null) {
        break missingId;
      }

      // id is still updated here, but this lookup never breaks out of the block, so a missing
      // settings tab item never ends up in the exception message.
      id = R.id.btn_m999i01_setting;
      // The tab layout consumes its TabItem children during inflation, so none remains under this
      // ID in the inflated tree; a detached TabItem stands in for it.
      TabItem btnM999i01Setting = ViewBindings.findChildViewById(rootView, id);
      // Because of this fallback the field is never null. The detached TabItem is not in the tree,
      // though, so anything set on it has no visible effect; reach the tab itself through
      // tabM999i01Bottom.
      if (btnM999i01Setting == null) {
        btnM999i01Setting = new TabItem(rootView.getContext());
      }

      id = R.id.hsv_row_m01i01_functions;
      HorizontalScrollView hsvRowM01i01Functions = ViewBindings.findChildViewById(rootView, id);
      if (hsvRowM01i01Functions == null) {
        break missingId;
      }

      id = R.id.img_m999i01_hosptial;
      ImageButton imgM999i01Hosptial = ViewBindings.findChildViewById(rootView, id);
      if (imgM999i01Hosptial == null) {
        break missingId;
      }

      id = R.id.layout_top;
      // findChildViewById searches only below the root, so this layout must be a descendant; a
      // root carrying this ID would not satisfy the lookup.
      ConstraintLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.main_menu_title;
      TextView mainMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuTitle == null) {
        break missingId;
      }

      id = R.id.main_menu_title2;
      TextView mainMenuTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuTitle2 == null) {
        break missingId;
      }

      id = R.id.main_menu_title22;
      TextView mainMenuTitle22 = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuTitle22 == null) {
        break missingId;
      }

      id = R.id.main_menu_title23;
      TextView mainMenuTitle23 = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuTitle23 == null) {
        break missingId;
      }

      id = R.id.main_menu_title3;
      TextView mainMenuTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuTitle3 == null) {
        break missingId;
      }

      id = R.id.main_menu_title4;
      TextView mainMenuTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuTitle4 == null) {
        break missingId;
      }

      id = R.id.tab_m999i01_bottom;
      TabLayout tabM999i01Bottom = ViewBindings.findChildViewById(rootView, id);
      if (tabM999i01Bottom == null) {
        break missingId;
      }

      id = R.id.txtHospitalBg;
      ImageView txtHospitalBg = ViewBindings.findChildViewById(rootView, id);
      if (txtHospitalBg == null) {
        break missingId;
      }

      id = R.id.txt_m999i01_hospitalname;
      AppCompatTextView txtM999i01Hospitalname = ViewBindings.findChildViewById(rootView, id);
      if (txtM999i01Hospitalname == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Most of them share
      // the type ImageButton, so swapping two still compiles and binds the wrong buttons to
      // fields.
      return new M999i01MainmenuBinding((ConstraintLayout) rootView, btnM999i01Boo, btnM999i01Er,
          btnM999i01Exam, btnM999i01Functions0, btnM999i01Functions1, btnM999i01Functions10,
          btnM999i01Functions11, btnM999i01Functions12, btnM999i01Functions13, btnM999i01Functions2,
          btnM999i01Functions3, btnM999i01Functions4, btnM999i01Functions5, btnM999i01Functions6,
          btnM999i01Functions7, btnM999i01Functions8, btnM999i01Functions9, btnM999i01HealthManager,
          btnM999i01HospitalSelect, btnM999i01Hospitalized, btnM999i01HospitalizedNew, btnM999i01Reg,
          btnM999i01Setting, hsvRowM01i01Functions, imgM999i01Hosptial, layoutTop, mainMenuTitle,
          mainMenuTitle2, mainMenuTitle22, mainMenuTitle23, mainMenuTitle3, mainMenuTitle4,
          tabM999i01Bottom, txtHospitalBg, txtM999i01Hospitalname);
    }
    // getResourceName gives the full form, e.g. "tw.org.renmevik.phonereg:id/btn_m999i01_reg" for the
    // register button, so the message names both package and entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for any missing view except the settings tab item, which never breaks out of the
    // block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
