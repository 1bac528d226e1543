/*
 * Holds typed references to the fourteen child views of the activity_main layout, whose root is a
 * FrameLayout. inflate creates the tree and passes the root to bind; bind can also take a root the
 * caller inflated. bind resolves all fourteen ids, from btnContinuePlay through tvRestTitle, and
 * runs the private constructor only when every lookup succeeds. The fields are final and non-null,
 * so the set of views cannot change after binding; an absent id makes bind throw, and no binding
 * is produced.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The FrameLayout root, cast in bind and returned by getRoot. The layout's top element must be a
   * FrameLayout for bind to succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnContinuePlay;

  @NonNull
  public final TextView btnParentLock;

  @NonNull
  public final TextView btnRestParentUnlock;

  @NonNull
  public final LinearLayout continueCard;

  /**
   * One of two LinearLayout fields, found by id like the rest. This binding neither sets its
   * visibility nor changes it.
   */
  @NonNull
  public final LinearLayout restOverlay;

  /**
   * The one RecyclerView in this binding; bind checks only that it exists, and attaches no adapter
   * or layout manager.
   */
  @NonNull
  public final RecyclerView rvAlbums;

  @NonNull
  public final TextView tvContinueAlbum;

  @NonNull
  public final TextView tvContinueLabel;

  @NonNull
  public final TextView tvContinueTitle;

  @NonNull
  public final TextView tvEmptyHint;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvRemainingBadge;

  @NonNull
  public final TextView tvRestDesc;

  @NonNull
  public final TextView tvRestTitle;

  /**
   * Fourteen positional arguments, eleven of them TextViews. Because they share a type, a
   * reordering in bind's constructor call would compile and assign the wrong views, so this order
   * must stay in step with the call.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView btnContinuePlay,
      @NonNull TextView btnParentLock, @NonNull TextView btnRestParentUnlock,
      @NonNull LinearLayout continueCard, @NonNull LinearLayout restOverlay,
      @NonNull RecyclerView rvAlbums, @NonNull TextView tvContinueAlbum,
      @NonNull TextView tvContinueLabel, @NonNull TextView tvContinueTitle,
      @NonNull TextView tvEmptyHint, @NonNull TextView tvGreeting,
      @NonNull TextView tvRemainingBadge, @NonNull TextView tvRestDesc,
      @NonNull TextView tvRestTitle) {
    this.rootView = rootView;
    this.btnContinuePlay = btnContinuePlay;
    this.btnParentLock = btnParentLock;
    this.btnRestParentUnlock = btnRestParentUnlock;
    this.continueCard = continueCard;
    this.restOverlay = restOverlay;
    this.rvAlbums = rvAlbums;
    this.tvContinueAlbum = tvContinueAlbum;
    this.tvContinueLabel = tvContinueLabel;
    this.tvContinueTitle = tvContinueTitle;
    this.tvEmptyHint = tvEmptyHint;
    this.tvGreeting = tvGreeting;
    this.tvRemainingBadge = tvRemainingBadge;
    this.tvRestDesc = tvRestDesc;
    this.tvRestTitle = tvRestTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Produces an unattached root with no parent layout parameters, as the three-argument form does
   * with a null parent and false.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false means the inflater only borrows parent for layout parameters. The
    // explicit addView below does the attaching, so it happens at most once and needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The fourteen lookups run in a fixed order, and each stores its id first. If only tvRestTitle
    // is absent, the thirteen earlier lookups succeed, the last one breaks, and id holds
    // R.id.tvRestTitle. If tvGreeting and tvRestDesc are both absent, the error names tvGreeting,
    // the one checked first.
    missingId: {
      id = R.id.btnContinuePlay;
      TextView btnContinuePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnContinuePlay == null) {
        break missingId;
      }

      id = R.id.btnParentLock;
      TextView btnParentLock = ViewBindings.findChildViewById(rootView, id);
      if (btnParentLock == null) {
        break missingId;
      }

      id = R.id.btnRestParentUnlock;
      TextView btnRestParentUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnRestParentUnlock == null) {
        break missingId;
      }

      id = R.id.continueCard;
      LinearLayout continueCard = ViewBindings.findChildViewById(rootView, id);
      if (continueCard == null) {
        break missingId;
      }

      id = R.id.restOverlay;
      LinearLayout restOverlay = ViewBindings.findChildViewById(rootView, id);
      if (restOverlay == null) {
        break missingId;
      }

      id = R.id.rvAlbums;
      RecyclerView rvAlbums = ViewBindings.findChildViewById(rootView, id);
      if (rvAlbums == null) {
        break missingId;
      }

      id = R.id.tvContinueAlbum;
      TextView tvContinueAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueAlbum == null) {
        break missingId;
      }

      id = R.id.tvContinueLabel;
      TextView tvContinueLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueLabel == null) {
        break missingId;
      }

      id = R.id.tvContinueTitle;
      TextView tvContinueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueTitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyHint;
      TextView tvEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHint == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvRemainingBadge;
      TextView tvRemainingBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingBadge == null) {
        break missingId;
      }

      id = R.id.tvRestDesc;
      TextView tvRestDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRestDesc == null) {
        break missingId;
      }

      id = R.id.tvRestTitle;
      TextView tvRestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestTitle == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after all children are found; a root of another type
      // throws ClassCastException here instead of the missing-view error.
      return new ActivityMainBinding((FrameLayout) rootView, btnContinuePlay, btnParentLock,
          btnRestParentUnlock, continueCard, restOverlay, rvAlbums, tvContinueAlbum,
          tvContinueLabel, tvContinueTitle, tvEmptyHint, tvGreeting, tvRemainingBadge, tvRestDesc,
          tvRestTitle);
    }
    // getResourceName turns the integer id into its package:type/entry name for the message, so
    // the failing view can be found in the layout by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
