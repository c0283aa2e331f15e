/*
 * Binds the dialog_setting_layout layout: a ScrollView root (also exposed as dialogLayout), a
 * cancel button, three FragmentContainerView slots for general, payment and printer settings, and
 * three CardView titles. inflate builds the view tree and hands its root to bind. bind looks up
 * each child in a fixed order and stops at the first one missing, throwing an exception that names
 * that ID. A returned binding therefore always holds all eight views.
 */
package com.talnerix.apps.erplyposwrappers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnerix.apps.erplyposwrappers.R;

public final class DialogSettingLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancelSetting;

  /**
   * Refers to the same ScrollView as rootView, obtained in bind by a cast rather than a child
   * lookup.
   */
  @NonNull
  public final ScrollView dialogLayout;

  @NonNull
  public final FragmentContainerView stubGeneral;

  @NonNull
  public final FragmentContainerView stubPayment;

  @NonNull
  public final FragmentContainerView stubPrinter;

  @NonNull
  public final CardView titleGeneralSetting;

  @NonNull
  public final CardView titlePaymentSetting;

  @NonNull
  public final CardView titlePrinterSetting;

  private DialogSettingLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelSetting, @NonNull ScrollView dialogLayout,
      @NonNull FragmentContainerView stubGeneral, @NonNull FragmentContainerView stubPayment,
      @NonNull FragmentContainerView stubPrinter, @NonNull CardView titleGeneralSetting,
      @NonNull CardView titlePaymentSetting, @NonNull CardView titlePrinterSetting) {
    this.rootView = rootView;
    this.btnCancelSetting = btnCancelSetting;
    this.dialogLayout = dialogLayout;
    this.stubGeneral = stubGeneral;
    this.stubPayment = stubPayment;
    this.stubPrinter = stubPrinter;
    this.titleGeneralSetting = titleGeneralSetting;
    this.titlePaymentSetting = titlePaymentSetting;
    this.titlePrinterSetting = titlePrinterSetting;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated ScrollView rather than the
    // parent; bind needs that root. Attachment, when requested, happens afterwards through
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_setting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    missingId: {
      // IDs come from both the com.talnerix.apps.poscayanstar R class and the local one. Every one of
      // them has to exist in the inflated layout or bind fails.
      id = com.talnerix.apps.poscayanstar.R.id.btnCancelSetting;
      Button btnCancelSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSetting == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ScrollView, before any
      // later ID is checked.
      ScrollView dialogLayout = (ScrollView) rootView;

      // Lookup order decides which ID is reported. If both stubPayment and titlePrinterSetting are
      // absent, only stubPayment is named, because the checks stop there.
      id = R.id.stubGeneral;
      FragmentContainerView stubGeneral = ViewBindings.findChildViewById(rootView, id);
      if (stubGeneral == null) {
        break missingId;
      }

      id = R.id.stubPayment;
      FragmentContainerView stubPayment = ViewBindings.findChildViewById(rootView, id);
      if (stubPayment == null) {
        break missingId;
      }

      id = R.id.stubPrinter;
      FragmentContainerView stubPrinter = ViewBindings.findChildViewById(rootView, id);
      if (stubPrinter == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.title_general_setting;
      CardView titleGeneralSetting = ViewBindings.findChildViewById(rootView, id);
      if (titleGeneralSetting == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.title_payment_setting;
      CardView titlePaymentSetting = ViewBindings.findChildViewById(rootView, id);
      if (titlePaymentSetting == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.title_printer_setting;
      CardView titlePrinterSetting = ViewBindings.findChildViewById(rootView, id);
      if (titlePrinterSetting == null) {
        break missingId;
      }

      return new DialogSettingLayoutBinding((ScrollView) rootView, btnCancelSetting, dialogLayout,
          stubGeneral, stubPayment, stubPrinter, titleGeneralSetting, titlePaymentSetting,
          titlePrinterSetting);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. For
    // example, it gives the btnCancelSetting ID when that button is missing. It throws
    // Resources.NotFoundException if the ID itself is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
