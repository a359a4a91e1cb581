/*
 * Gives typed access to the views of the activity_icon_gallery layout. Both inflate overloads
 * build the view tree and pass its root to bind, which finds six required children by resource ID
 * and stores them, with the root, in final fields set once by the private constructor. If any
 * child is absent, bind throws instead of returning a partial binding, so every public field of a
 * returned instance refers to a non-null view.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinedor.packager.R;

public final class ActivityIconGalleryBinding implements ViewBinding {
  /**
   * Returned by getRoot and kept private, so callers reach the whole tree through the ViewBinding
   * interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView albumTitle;

  @NonNull
  public final LinearLayout btnAlbum;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final TextView galleryEmpty;

  @NonNull
  public final RecyclerView galleryGrid;

  @NonNull
  public final ProgressBar galleryLoading;

  private ActivityIconGalleryBinding(@NonNull LinearLayout rootView, @NonNull TextView albumTitle,
      @NonNull LinearLayout btnAlbum, @NonNull ImageButton btnClose,
      @NonNull TextView galleryEmpty, @NonNull RecyclerView galleryGrid,
      @NonNull ProgressBar galleryLoading) {
    this.rootView = rootView;
    this.albumTitle = albumTitle;
    this.btnAlbum = btnAlbum;
    this.btnClose = btnClose;
    this.galleryEmpty = galleryEmpty;
    this.galleryGrid = galleryGrid;
    this.galleryLoading = galleryLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIconGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIconGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from the parent while leaving attachment to this method; attachToParent true needs a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.activity_icon_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIconGalleryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single failure exit: each step stores its ID in id before the
    // lookup, so on a break id names exactly the view not found; if albumTitle and btnAlbum are
    // found but btnClose is not, the break leaves id equal to R.id.btnClose.
    missingId: {
      id = R.id.albumTitle;
      TextView albumTitle = ViewBindings.findChildViewById(rootView, id);
      if (albumTitle == null) {
        break missingId;
      }

      id = R.id.btnAlbum;
      LinearLayout btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.galleryEmpty;
      TextView galleryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmpty == null) {
        break missingId;
      }

      id = R.id.galleryGrid;
      RecyclerView galleryGrid = ViewBindings.findChildViewById(rootView, id);
      if (galleryGrid == null) {
        break missingId;
      }

      id = R.id.galleryLoading;
      ProgressBar galleryLoading = ViewBindings.findChildViewById(rootView, id);
      if (galleryLoading == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here, after
      // all six lookups have succeeded.
      return new ActivityIconGalleryBinding((LinearLayout) rootView, albumTitle, btnAlbum, btnClose,
          galleryEmpty, galleryGrid, galleryLoading);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
