/*
 * Gives typed access to one history entry: a MaterialCardView root containing an icon and three
 * text views. inflate builds the item_history tree and passes it to bind, which finds the four
 * children by ID and throws a NullPointerException naming the first absent one, otherwise
 * returning a binding that holds all of them with the card.
 */
package com.prinedor.packager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.prinedor.packager.R;

public final class ItemHistoryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView typeText;

  private ItemHistoryBinding(@NonNull MaterialCardView rootView, @NonNull ImageView iconView,
      @NonNull TextView metaText, @NonNull TextView nameText, @NonNull TextView typeText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.metaText = metaText;
    this.nameText = nameText;
    this.typeText = typeText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent makes the inflater give the card layout params suited to that parent
    // without adding it; attachToParent true then adds it and requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Order is iconView, metaText, nameText, typeText; with iconView present and metaText absent,
    // the second break leaves id at R.id.metaText and the message carries its resource name.
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.typeText;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other root type fails this cast after all four
      // lookups succeed.
      return new ItemHistoryBinding((MaterialCardView) rootView, iconView, metaText, nameText,
          typeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
