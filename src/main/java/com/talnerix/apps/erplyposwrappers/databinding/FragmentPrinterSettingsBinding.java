/*
 * Binds the views of the printer settings layout into one object of typed, non-null references, so
 * a screen can reach its buttons, spinners, text inputs and progress bar without repeated lookups.
 * Callers either inflate the layout through one of the two inflate methods, which both end in
 * bind, or pass an already inflated root straight to bind. bind resolves each view by id in a
 * fixed order and builds the object only when every lookup succeeds. The first missing view stops
 * it with an exception that names that view. All fields are final and set once in the private
 * constructor, so a binding always describes one view tree.
 */
package com.talnerix.apps.erplyposwrappers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnerix.apps.erplyposwrappers.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, since the constructor is private; holding one keeps strong
 * references to the whole view tree.
 */
public final class FragmentPrinterSettingsBinding implements ViewBinding {
  /**
   * Private root of the inflated tree, exposed through getRoot with its LinearLayout type so
   * callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field points into the tree under rootView and is non-null, because bind refuses to
   * build the object if any lookup returns null.
   */
  @NonNull
  public final LinearLayout bodyPrinterSetting;

  @NonNull
  public final LinearLayout btnBody;

  @NonNull
  public final MaterialButton btnPrintTestPage;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final MaterialButton btnSavePrinterSettings;

  @NonNull
  public final LinearLayout cmpAvailablePrinters;

  @NonNull
  public final LinearLayout cmpPrinterModels;

  @NonNull
  public final LinearLayout connectionTypeLayout;

  @NonNull
  public final TextInputEditText edtCharsPerLine;

  @NonNull
  public final TextInputEditText edtPrintGreyDepth;

  @NonNull
  public final TextView lblAvailablePrinters;

  @NonNull
  public final TextView lblConnectionType;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout settingSection;

  @NonNull
  public final Spinner spinnerAvailablePrinters;

  @NonNull
  public final Spinner spinnerConnectionType;

  @NonNull
  public final Spinner spinnerPrinterModels;

  @NonNull
  public final Spinner spnrVendorType;

  @NonNull
  public final TextInputLayout tiCharsPerLine;

  @NonNull
  public final TextInputLayout tiPrintGreyDepth;

  @NonNull
  public final TextView tvPairBluNote;

  @NonNull
  public final TextView tvVendorType;

  @NonNull
  public final TextView txtConnectionTypeNoPrinters;

  @NonNull
  public final LinearLayout vendorTypeLayout;

  /**
   * Stores the arguments without checks; the non-null guarantee rests on bind, the only caller in
   * this class.
   */
  private FragmentPrinterSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bodyPrinterSetting, @NonNull LinearLayout btnBody,
      @NonNull MaterialButton btnPrintTestPage, @NonNull MaterialButton btnRefresh,
      @NonNull MaterialButton btnSavePrinterSettings, @NonNull LinearLayout cmpAvailablePrinters,
      @NonNull LinearLayout cmpPrinterModels, @NonNull LinearLayout connectionTypeLayout,
      @NonNull TextInputEditText edtCharsPerLine, @NonNull TextInputEditText edtPrintGreyDepth,
      @NonNull TextView lblAvailablePrinters, @NonNull TextView lblConnectionType,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout settingSection,
      @NonNull Spinner spinnerAvailablePrinters, @NonNull Spinner spinnerConnectionType,
      @NonNull Spinner spinnerPrinterModels, @NonNull Spinner spnrVendorType,
      @NonNull TextInputLayout tiCharsPerLine, @NonNull TextInputLayout tiPrintGreyDepth,
      @NonNull TextView tvPairBluNote, @NonNull TextView tvVendorType,
      @NonNull TextView txtConnectionTypeNoPrinters, @NonNull LinearLayout vendorTypeLayout) {
    this.rootView = rootView;
    this.bodyPrinterSetting = bodyPrinterSetting;
    this.btnBody = btnBody;
    this.btnPrintTestPage = btnPrintTestPage;
    this.btnRefresh = btnRefresh;
    this.btnSavePrinterSettings = btnSavePrinterSettings;
    this.cmpAvailablePrinters = cmpAvailablePrinters;
    this.cmpPrinterModels = cmpPrinterModels;
    this.connectionTypeLayout = connectionTypeLayout;
    this.edtCharsPerLine = edtCharsPerLine;
    this.edtPrintGreyDepth = edtPrintGreyDepth;
    this.lblAvailablePrinters = lblAvailablePrinters;
    this.lblConnectionType = lblConnectionType;
    this.progressBar = progressBar;
    this.settingSection = settingSection;
    this.spinnerAvailablePrinters = spinnerAvailablePrinters;
    this.spinnerConnectionType = spinnerConnectionType;
    this.spinnerPrinterModels = spinnerPrinterModels;
    this.spnrVendorType = spnrVendorType;
    this.tiCharsPerLine = tiCharsPerLine;
    this.tiPrintGreyDepth = tiPrintGreyDepth;
    this.tvPairBluNote = tvPairBluNote;
    this.tvVendorType = tvVendorType;
    this.txtConnectionTypeNoPrinters = txtConnectionTypeNoPrinters;
    this.vendorTypeLayout = vendorTypeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrinterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the root's layout_ attributes get no parent to
    // resolve against, and the caller must add the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrinterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. A given parent still
    // supplies layout params for the root, and the call returns the root itself rather than the
    // parent, which bind needs.
    View root = inflater.inflate(R.layout.fragment_printer_settings, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all 24 ids. The root must be a LinearLayout, or the cast in
   * the constructor call throws ClassCastException, and that cast is reached only after every
   * lookup has succeeded.
   */
  @NonNull
  public static FragmentPrinterSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump past the return to the throw below, while id
    // still holds the id that was not found. Lookups run in field order, so only the first missing
    // view is reported. For example, if btnBody is absent, bodyPrinterSetting is found, id becomes
    // R.id.btnBody, the break fires, and the message names btnBody.
    missingId: {
      id = com.talnerix.apps.poscayanstar.R.id.body_printer_setting;
      // findChildViewById searches the views under rootView and returns null when none has the id,
      // which is the only case that breaks out.
      LinearLayout bodyPrinterSetting = ViewBindings.findChildViewById(rootView, id);
      if (bodyPrinterSetting == null) {
        break missingId;
      }

      id = R.id.btnBody;
      LinearLayout btnBody = ViewBindings.findChildViewById(rootView, id);
      if (btnBody == null) {
        break missingId;
      }

      id = R.id.btn_print_test_page;
      MaterialButton btnPrintTestPage = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintTestPage == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_save_printer_settings;
      MaterialButton btnSavePrinterSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePrinterSettings == null) {
        break missingId;
      }

      id = R.id.cmp_available_printers;
      LinearLayout cmpAvailablePrinters = ViewBindings.findChildViewById(rootView, id);
      if (cmpAvailablePrinters == null) {
        break missingId;
      }

      id = R.id.cmp_printer_models;
      LinearLayout cmpPrinterModels = ViewBindings.findChildViewById(rootView, id);
      if (cmpPrinterModels == null) {
        break missingId;
      }

      id = R.id.connectionTypeLayout;
      LinearLayout connectionTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionTypeLayout == null) {
        break missingId;
      }

      id = R.id.edt_chars_per_line;
      TextInputEditText edtCharsPerLine = ViewBindings.findChildViewById(rootView, id);
      if (edtCharsPerLine == null) {
        break missingId;
      }

      id = R.id.edt_print_grey_depth;
      TextInputEditText edtPrintGreyDepth = ViewBindings.findChildViewById(rootView, id);
      if (edtPrintGreyDepth == null) {
        break missingId;
      }

      id = R.id.lbl_available_printers;
      TextView lblAvailablePrinters = ViewBindings.findChildViewById(rootView, id);
      if (lblAvailablePrinters == null) {
        break missingId;
      }

      id = R.id.lbl_connectionType;
      TextView lblConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (lblConnectionType == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.settingSection;
      LinearLayout settingSection = ViewBindings.findChildViewById(rootView, id);
      if (settingSection == null) {
        break missingId;
      }

      id = R.id.spinner_available_printers;
      Spinner spinnerAvailablePrinters = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAvailablePrinters == null) {
        break missingId;
      }

      id = R.id.spinner_connection_type;
      Spinner spinnerConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerConnectionType == null) {
        break missingId;
      }

      id = R.id.spinner_printer_models;
      Spinner spinnerPrinterModels = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPrinterModels == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.spnrVendorType;
      Spinner spnrVendorType = ViewBindings.findChildViewById(rootView, id);
      if (spnrVendorType == null) {
        break missingId;
      }

      id = R.id.ti_chars_per_line;
      TextInputLayout tiCharsPerLine = ViewBindings.findChildViewById(rootView, id);
      if (tiCharsPerLine == null) {
        break missingId;
      }

      id = R.id.ti_print_grey_depth;
      TextInputLayout tiPrintGreyDepth = ViewBindings.findChildViewById(rootView, id);
      if (tiPrintGreyDepth == null) {
        break missingId;
      }

      id = R.id.tvPairBluNote;
      TextView tvPairBluNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPairBluNote == null) {
        break missingId;
      }

      id = R.id.tvVendorType;
      TextView tvVendorType = ViewBindings.findChildViewById(rootView, id);
      if (tvVendorType == null) {
        break missingId;
      }

      id = R.id.txt_connection_type_no_printers;
      TextView txtConnectionTypeNoPrinters = ViewBindings.findChildViewById(rootView, id);
      if (txtConnectionTypeNoPrinters == null) {
        break missingId;
      }

      // Last lookup; getting past it means all 24 views were found.
      id = R.id.vendorTypeLayout;
      LinearLayout vendorTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (vendorTypeLayout == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly. Many arguments share
      // a type (eight LinearLayouts, four Spinners, six TextViews), so a swap would still compile
      // and bind the wrong views to fields.
      return new FragmentPrinterSettingsBinding((LinearLayout) rootView, bodyPrinterSetting, btnBody,
          btnPrintTestPage, btnRefresh, btnSavePrinterSettings, cmpAvailablePrinters,
          cmpPrinterModels, connectionTypeLayout, edtCharsPerLine, edtPrintGreyDepth,
          lblAvailablePrinters, lblConnectionType, progressBar, settingSection,
          spinnerAvailablePrinters, spinnerConnectionType, spinnerPrinterModels, spnrVendorType,
          tiCharsPerLine, tiPrintGreyDepth, tvPairBluNote, tvVendorType, txtConnectionTypeNoPrinters,
          vendorTypeLayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException instead if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the name of the absent view, so a caller that catches this can tell
    // which id was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
