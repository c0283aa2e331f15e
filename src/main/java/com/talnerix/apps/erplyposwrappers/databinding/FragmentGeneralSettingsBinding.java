/*
 * Binds the views of the fragment_general_settings layout to typed final fields, so callers reach
 * them without repeated lookups. Both inflate methods end in bind, and bind can also be called on
 * a root that is already inflated. bind looks up each required child by ID in a fixed order and
 * builds the instance only when every lookup succeeds; otherwise it throws. Once built, the fields
 * never change, so a binding stays tied to the one view tree it was made from.
 */
package com.talnerix.apps.erplyposwrappers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnerix.apps.erplyposwrappers.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds one reference for each of twenty required views, plus the root. All are set once in the
 * constructor and never reassigned.
 */
public final class FragmentGeneralSettingsBinding implements ViewBinding {
  /**
   * The layout's top-level view. bind casts its argument to LinearLayout, so the layout's root
   * must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bntRestart;

  @NonNull
  public final LinearLayout bodyCloudfront;

  @NonNull
  public final LinearLayout bodyCommitHash;

  @NonNull
  public final LinearLayout bodyGeneralSetting;

  @NonNull
  public final Button btnChange;

  @NonNull
  public final LinearLayout btnClrcash;

  @NonNull
  public final LinearLayout btnExit;

  @NonNull
  public final LinearLayout btnSendLogs;

  @NonNull
  public final TextInputEditText edtCloudfront;

  @NonNull
  public final TextInputLayout edtCloudfrontBody;

  @NonNull
  public final TextInputEditText edtCommitHash;

  @NonNull
  public final TextInputLayout edtCommitHashBody;

  @NonNull
  public final RadioButton rdoCloudfront;

  @NonNull
  public final RadioButton rdoEpos;

  /**
   * The group and each RadioButton field are found separately by ID; nothing here checks which
   * buttons sit inside this group.
   */
  @NonNull
  public final RadioGroup rdoPosEnvironment;

  @NonNull
  public final RadioButton rdoPosdev;

  @NonNull
  public final RadioButton rdoPosreview;

  @NonNull
  public final RadioButton rdoPossb;

  @NonNull
  public final Button setCloudfront;

  @NonNull
  public final Button setCommitHash;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument was
   * found.
   */
  private FragmentGeneralSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bntRestart, @NonNull LinearLayout bodyCloudfront,
      @NonNull LinearLayout bodyCommitHash, @NonNull LinearLayout bodyGeneralSetting,
      @NonNull Button btnChange, @NonNull LinearLayout btnClrcash, @NonNull LinearLayout btnExit,
      @NonNull LinearLayout btnSendLogs, @NonNull TextInputEditText edtCloudfront,
      @NonNull TextInputLayout edtCloudfrontBody, @NonNull TextInputEditText edtCommitHash,
      @NonNull TextInputLayout edtCommitHashBody, @NonNull RadioButton rdoCloudfront,
      @NonNull RadioButton rdoEpos, @NonNull RadioGroup rdoPosEnvironment,
      @NonNull RadioButton rdoPosdev, @NonNull RadioButton rdoPosreview,
      @NonNull RadioButton rdoPossb, @NonNull Button setCloudfront, @NonNull Button setCommitHash) {
    this.rootView = rootView;
    this.bntRestart = bntRestart;
    this.bodyCloudfront = bodyCloudfront;
    this.bodyCommitHash = bodyCommitHash;
    this.bodyGeneralSetting = bodyGeneralSetting;
    this.btnChange = btnChange;
    this.btnClrcash = btnClrcash;
    this.btnExit = btnExit;
    this.btnSendLogs = btnSendLogs;
    this.edtCloudfront = edtCloudfront;
    this.edtCloudfrontBody = edtCloudfrontBody;
    this.edtCommitHash = edtCommitHash;
    this.edtCommitHashBody = edtCommitHashBody;
    this.rdoCloudfront = rdoCloudfront;
    this.rdoEpos = rdoEpos;
    this.rdoPosEnvironment = rdoPosEnvironment;
    this.rdoPosdev = rdoPosdev;
    this.rdoPosreview = rdoPosreview;
    this.rdoPossb = rdoPossb;
    this.setCloudfront = setCloudfront;
    this.setCommitHash = setCommitHash;
  }

  /**
   * Returns the inflated root view itself, so changes made through it appear in the live layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
   */
  @NonNull
  public static FragmentGeneralSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGeneralSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent's role to supplying layout params. Attaching, when asked for,
    // is done by addView below, so the view handed to bind is always the layout's own root and not
    // the parent.
    View root = inflater.inflate(R.layout.fragment_general_settings, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root that holds all the required IDs, however it was inflated. The root itself
   * must be a LinearLayout, because it is cast before construction.
   */
  @NonNull
  public static FragmentGeneralSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried, so the
    // code after the block can name it. Only a complete set of views reaches the return.
    missingId: {
      id = R.id.bnt_restart;
      LinearLayout bntRestart = ViewBindings.findChildViewById(rootView, id);
      if (bntRestart == null) {
        break missingId;
      }

      id = R.id.body_cloudfront;
      LinearLayout bodyCloudfront = ViewBindings.findChildViewById(rootView, id);
      if (bodyCloudfront == null) {
        break missingId;
      }

      id = R.id.body_commit_hash;
      LinearLayout bodyCommitHash = ViewBindings.findChildViewById(rootView, id);
      if (bodyCommitHash == null) {
        break missingId;
      }

      // This ID comes from the com.talnerix.apps.poscayanstar R class instead of this package's R.
      // The lookup succeeds only if a child with that exact ID value exists under rootView.
      id = com.talnerix.apps.poscayanstar.R.id.body_general_setting;
      LinearLayout bodyGeneralSetting = ViewBindings.findChildViewById(rootView, id);
      if (bodyGeneralSetting == null) {
        break missingId;
      }

      id = R.id.btnChange;
      Button btnChange = ViewBindings.findChildViewById(rootView, id);
      if (btnChange == null) {
        break missingId;
      }

      id = R.id.btn_clrcash;
      LinearLayout btnClrcash = ViewBindings.findChildViewById(rootView, id);
      if (btnClrcash == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      LinearLayout btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnSendLogs;
      LinearLayout btnSendLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnSendLogs == null) {
        break missingId;
      }

      id = R.id.edt_cloudfront;
      TextInputEditText edtCloudfront = ViewBindings.findChildViewById(rootView, id);
      if (edtCloudfront == null) {
        break missingId;
      }

      id = R.id.edt_cloudfront_body;
      TextInputLayout edtCloudfrontBody = ViewBindings.findChildViewById(rootView, id);
      if (edtCloudfrontBody == null) {
        break missingId;
      }

      id = R.id.edt_commit_hash;
      TextInputEditText edtCommitHash = ViewBindings.findChildViewById(rootView, id);
      if (edtCommitHash == null) {
        break missingId;
      }

      id = R.id.edt_commit_hash_body;
      TextInputLayout edtCommitHashBody = ViewBindings.findChildViewById(rootView, id);
      if (edtCommitHashBody == null) {
        break missingId;
      }

      id = R.id.rdo_cloudfront;
      RadioButton rdoCloudfront = ViewBindings.findChildViewById(rootView, id);
      if (rdoCloudfront == null) {
        break missingId;
      }

      id = R.id.rdo_epos;
      RadioButton rdoEpos = ViewBindings.findChildViewById(rootView, id);
      if (rdoEpos == null) {
        break missingId;
      }

      id = R.id.rdo_pos_environment;
      RadioGroup rdoPosEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (rdoPosEnvironment == null) {
        break missingId;
      }

      id = R.id.rdo_posdev;
      RadioButton rdoPosdev = ViewBindings.findChildViewById(rootView, id);
      if (rdoPosdev == null) {
        break missingId;
      }

      id = R.id.rdo_posreview;
      RadioButton rdoPosreview = ViewBindings.findChildViewById(rootView, id);
      if (rdoPosreview == null) {
        break missingId;
      }

      id = R.id.rdo_possb;
      RadioButton rdoPossb = ViewBindings.findChildViewById(rootView, id);
      if (rdoPossb == null) {
        break missingId;
      }

      id = R.id.set_cloudfront;
      Button setCloudfront = ViewBindings.findChildViewById(rootView, id);
      if (setCloudfront == null) {
        break missingId;
      }

      id = R.id.set_commit_hash;
      Button setCommitHash = ViewBindings.findChildViewById(rootView, id);
      if (setCommitHash == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned a view. The cast still needs rootView to be
      // a LinearLayout; any other root type fails here with ClassCastException.
      return new FragmentGeneralSettingsBinding((LinearLayout) rootView, bntRestart, bodyCloudfront,
          bodyCommitHash, bodyGeneralSetting, btnChange, btnClrcash, btnExit, btnSendLogs,
          edtCloudfront, edtCloudfrontBody, edtCommitHash, edtCommitHashBody, rdoCloudfront,
          rdoEpos, rdoPosEnvironment, rdoPosdev, rdoPosreview, rdoPossb, setCloudfront,
          setCommitHash);
    }
    // getResourceName turns the numeric ID into its package:type/entry form. For example, a
    // missing set_commit_hash view is reported with a name ending in id/set_commit_hash.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with an absent
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
