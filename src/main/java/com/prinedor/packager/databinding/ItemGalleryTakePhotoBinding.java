/*
 * Wraps the item_gallery_take_photo layout, where the bound cell is the LinearLayout root itself.
 * inflate builds the tree and calls bind, which performs no child lookups and only checks and
 * casts the root before storing it in both fields.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prinedor.packager.R;

public final class ItemGalleryTakePhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as getRoot(), taken by bind from the root rather than found by an ID lookup.
   */
  @NonNull
  public final LinearLayout takePhotoCell;

  private ItemGalleryTakePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout takePhotoCell) {
    this.rootView = rootView;
    this.takePhotoCell = takePhotoCell;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryTakePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryTakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gallery_take_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryTakePhotoBinding bind(@NonNull View rootView) {
    // With no lookup to fail, this check is the only guard against a null root, and it names the
    // parameter in the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the cell; a root that is not a LinearLayout throws ClassCastException
    // here.
    LinearLayout takePhotoCell = (LinearLayout) rootView;

    return new ItemGalleryTakePhotoBinding((LinearLayout) rootView, takePhotoCell);
  }
}
