/*
 * Holds typed references to the views of the v_image_viewer layout: a RelativeLayout root, six
 * buttons, a bottom LinearLayout, a WebView, a RelativeLayout named pBar and a SingleLineTextView2
 * title. inflate turns the layout resource into a view tree, optionally adds it to a parent, and
 * hands the root to bind. bind looks up each child by id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The root and RelativeLayout1 refer to
 * the same object, because bind casts the root view for both.
 */
package tw.org.renmevik.phonereg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.view.SingleLineTextView2;

/**
 * A view binding class for the layout v_image_viewer.xml.
 */
public final class VImageViewerBinding implements ViewBinding {
  /**
   * The root view of the layout
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The content view of the layout
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  /**
   * Like every public view field here, this is set once by the constructor and is never null,
   * because bind throws before construction when any lookup fails.
   */
  @NonNull
  public final Button btnBackHome;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnImageViewerBack;

  @NonNull
  public final Button btnImageViewerNextPage;

  @NonNull
  public final Button btnImageViewerPrevoiusPage;

  @NonNull
  public final Button btnImageViewerReload;

  @NonNull
  public final LinearLayout llImageViewerButtom;

  @NonNull
  public final WebView mybrowser;

  @NonNull
  public final RelativeLayout pBar;

  @NonNull
  public final SingleLineTextView2 txtImageViwerTitle;

  /**
   * Private, so bind is the only way to create an instance, and bind calls this only after all ten
   * child lookups have succeeded.
   */
  private VImageViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull Button btnBackHome,
      @NonNull Button btnClose, @NonNull Button btnImageViewerBack,
      @NonNull Button btnImageViewerNextPage, @NonNull Button btnImageViewerPrevoiusPage,
      @NonNull Button btnImageViewerReload, @NonNull LinearLayout llImageViewerButtom,
      @NonNull WebView mybrowser, @NonNull RelativeLayout pBar,
      @NonNull SingleLineTextView2 txtImageViwerTitle) {
    this.rootView = rootView;
    // RelativeLayout1 and rootView end up as the same object, because bind passes the cast root
    // for both.
    this.RelativeLayout1 = RelativeLayout1;
    this.btnBackHome = btnBackHome;
    this.btnClose = btnClose;
    this.btnImageViewerBack = btnImageViewerBack;
    this.btnImageViewerNextPage = btnImageViewerNextPage;
    this.btnImageViewerPrevoiusPage = btnImageViewerPrevoiusPage;
    this.btnImageViewerReload = btnImageViewerReload;
    this.llImageViewerButtom = llImageViewerButtom;
    this.mybrowser = mybrowser;
    this.pBar = pBar;
    this.txtImageViwerTitle = txtImageViwerTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is attached nowhere and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, using parent only to build layout parameters. The
    // root is attached separately below, so the view passed to bind is the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.v_image_viewer, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VImageViewerBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block to the shared error path after it. Success
    // never falls through, because the block ends in a return.
    missingId: {
      // The layout's root is itself the content RelativeLayout; a root of any other type makes
      // this cast throw ClassCastException.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      // id is assigned before each lookup so that, after a break, it still holds the id that was
      // missing. For example, if btn_back_home exists but btn_close does not, the error names
      // btn_close.
      id = R.id.btn_back_home;
      Button btnBackHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackHome == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_image_viewer_back;
      Button btnImageViewerBack = ViewBindings.findChildViewById(rootView, id);
      if (btnImageViewerBack == null) {
        break missingId;
      }

      id = R.id.btnImageViewerNextPage;
      Button btnImageViewerNextPage = ViewBindings.findChildViewById(rootView, id);
      if (btnImageViewerNextPage == null) {
        break missingId;
      }

      id = R.id.btnImageViewerPrevoiusPage;
      Button btnImageViewerPrevoiusPage = ViewBindings.findChildViewById(rootView, id);
      if (btnImageViewerPrevoiusPage == null) {
        break missingId;
      }

      id = R.id.btnImageViewerReload;
      Button btnImageViewerReload = ViewBindings.findChildViewById(rootView, id);
      if (btnImageViewerReload == null) {
        break missingId;
      }

      id = R.id.llImageViewerButtom;
      LinearLayout llImageViewerButtom = ViewBindings.findChildViewById(rootView, id);
      if (llImageViewerButtom == null) {
        break missingId;
      }

      id = R.id.mybrowser;
      WebView mybrowser = ViewBindings.findChildViewById(rootView, id);
      if (mybrowser == null) {
        break missingId;
      }

      id = R.id.pBar;
      RelativeLayout pBar = ViewBindings.findChildViewById(rootView, id);
      if (pBar == null) {
        break missingId;
      }

      id = R.id.txtImageViwerTitle;
      // The lookup result is cast to the variable's type, so a view of another class under this id
      // throws ClassCastException here instead of breaking to the error path.
      SingleLineTextView2 txtImageViwerTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtImageViwerTitle == null) {
        break missingId;
      }

      return new VImageViewerBinding((RelativeLayout) rootView, RelativeLayout1, btnBackHome,
          btnClose, btnImageViewerBack, btnImageViewerNextPage, btnImageViewerPrevoiusPage,
          btnImageViewerReload, llImageViewerButtom, mybrowser, pBar, txtImageViwerTitle);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:type/entry, so the message thrown next names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
