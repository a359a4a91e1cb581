/*
 * Wraps the item_gallery_thumb layout, whose root is a single ImageView. bind performs no
 * searching and returns that one view both as the root and as thumbView, after checking it for
 * null.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prinedor.packager.R;

public final class ItemGalleryThumbBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Identical to the root view, so setting an image through either reference changes the same
   * ImageView.
   */
  @NonNull
  public final ImageView thumbView;

  private ItemGalleryThumbBinding(@NonNull ImageView rootView, @NonNull ImageView thumbView) {
    this.rootView = rootView;
    this.thumbView = thumbView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gallery_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryThumbBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the thumbnail, so a layout whose root is not an ImageView fails at this
    // cast before construction.
    ImageView thumbView = (ImageView) rootView;

    return new ItemGalleryThumbBinding((ImageView) rootView, thumbView);
  }
}
