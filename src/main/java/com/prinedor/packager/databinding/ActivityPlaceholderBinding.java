/*
 * Gives typed access to the back button and two text views of the activity_placeholder layout.
 * inflate builds the tree and defers to bind, which requires all three children and either returns
 * a binding holding them with the LinearLayout root or throws a NullPointerException naming the
 * first missing ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinedor.packager.R;

public final class ActivityPlaceholderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  private ActivityPlaceholderBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView contentText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_placeholder, parent, false);
    // Attaching is done here rather than by the inflater, so attachToParent true with a null
    // parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order btnBack, contentText, titleText, and the first failure exits the
    // block, so when several views are missing only the earliest is reported.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the descendants of rootView and skips rootView itself, so the
      // root cannot satisfy this lookup.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityPlaceholderBinding((LinearLayout) rootView, btnBack, contentText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
