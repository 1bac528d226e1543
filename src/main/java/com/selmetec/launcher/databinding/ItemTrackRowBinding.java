/*
 * Wraps an inflated track row layout, whose root is a LinearLayout, and keeps direct references to
 * its four text views. The flow matches the album card: both inflate overloads pass the new view
 * to bind, which checks the children in a fixed order and throws on the first one missing. The
 * root is stored twice, as rootView and as trackRowRoot, so both name the same view.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ItemTrackRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView; it is not looked up among the children.
   */
  @NonNull
  public final LinearLayout trackRowRoot;

  @NonNull
  public final TextView tvTrackBadge;

  @NonNull
  public final TextView tvTrackPlayIcon;

  @NonNull
  public final TextView tvTrackStatus;

  @NonNull
  public final TextView tvTrackTitle;

  private ItemTrackRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout trackRowRoot,
      @NonNull TextView tvTrackBadge, @NonNull TextView tvTrackPlayIcon,
      @NonNull TextView tvTrackStatus, @NonNull TextView tvTrackTitle) {
    this.rootView = rootView;
    this.trackRowRoot = trackRowRoot;
    this.tvTrackBadge = tvTrackBadge;
    this.tvTrackPlayIcon = tvTrackPlayIcon;
    this.tvTrackStatus = tvTrackStatus;
    this.tvTrackTitle = tvTrackTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrackRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens separately just below.
    View root = inflater.inflate(R.layout.item_track_row, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackRowBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out and its id is reported.
    int id;
    missingId: {
      // The row root comes from the root view itself, so it can never be the missing view. A root
      // that is not a LinearLayout throws ClassCastException before any child lookup runs.
      LinearLayout trackRowRoot = (LinearLayout) rootView;

      id = R.id.tvTrackBadge;
      TextView tvTrackBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackBadge == null) {
        break missingId;
      }

      id = R.id.tvTrackPlayIcon;
      TextView tvTrackPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackPlayIcon == null) {
        break missingId;
      }

      id = R.id.tvTrackStatus;
      TextView tvTrackStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackStatus == null) {
        break missingId;
      }

      id = R.id.tvTrackTitle;
      TextView tvTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackTitle == null) {
        break missingId;
      }

      return new ItemTrackRowBinding((LinearLayout) rootView, trackRowRoot, tvTrackBadge,
          tvTrackPlayIcon, tvTrackStatus, tvTrackTitle);
    }
    // id holds the id whose lookup failed. For example, a layout lacking tvTrackStatus stops after
    // finding the badge and play icon, so the message names tvTrackStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
