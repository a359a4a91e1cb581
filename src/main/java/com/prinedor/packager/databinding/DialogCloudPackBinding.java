/*
 * Gives typed access to the cloud packing dialog's controls: a platform RadioGroup with three
 * options, a debug RadioGroup with on and off options, and a notes text field. inflate builds the
 * dialog_cloud_pack tree and passes it to bind, which needs all eight controls present and
 * otherwise throws a NullPointerException naming the first missing one. The returned binding holds
 * each control with the LinearLayout root in final fields.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.prinedor.packager.R;

public final class DialogCloudPackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind checks that each group and button exists, but not which group a button sits in, so which
   * buttons exclude each other depends on the layout's nesting.
   */
  @NonNull
  public final RadioGroup debugGroup;

  @NonNull
  public final RadioButton debugOff;

  @NonNull
  public final RadioButton debugOn;

  @NonNull
  public final TextInputEditText inputNotes;

  @NonNull
  public final RadioButton platformAndroid;

  @NonNull
  public final RadioButton platformApple;

  @NonNull
  public final RadioGroup platformGroup;

  @NonNull
  public final RadioButton platformIosUnsigned;

  /**
   * Parameters follow the same order as the lookups in bind; several share the RadioButton and
   * RadioGroup types, so a reordering would still compile and silently swap controls.
   */
  private DialogCloudPackBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup debugGroup,
      @NonNull RadioButton debugOff, @NonNull RadioButton debugOn,
      @NonNull TextInputEditText inputNotes, @NonNull RadioButton platformAndroid,
      @NonNull RadioButton platformApple, @NonNull RadioGroup platformGroup,
      @NonNull RadioButton platformIosUnsigned) {
    this.rootView = rootView;
    this.debugGroup = debugGroup;
    this.debugOff = debugOff;
    this.debugOn = debugOn;
    this.inputNotes = inputNotes;
    this.platformAndroid = platformAndroid;
    this.platformApple = platformApple;
    this.platformGroup = platformGroup;
    this.platformIosUnsigned = platformIosUnsigned;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCloudPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCloudPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when given, only shapes the root's layout params here; attaching happens below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_cloud_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCloudPackBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from debugGroup to platformIosUnsigned; since id is set before each one, the
    // exception after the block names the earliest control that is absent.
    missingId: {
      id = R.id.debugGroup;
      RadioGroup debugGroup = ViewBindings.findChildViewById(rootView, id);
      if (debugGroup == null) {
        break missingId;
      }

      id = R.id.debugOff;
      RadioButton debugOff = ViewBindings.findChildViewById(rootView, id);
      if (debugOff == null) {
        break missingId;
      }

      id = R.id.debugOn;
      RadioButton debugOn = ViewBindings.findChildViewById(rootView, id);
      if (debugOn == null) {
        break missingId;
      }

      id = R.id.inputNotes;
      TextInputEditText inputNotes = ViewBindings.findChildViewById(rootView, id);
      if (inputNotes == null) {
        break missingId;
      }

      id = R.id.platformAndroid;
      RadioButton platformAndroid = ViewBindings.findChildViewById(rootView, id);
      if (platformAndroid == null) {
        break missingId;
      }

      id = R.id.platformApple;
      RadioButton platformApple = ViewBindings.findChildViewById(rootView, id);
      if (platformApple == null) {
        break missingId;
      }

      id = R.id.platformGroup;
      RadioGroup platformGroup = ViewBindings.findChildViewById(rootView, id);
      if (platformGroup == null) {
        break missingId;
      }

      id = R.id.platformIosUnsigned;
      RadioButton platformIosUnsigned = ViewBindings.findChildViewById(rootView, id);
      if (platformIosUnsigned == null) {
        break missingId;
      }

      // The root must be a LinearLayout; this cast runs only after every control has been found.
      return new DialogCloudPackBinding((LinearLayout) rootView, debugGroup, debugOff, debugOn,
          inputNotes, platformAndroid, platformApple, platformGroup, platformIosUnsigned);
    }
    // The resource name rather than the numeric ID goes into the message, so the missing view can
    // be identified from the exception alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
