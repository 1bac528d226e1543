/*
 * Keeps typed references to the seven child views of the activity_album layout, so callers use
 * fields instead of repeated id lookups. Either inflate overload builds the layout and hands its
 * root to bind, or a caller passes an existing root to bind directly. bind resolves every view
 * before the private constructor runs, so the public fields are set once and are never null. A
 * layout that lacks any of the ids makes bind throw instead of returning a partial binding.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ActivityAlbumBinding implements ViewBinding {
  /**
   * The top-level view. bind casts the root it was given and stores it here, and getRoot hands
   * back that same instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout albumHeader;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnPlayResumeAlbum;

  @NonNull
  public final RecyclerView rvTracks;

  @NonNull
  public final TextView tvHeaderEmoji;

  @NonNull
  public final TextView tvHeaderSub;

  @NonNull
  public final TextView tvHeaderTitle;

  private ActivityAlbumBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout albumHeader, @NonNull TextView btnBack,
      @NonNull TextView btnPlayResumeAlbum, @NonNull RecyclerView rvTracks,
      @NonNull TextView tvHeaderEmoji, @NonNull TextView tvHeaderSub,
      @NonNull TextView tvHeaderTitle) {
    this.rootView = rootView;
    this.albumHeader = albumHeader;
    this.btnBack = btnBack;
    this.btnPlayResumeAlbum = btnPlayResumeAlbum;
    this.rvTracks = rvTracks;
    this.tvHeaderEmoji = tvHeaderEmoji;
    this.tvHeaderSub = tvHeaderSub;
    this.tvHeaderTitle = tvHeaderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the root gets no
   * layout parameters derived from a parent.
   */
  @NonNull
  public static ActivityAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater take layout parameters from parent without adding the root
    // to it. The addView below attaches only when asked, so a true flag with a null parent fails
    // on that call.
    View root = inflater.inflate(R.layout.activity_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlbumBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order: if both btnBack and rvTracks are absent, id still holds
    // R.id.btnBack when the block is left, so the error names btnBack.
    missingId: {
      id = R.id.albumHeader;
      LinearLayout albumHeader = ViewBindings.findChildViewById(rootView, id);
      if (albumHeader == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPlayResumeAlbum;
      TextView btnPlayResumeAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayResumeAlbum == null) {
        break missingId;
      }

      id = R.id.rvTracks;
      RecyclerView rvTracks = ViewBindings.findChildViewById(rootView, id);
      if (rvTracks == null) {
        break missingId;
      }

      id = R.id.tvHeaderEmoji;
      TextView tvHeaderEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderEmoji == null) {
        break missingId;
      }

      id = R.id.tvHeaderSub;
      TextView tvHeaderSub = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderSub == null) {
        break missingId;
      }

      id = R.id.tvHeaderTitle;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      // The cast needs the root itself to be a LinearLayout; any other root type throws
      // ClassCastException here, after every child was found.
      return new ActivityAlbumBinding((LinearLayout) rootView, albumHeader, btnBack,
          btnPlayResumeAlbum, rvTracks, tvHeaderEmoji, tvHeaderSub, tvHeaderTitle);
    }
    // getResourceName returns the package:type/entry form, so the message carries a readable name
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
