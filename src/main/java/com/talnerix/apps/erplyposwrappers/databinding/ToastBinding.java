/*
 * Binds the views of the toast layout into one object: an accent border frame, a card, two
 * relative layouts and the message text. It uses the same path as the printer settings binding,
 * where inflate creates the tree and bind resolves each view by id. The root itself serves as the
 * container field, so only five views are looked up. A missing view stops bind with an exception
 * naming its id.
 */
package com.talnerix.apps.erplyposwrappers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnerix.apps.erplyposwrappers.R;

public final class ToastBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout buttonAccentBorder;

  @NonNull
  public final CardView buttonCardParent;

  @NonNull
  public final RelativeLayout buttonClickParent;

  @NonNull
  public final RelativeLayout buttonParent;

  /**
   * Same object as rootView, so getRoot and this field return the same view.
   */
  @NonNull
  public final RelativeLayout toastContainer;

  @NonNull
  public final TextView toastText;

  private ToastBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout buttonAccentBorder,
      @NonNull CardView buttonCardParent, @NonNull RelativeLayout buttonClickParent,
      @NonNull RelativeLayout buttonParent, @NonNull RelativeLayout toastContainer,
      @NonNull TextView toastText) {
    this.rootView = rootView;
    this.buttonAccentBorder = buttonAccentBorder;
    this.buttonCardParent = buttonCardParent;
    this.buttonClickParent = buttonClickParent;
    this.buttonParent = buttonParent;
    this.toastContainer = toastContainer;
    this.toastText = toastText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // As in the other bind, a break jumps to the throw with id holding the missing view's id. If
    // toast_text is absent, for example, the four earlier lookups succeed and the message names
    // toast_text.
    missingId: {
      id = com.talnerix.apps.poscayanstar.R.id.button_accent_border;
      FrameLayout buttonAccentBorder = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccentBorder == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.button_card_parent;
      CardView buttonCardParent = ViewBindings.findChildViewById(rootView, id);
      if (buttonCardParent == null) {
        break missingId;
      }

      id = R.id.button_click_parent;
      RelativeLayout buttonClickParent = ViewBindings.findChildViewById(rootView, id);
      if (buttonClickParent == null) {
        break missingId;
      }

      id = R.id.button_parent;
      RelativeLayout buttonParent = ViewBindings.findChildViewById(rootView, id);
      if (buttonParent == null) {
        break missingId;
      }

      // No lookup here; the root is cast directly. A root that is not a RelativeLayout throws
      // ClassCastException at this point, after four lookups but before toast_text is checked.
      RelativeLayout toastContainer = (RelativeLayout) rootView;

      id = com.talnerix.apps.poscayanstar.R.id.toast_text;
      TextView toastText = ViewBindings.findChildViewById(rootView, id);
      if (toastText == null) {
        break missingId;
      }

      return new ToastBinding((RelativeLayout) rootView, buttonAccentBorder, buttonCardParent,
          buttonClickParent, buttonParent, toastContainer, toastText);
    }
    // Uses the same message format as the printer settings binding, built from the last id tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
