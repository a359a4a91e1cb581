/*
 * Binds the edit screen's layout to typed fields: a DrawerLayout root holding buttons, text
 * inputs, an icon preview, a navigation drawer, a set of MaterialCheckBox options, an overlay with
 * a progress label and two spinners. inflate inflates the layout and passes its root to bind. bind
 * resolves each child in field order and throws at the first one it cannot find. A returned
 * binding therefore holds only non-null views, all from the same inflated tree. drawerLayout is
 * not looked up; it is the root itself.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.navigation.NavigationView;
import com.prinedor.packager.R;

public final class ActivityEditBinding implements ViewBinding {
  /**
   * Same object as drawerLayout, because bind passes the cast root into both constructor slots.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView btnClearIcon;

  @NonNull
  public final ImageButton btnDrawer;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageButton btnNameAction;

  @NonNull
  public final ImageButton btnPackageIdAction;

  @NonNull
  public final ImageButton btnUrlAction;

  @NonNull
  public final ImageButton btnVersionAction;

  /**
   * Always the root view, not a child. Code that uses drawerLayout and code that uses getRoot()
   * act on the same DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView iconPreview;

  @NonNull
  public final EditText inputDescription;

  @NonNull
  public final EditText inputName;

  @NonNull
  public final EditText inputPackageId;

  @NonNull
  public final EditText inputUrl;

  @NonNull
  public final EditText inputVersion;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final MaterialCheckBox optCamera;

  @NonNull
  public final MaterialCheckBox optDebug;

  @NonNull
  public final MaterialCheckBox optDownload;

  @NonNull
  public final MaterialCheckBox optGallery;

  @NonNull
  public final MaterialCheckBox optKeepScreen;

  @NonNull
  public final MaterialCheckBox optLocation;

  @NonNull
  public final MaterialCheckBox optMicrophone;

  @NonNull
  public final MaterialCheckBox optNetwork;

  @NonNull
  public final MaterialCheckBox optNoCache;

  @NonNull
  public final MaterialCheckBox optPhone;

  @NonNull
  public final MaterialCheckBox optRoundIcon;

  @NonNull
  public final FrameLayout packOverlay;

  @NonNull
  public final TextView packProgressText;

  @NonNull
  public final Spinner spinnerOrientation;

  @NonNull
  public final Spinner spinnerSafeArea;

  /**
   * Private, so only bind creates instances. The parameter order must match the argument list in
   * bind, where every value except the two root slots comes from a lookup that has already passed.
   */
  private ActivityEditBinding(@NonNull DrawerLayout rootView, @NonNull TextView btnClearIcon,
      @NonNull ImageButton btnDrawer, @NonNull ImageButton btnMore,
      @NonNull ImageButton btnNameAction, @NonNull ImageButton btnPackageIdAction,
      @NonNull ImageButton btnUrlAction, @NonNull ImageButton btnVersionAction,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView iconPreview,
      @NonNull EditText inputDescription, @NonNull EditText inputName,
      @NonNull EditText inputPackageId, @NonNull EditText inputUrl, @NonNull EditText inputVersion,
      @NonNull NavigationView navigationView, @NonNull MaterialCheckBox optCamera,
      @NonNull MaterialCheckBox optDebug, @NonNull MaterialCheckBox optDownload,
      @NonNull MaterialCheckBox optGallery, @NonNull MaterialCheckBox optKeepScreen,
      @NonNull MaterialCheckBox optLocation, @NonNull MaterialCheckBox optMicrophone,
      @NonNull MaterialCheckBox optNetwork, @NonNull MaterialCheckBox optNoCache,
      @NonNull MaterialCheckBox optPhone, @NonNull MaterialCheckBox optRoundIcon,
      @NonNull FrameLayout packOverlay, @NonNull TextView packProgressText,
      @NonNull Spinner spinnerOrientation, @NonNull Spinner spinnerSafeArea) {
    this.rootView = rootView;
    this.btnClearIcon = btnClearIcon;
    this.btnDrawer = btnDrawer;
    this.btnMore = btnMore;
    this.btnNameAction = btnNameAction;
    this.btnPackageIdAction = btnPackageIdAction;
    this.btnUrlAction = btnUrlAction;
    this.btnVersionAction = btnVersionAction;
    this.drawerLayout = drawerLayout;
    this.iconPreview = iconPreview;
    this.inputDescription = inputDescription;
    this.inputName = inputName;
    this.inputPackageId = inputPackageId;
    this.inputUrl = inputUrl;
    this.inputVersion = inputVersion;
    this.navigationView = navigationView;
    this.optCamera = optCamera;
    this.optDebug = optDebug;
    this.optDownload = optDownload;
    this.optGallery = optGallery;
    this.optKeepScreen = optKeepScreen;
    this.optLocation = optLocation;
    this.optMicrophone = optMicrophone;
    this.optNetwork = optNetwork;
    this.optNoCache = optNoCache;
    this.optPhone = optPhone;
    this.optRoundIcon = optRoundIcon;
    this.packOverlay = packOverlay;
    this.packProgressText = packProgressText;
    this.spinnerOrientation = spinnerOrientation;
    this.spinnerSafeArea = spinnerSafeArea;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The root is created detached, with no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the inflater never attaches the root itself. The
    // parent is used only to build layout params.
    View root = inflater.inflate(R.layout.activity_edit, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent here throws a NullPointerException
      // before bind runs, so no binding is returned.
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing child throws only after the root has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityEditBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, so if several views are missing, only the
      // first in this order is named. For example, if both btnDrawer and optCamera are absent, the
      // message names btnDrawer.
      id = R.id.btnClearIcon;
      TextView btnClearIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnClearIcon == null) {
        break missingId;
      }

      id = R.id.btnDrawer;
      ImageButton btnDrawer = ViewBindings.findChildViewById(rootView, id);
      if (btnDrawer == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnNameAction;
      ImageButton btnNameAction = ViewBindings.findChildViewById(rootView, id);
      if (btnNameAction == null) {
        break missingId;
      }

      id = R.id.btnPackageIdAction;
      ImageButton btnPackageIdAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPackageIdAction == null) {
        break missingId;
      }

      id = R.id.btnUrlAction;
      ImageButton btnUrlAction = ViewBindings.findChildViewById(rootView, id);
      if (btnUrlAction == null) {
        break missingId;
      }

      id = R.id.btnVersionAction;
      ImageButton btnVersionAction = ViewBindings.findChildViewById(rootView, id);
      if (btnVersionAction == null) {
        break missingId;
      }

      // The cast happens here, partway through the checks, with no ID lookup. If the root is not a
      // DrawerLayout, a ClassCastException is thrown before iconPreview and the later views are
      // checked, and no "missing view" message is produced. This step also leaves id unchanged,
      // because it cannot report a missing view.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // From here on, id again tracks the view being searched for. Any break reports the current
      // lookup, not the root.
      id = R.id.iconPreview;
      ImageView iconPreview = ViewBindings.findChildViewById(rootView, id);
      if (iconPreview == null) {
        break missingId;
      }

      id = R.id.inputDescription;
      EditText inputDescription = ViewBindings.findChildViewById(rootView, id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.inputName;
      EditText inputName = ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.inputPackageId;
      EditText inputPackageId = ViewBindings.findChildViewById(rootView, id);
      if (inputPackageId == null) {
        break missingId;
      }

      id = R.id.inputUrl;
      EditText inputUrl = ViewBindings.findChildViewById(rootView, id);
      if (inputUrl == null) {
        break missingId;
      }

      id = R.id.inputVersion;
      EditText inputVersion = ViewBindings.findChildViewById(rootView, id);
      if (inputVersion == null) {
        break missingId;
      }

      // The NavigationView is searched for beneath the root like the other children. It is not
      // taken from the DrawerLayout's own drawer handling.
      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The option check boxes are each required. If any one of them is missing from the layout,
      // binding fails even though no other code needs that box to exist.
      id = R.id.optCamera;
      MaterialCheckBox optCamera = ViewBindings.findChildViewById(rootView, id);
      if (optCamera == null) {
        break missingId;
      }

      id = R.id.optDebug;
      MaterialCheckBox optDebug = ViewBindings.findChildViewById(rootView, id);
      if (optDebug == null) {
        break missingId;
      }

      id = R.id.optDownload;
      MaterialCheckBox optDownload = ViewBindings.findChildViewById(rootView, id);
      if (optDownload == null) {
        break missingId;
      }

      id = R.id.optGallery;
      MaterialCheckBox optGallery = ViewBindings.findChildViewById(rootView, id);
      if (optGallery == null) {
        break missingId;
      }

      id = R.id.optKeepScreen;
      MaterialCheckBox optKeepScreen = ViewBindings.findChildViewById(rootView, id);
      if (optKeepScreen == null) {
        break missingId;
      }

      id = R.id.optLocation;
      MaterialCheckBox optLocation = ViewBindings.findChildViewById(rootView, id);
      if (optLocation == null) {
        break missingId;
      }

      id = R.id.optMicrophone;
      MaterialCheckBox optMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (optMicrophone == null) {
        break missingId;
      }

      id = R.id.optNetwork;
      MaterialCheckBox optNetwork = ViewBindings.findChildViewById(rootView, id);
      if (optNetwork == null) {
        break missingId;
      }

      id = R.id.optNoCache;
      MaterialCheckBox optNoCache = ViewBindings.findChildViewById(rootView, id);
      if (optNoCache == null) {
        break missingId;
      }

      id = R.id.optPhone;
      MaterialCheckBox optPhone = ViewBindings.findChildViewById(rootView, id);
      if (optPhone == null) {
        break missingId;
      }

      id = R.id.optRoundIcon;
      MaterialCheckBox optRoundIcon = ViewBindings.findChildViewById(rootView, id);
      if (optRoundIcon == null) {
        break missingId;
      }

      // packOverlay and packProgressText are required like every other view. They are found once
      // here, and whatever later shows or hides them works on these same references.
      id = R.id.packOverlay;
      FrameLayout packOverlay = ViewBindings.findChildViewById(rootView, id);
      if (packOverlay == null) {
        break missingId;
      }

      id = R.id.packProgressText;
      TextView packProgressText = ViewBindings.findChildViewById(rootView, id);
      if (packProgressText == null) {
        break missingId;
      }

      id = R.id.spinnerOrientation;
      Spinner spinnerOrientation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOrientation == null) {
        break missingId;
      }

      // The last lookup. If it succeeds, the labeled block finishes by returning, so the code
      // after the block runs only when a break was taken.
      id = R.id.spinnerSafeArea;
      Spinner spinnerSafeArea = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSafeArea == null) {
        break missingId;
      }

      // drawerLayout is passed as the cast root, filling both the private rootView slot and the
      // public drawerLayout field with one object.
      return new ActivityEditBinding((DrawerLayout) rootView, btnClearIcon, btnDrawer, btnMore,
          btnNameAction, btnPackageIdAction, btnUrlAction, btnVersionAction, drawerLayout,
          iconPreview, inputDescription, inputName, inputPackageId, inputUrl, inputVersion,
          navigationView, optCamera, optDebug, optDownload, optGallery, optKeepScreen, optLocation,
          optMicrophone, optNetwork, optNoCache, optPhone, optRoundIcon, packOverlay,
          packProgressText, spinnerOrientation, spinnerSafeArea);
    }
    // id holds the ID of the lookup that failed. getResourceName turns it into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not as an inflation error. The message
    // names the resource, for example the entry btnClearIcon when that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
