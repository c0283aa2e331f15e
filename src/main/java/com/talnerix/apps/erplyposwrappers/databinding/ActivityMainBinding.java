/*
 * Binds the activity_main layout to typed fields: a root LinearLayoutCompat (also exposed as
 * container), two buttons, an image, an internet-check panel and a WebView. inflate builds the
 * layout and passes its root to bind. bind looks up each child by ID and either returns a binding
 * holding all of them or throws, naming the first ID it could not find. The fields are final and
 * non-null, so a binding exists only when every view was found.
 */
package com.talnerix.apps.erplyposwrappers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnerix.apps.erplyposwrappers.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Button btnInternetchk;

  /**
   * Same object as the root view. bind fills it by casting rootView, not by an ID lookup.
   */
  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout internetCheckBody;

  @NonNull
  public final Button openNetSetting;

  @NonNull
  public final WebView webViewContainer;

  private ActivityMainBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull Button btnInternetchk, @NonNull LinearLayoutCompat container,
      @NonNull ImageView imageView, @NonNull LinearLayout internetCheckBody,
      @NonNull Button openNetSetting, @NonNull WebView webViewContainer) {
    this.rootView = rootView;
    this.btnInternetchk = btnInternetchk;
    this.container = container;
    this.imageView = imageView;
    this.internetCheckBody = internetCheckBody;
    this.openNetSetting = openNetSetting;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned View is the layout's own root, which bind needs;
    // attaching through the inflater would return the parent instead. When attachToParent is true,
    // parent must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    missingId: {
      // Several IDs come from the com.talnerix.apps.poscayanstar R class and others from the local
      // one, so both resources must resolve to the same inflated layout.
      id = com.talnerix.apps.poscayanstar.R.id.btn_internetchk;
      Button btnInternetchk = ViewBindings.findChildViewById(rootView, id);
      if (btnInternetchk == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayoutCompat. No ID
      // check guards it.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.internet_check_body;
      LinearLayout internetCheckBody = ViewBindings.findChildViewById(rootView, id);
      if (internetCheckBody == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.open_net_setting;
      Button openNetSetting = ViewBindings.findChildViewById(rootView, id);
      if (openNetSetting == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.webViewContainer;
      WebView webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayoutCompat) rootView, btnInternetchk, container,
          imageView, internetCheckBody, openNetSetting, webViewContainer);
    }
    // id still holds the last ID tried, which is the one whose lookup returned null. For example,
    // if imageView is absent, the checks stop there and the message names R.id.imageView; the
    // views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
