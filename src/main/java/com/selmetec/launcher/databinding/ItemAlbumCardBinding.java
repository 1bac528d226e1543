/*
 * Wraps an inflated album card layout, whose root is a CardView, and keeps direct references to
 * its container and three text views so callers need no repeated lookups. Both inflate overloads
 * end in bind, and bind can also be called on a view inflated elsewhere. bind looks up each child
 * by id in a fixed order and stops at the first one absent.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ItemAlbumCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final TextView tvAlbumCount;

  @NonNull
  public final TextView tvAlbumEmoji;

  @NonNull
  public final TextView tvAlbumName;

  private ItemAlbumCardBinding(@NonNull CardView rootView, @NonNull LinearLayout cardContainer,
      @NonNull TextView tvAlbumCount, @NonNull TextView tvAlbumEmoji,
      @NonNull TextView tvAlbumName) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.tvAlbumCount = tvAlbumCount;
    this.tvAlbumEmoji = tvAlbumEmoji;
    this.tvAlbumName = tvAlbumName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params while the add happens by
    // hand below. When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_album_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumCardBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out and its id is reported.
    int id;
    missingId: {
      id = R.id.cardContainer;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.tvAlbumCount;
      TextView tvAlbumCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumCount == null) {
        break missingId;
      }

      id = R.id.tvAlbumEmoji;
      TextView tvAlbumEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumEmoji == null) {
        break missingId;
      }

      id = R.id.tvAlbumName;
      TextView tvAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; any other root type throws
      // ClassCastException here.
      return new ItemAlbumCardBinding((CardView) rootView, cardContainer, tvAlbumCount,
          tvAlbumEmoji, tvAlbumName);
    }
    // id still holds the last id tried, which is the missing one. For example, if tvAlbumEmoji is
    // absent, cardContainer and tvAlbumCount were already found and id is R.id.tvAlbumEmoji.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
