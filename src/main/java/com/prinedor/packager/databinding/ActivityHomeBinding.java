/*
 * Binds the home screen's layout to typed fields: a LinearLayout root, three ImageButtons, a
 * RecyclerView and two TextViews. inflate inflates the layout and passes its root to bind. bind
 * checks every child in field order and either returns a binding in which all views are present or
 * throws, naming the first one that is missing.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinedor.packager.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAvatar;

  @NonNull
  public final ImageButton btnLanguage;

  @NonNull
  public final ImageButton btnTheme;

  @NonNull
  public final RecyclerView projectList;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so bind is the only caller, and every argument has already passed a null check there.
   */
  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAvatar,
      @NonNull ImageButton btnLanguage, @NonNull ImageButton btnTheme,
      @NonNull RecyclerView projectList, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.btnAvatar = btnAvatar;
    this.btnLanguage = btnLanguage;
    this.btnTheme = btnTheme;
    this.projectList = projectList;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The root is created with no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand below. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // id is set before each search, so at a break it names the view that failed. For example, if
      // btnAvatar is found but btnLanguage is not, the throw reports btnLanguage, and btnTheme and
      // the later views are never checked.
      id = R.id.btnAvatar;
      ImageButton btnAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnAvatar == null) {
        break missingId;
      }

      id = R.id.btnLanguage;
      ImageButton btnLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguage == null) {
        break missingId;
      }

      id = R.id.btnTheme;
      ImageButton btnTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnTheme == null) {
        break missingId;
      }

      // projectList is only located here. Anything that fills it, such as an adapter, is outside
      // the binding.
      id = R.id.projectList;
      RecyclerView projectList = ViewBindings.findChildViewById(rootView, id);
      if (projectList == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, and throws ClassCastException otherwise,
      // even when all children were found.
      return new ActivityHomeBinding((LinearLayout) rootView, btnAvatar, btnLanguage, btnTheme,
          projectList, subtitleText, titleText);
    }
    // Reached only through a break. The numeric ID becomes its package:type/entry name, so the
    // error names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
