/*
 * Binds the views of the fragment_payment_settings layout to typed final fields that hold merchant
 * text inputs, a terminal IP input, a checkbox and two buttons. Callers create it either through
 * inflate, which inflates the layout and then calls bind, or through bind on an existing root.
 * bind checks each required ID in turn and builds the binding only when all twelve views are
 * present. A missing view raises an exception naming its ID instead of producing a partly filled
 * binding.
 */
package com.talnerix.apps.erplyposwrappers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnerix.apps.erplyposwrappers.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Twelve required view fields plus the root, all assigned once in the private constructor.
 */
public final class FragmentPaymentSettingsBinding implements ViewBinding {
  /**
   * Set from the view passed to bind after a cast, so the layout's root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton bntTestPaymentTerminal;

  @NonNull
  public final LinearLayout bodyPaymentSetting;

  @NonNull
  public final MaterialButton btnSavePaymentSetting;

  @NonNull
  public final TextInputEditText editMerchantKey;

  @NonNull
  public final TextInputEditText editMerchantName;

  @NonNull
  public final TextInputEditText editMerchantSiteID;

  @NonNull
  public final TextInputEditText edtTerminalIp;

  @NonNull
  public final TextInputLayout merchantKeyLayout;

  @NonNull
  public final TextInputLayout merchantNameLayout;

  @NonNull
  public final TextInputLayout merchantSiteIDLayout;

  /**
   * Only the view reference is held; this class never reads or changes its checked state.
   */
  @NonNull
  public final CheckBox secureDeviceConnection;

  @NonNull
  public final TextInputLayout terminalIPBody;

  /**
   * Reachable only from bind, after each view has been found.
   */
  private FragmentPaymentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton bntTestPaymentTerminal, @NonNull LinearLayout bodyPaymentSetting,
      @NonNull MaterialButton btnSavePaymentSetting, @NonNull TextInputEditText editMerchantKey,
      @NonNull TextInputEditText editMerchantName, @NonNull TextInputEditText editMerchantSiteID,
      @NonNull TextInputEditText edtTerminalIp, @NonNull TextInputLayout merchantKeyLayout,
      @NonNull TextInputLayout merchantNameLayout, @NonNull TextInputLayout merchantSiteIDLayout,
      @NonNull CheckBox secureDeviceConnection, @NonNull TextInputLayout terminalIPBody) {
    this.rootView = rootView;
    this.bntTestPaymentTerminal = bntTestPaymentTerminal;
    this.bodyPaymentSetting = bodyPaymentSetting;
    this.btnSavePaymentSetting = btnSavePaymentSetting;
    this.editMerchantKey = editMerchantKey;
    this.editMerchantName = editMerchantName;
    this.editMerchantSiteID = editMerchantSiteID;
    this.edtTerminalIp = edtTerminalIp;
    this.merchantKeyLayout = merchantKeyLayout;
    this.merchantNameLayout = merchantNameLayout;
    this.merchantSiteIDLayout = merchantSiteIDLayout;
    this.secureDeviceConnection = secureDeviceConnection;
    this.terminalIPBody = terminalIPBody;
  }

  /**
   * Returns the root view object itself, the one bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with a null parent and no attaching.
   */
  @NonNull
  public static FragmentPaymentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent, if given, only supplies layout params. Attaching is
    // left to the addView call below.
    View root = inflater.inflate(R.layout.fragment_payment_settings, parent, false);
    // When attachToParent is true, parent must not be null, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree containing the required IDs, so it can bind a root that was inflated
   * elsewhere.
   */
  @NonNull
  public static FragmentPaymentSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup leaves id set to the ID that was not found and jumps past the return to the
    // exception code.
    missingId: {
      // This and the next six IDs come from the com.talnerix.apps.poscayanstar R class, while the
      // last five come from this package's R. Each lookup works only if rootView holds a child
      // with that exact ID value.
      id = com.talnerix.apps.poscayanstar.R.id.bnt_test_payment_terminal;
      MaterialButton bntTestPaymentTerminal = ViewBindings.findChildViewById(rootView, id);
      if (bntTestPaymentTerminal == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.body_payment_setting;
      LinearLayout bodyPaymentSetting = ViewBindings.findChildViewById(rootView, id);
      if (bodyPaymentSetting == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.btnSavePaymentSetting;
      MaterialButton btnSavePaymentSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePaymentSetting == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.edit_merchantKey;
      TextInputEditText editMerchantKey = ViewBindings.findChildViewById(rootView, id);
      if (editMerchantKey == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.edit_merchantName;
      TextInputEditText editMerchantName = ViewBindings.findChildViewById(rootView, id);
      if (editMerchantName == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.edit_merchantSiteID;
      TextInputEditText editMerchantSiteID = ViewBindings.findChildViewById(rootView, id);
      if (editMerchantSiteID == null) {
        break missingId;
      }

      id = com.talnerix.apps.poscayanstar.R.id.edt_terminal_ip;
      TextInputEditText edtTerminalIp = ViewBindings.findChildViewById(rootView, id);
      if (edtTerminalIp == null) {
        break missingId;
      }

      id = R.id.merchantKey_layout;
      TextInputLayout merchantKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (merchantKeyLayout == null) {
        break missingId;
      }

      id = R.id.merchantName_layout;
      TextInputLayout merchantNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (merchantNameLayout == null) {
        break missingId;
      }

      id = R.id.merchantSiteID_layout;
      TextInputLayout merchantSiteIDLayout = ViewBindings.findChildViewById(rootView, id);
      if (merchantSiteIDLayout == null) {
        break missingId;
      }

      id = R.id.secureDeviceConnection;
      CheckBox secureDeviceConnection = ViewBindings.findChildViewById(rootView, id);
      if (secureDeviceConnection == null) {
        break missingId;
      }

      id = R.id.terminalIPBody;
      TextInputLayout terminalIPBody = ViewBindings.findChildViewById(rootView, id);
      if (terminalIPBody == null) {
        break missingId;
      }

      // Runs only after all twelve lookups succeed. A root that is not a LinearLayout fails at
      // this cast.
      return new FragmentPaymentSettingsBinding((LinearLayout) rootView, bntTestPaymentTerminal,
          bodyPaymentSetting, btnSavePaymentSetting, editMerchantKey, editMerchantName,
          editMerchantSiteID, edtTerminalIp, merchantKeyLayout, merchantNameLayout,
          merchantSiteIDLayout, secureDeviceConnection, terminalIPBody);
    }
    // The numeric ID becomes its full resource name. For example, a missing terminalIPBody is
    // reported with a name ending in id/terminalIPBody.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException so that a layout lacking a view fails at bind time, not later when
    // a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
