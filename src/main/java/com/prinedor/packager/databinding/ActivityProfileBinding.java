/*
 * Gives typed access to the profile screen, whose layout root is a DrawerLayout holding a
 * NavigationView and the account views: an avatar, seven text views, two progress bars, a chip
 * group and three buttons. inflate builds the activity_profile tree and passes it to bind, which
 * resolves fifteen children by ID in a fixed order and throws a NullPointerException naming the
 * first one missing. The root is exposed twice, through getRoot and as the drawerLayout field.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.navigation.NavigationView;
import com.prinedor.packager.R;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; both come from casting the one view passed to bind.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final MaterialButton btnAuth;

  @NonNull
  public final ImageButton btnDrawer;

  @NonNull
  public final ImageButton btnHome;

  /**
   * Not found by ID: bind assigns the root view itself here, so calls on this field act on the
   * screen's root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView expireText;

  @NonNull
  public final TextView githubText;

  @NonNull
  public final TextView levelText;

  @NonNull
  public final ProgressBar limitBar;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ChipGroup permissionChips;

  @NonNull
  public final TextView projectCountText;

  @NonNull
  public final ProgressBar quotaBar;

  @NonNull
  public final TextView tokenText;

  @NonNull
  public final TextView userNameText;

  /**
   * Each of the seventeen views is stored unchanged; the parameter order must match the argument
   * list in bind, since many share the TextView type and a swap would still compile.
   */
  private ActivityProfileBinding(@NonNull DrawerLayout rootView, @NonNull ImageView avatarView,
      @NonNull MaterialButton btnAuth, @NonNull ImageButton btnDrawer, @NonNull ImageButton btnHome,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView emailText,
      @NonNull TextView expireText, @NonNull TextView githubText, @NonNull TextView levelText,
      @NonNull ProgressBar limitBar, @NonNull NavigationView navigationView,
      @NonNull ChipGroup permissionChips, @NonNull TextView projectCountText,
      @NonNull ProgressBar quotaBar, @NonNull TextView tokenText, @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.btnAuth = btnAuth;
    this.btnDrawer = btnDrawer;
    this.btnHome = btnHome;
    this.drawerLayout = drawerLayout;
    this.emailText = emailText;
    this.expireText = expireText;
    this.githubText = githubText;
    this.levelText = levelText;
    this.limitBar = limitBar;
    this.navigationView = navigationView;
    this.permissionChips = permissionChips;
    this.projectCountText = projectCountText;
    this.quotaBar = quotaBar;
    this.tokenText = tokenText;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; the root is attached by addView
    // below when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id at the view that failed; a layout
    // missing both levelText and tokenText reports only levelText, which is checked first.
    missingId: {
      id = R.id.avatarView;
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.btnAuth;
      MaterialButton btnAuth = ViewBindings.findChildViewById(rootView, id);
      if (btnAuth == null) {
        break missingId;
      }

      id = R.id.btnDrawer;
      ImageButton btnDrawer = ViewBindings.findChildViewById(rootView, id);
      if (btnDrawer == null) {
        break missingId;
      }

      id = R.id.btnHome;
      ImageButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      // The root is taken as the DrawerLayout directly, with no lookup and no change to id,
      // because findChildViewById only searches below rootView; a root of another type throws
      // ClassCastException here, before the remaining lookups.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.expireText;
      TextView expireText = ViewBindings.findChildViewById(rootView, id);
      if (expireText == null) {
        break missingId;
      }

      id = R.id.githubText;
      TextView githubText = ViewBindings.findChildViewById(rootView, id);
      if (githubText == null) {
        break missingId;
      }

      id = R.id.levelText;
      TextView levelText = ViewBindings.findChildViewById(rootView, id);
      if (levelText == null) {
        break missingId;
      }

      id = R.id.limitBar;
      ProgressBar limitBar = ViewBindings.findChildViewById(rootView, id);
      if (limitBar == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.permissionChips;
      // Only the group is located; chips inside it are not bound and must be reached through
      // permissionChips.
      ChipGroup permissionChips = ViewBindings.findChildViewById(rootView, id);
      if (permissionChips == null) {
        break missingId;
      }

      id = R.id.projectCountText;
      TextView projectCountText = ViewBindings.findChildViewById(rootView, id);
      if (projectCountText == null) {
        break missingId;
      }

      id = R.id.quotaBar;
      ProgressBar quotaBar = ViewBindings.findChildViewById(rootView, id);
      if (quotaBar == null) {
        break missingId;
      }

      id = R.id.tokenText;
      TextView tokenText = ViewBindings.findChildViewById(rootView, id);
      if (tokenText == null) {
        break missingId;
      }

      id = R.id.userNameText;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      // The cast here yields the same DrawerLayout already held in drawerLayout, stored again as
      // the private root.
      return new ActivityProfileBinding((DrawerLayout) rootView, avatarView, btnAuth, btnDrawer,
          btnHome, drawerLayout, emailText, expireText, githubText, levelText, limitBar,
          navigationView, permissionChips, projectCountText, quotaBar, tokenText, userNameText);
    }
    // Reached only through a break, so id always holds an ID that was just looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
