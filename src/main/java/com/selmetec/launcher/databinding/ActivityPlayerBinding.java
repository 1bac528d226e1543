/*
 * Gives typed, final references to the 18 required views of the player layout plus its ScrollView
 * root. The inflate overloads inflate R.layout.activity_player and pass the result to bind. bind
 * searches the tree for each ID in turn and either builds the object or throws an exception naming
 * the first ID it could not find. Because the constructor is private, an instance exists only once
 * every view has been found.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

/**
 * Exposes the root through getRoot from ViewBinding; every other view is read directly from the
 * public fields.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every btn field in this class, this is typed as TextView, not Button; changing the
   * layout's element to a type that is not a TextView breaks the cast in bind.
   */
  @NonNull
  public final TextView btnForward15;

  @NonNull
  public final TextView btnLoopMode;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final TextView btnPlayPause;

  @NonNull
  public final TextView btnPlayerBack;

  @NonNull
  public final TextView btnPrev;

  @NonNull
  public final TextView btnRewind15;

  @NonNull
  public final TextView btnSleepTimer;

  @NonNull
  public final TextView btnSpeed;

  /**
   * The only FrameLayout field; bind fails with ClassCastException if the view with this ID is not
   * a FrameLayout or a subclass of it.
   */
  @NonNull
  public final FrameLayout coverCard;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvCoverEmoji;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvPlayerAlbum;

  @NonNull
  public final TextView tvPlayerIndex;

  @NonNull
  public final TextView tvPlayerTimerPill;

  @NonNull
  public final TextView tvPlayerTitle;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so no field is ever
   * null.
   */
  private ActivityPlayerBinding(@NonNull ScrollView rootView, @NonNull TextView btnForward15,
      @NonNull TextView btnLoopMode, @NonNull TextView btnNext, @NonNull TextView btnPlayPause,
      @NonNull TextView btnPlayerBack, @NonNull TextView btnPrev, @NonNull TextView btnRewind15,
      @NonNull TextView btnSleepTimer, @NonNull TextView btnSpeed, @NonNull FrameLayout coverCard,
      @NonNull SeekBar seekBar, @NonNull TextView tvCoverEmoji, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvPlayerAlbum, @NonNull TextView tvPlayerIndex,
      @NonNull TextView tvPlayerTimerPill, @NonNull TextView tvPlayerTitle,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnForward15 = btnForward15;
    this.btnLoopMode = btnLoopMode;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayerBack = btnPlayerBack;
    this.btnPrev = btnPrev;
    this.btnRewind15 = btnRewind15;
    this.btnSleepTimer = btnSleepTimer;
    this.btnSpeed = btnSpeed;
    this.coverCard = coverCard;
    this.seekBar = seekBar;
    this.tvCoverEmoji = tvCoverEmoji;
    this.tvCurrentTime = tvCurrentTime;
    this.tvPlayerAlbum = tvPlayerAlbum;
    this.tvPlayerIndex = tvPlayerIndex;
    this.tvPlayerTimerPill = tvPlayerTimerPill;
    this.tvPlayerTitle = tvPlayerTitle;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the root captured at bind time: the view that inflate created or that bind received.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root carries no
   * container layout parameters.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent makes parent.addView throw NullPointerException after
   * inflation.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching; the parent only supplies layout parameters,
    // and the attach happens below when requested.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each required ID below rootView, in the order the fields are declared, and stops at the
   * first miss.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break leaves id set to the failed ID: if, say, btnForward15 and btnLoopMode are found but
    // btnNext is not, the error names btnNext and later IDs are not checked.
    missingId: {
      id = R.id.btnForward15;
      TextView btnForward15 = ViewBindings.findChildViewById(rootView, id);
      if (btnForward15 == null) {
        break missingId;
      }

      id = R.id.btnLoopMode;
      TextView btnLoopMode = ViewBindings.findChildViewById(rootView, id);
      if (btnLoopMode == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      TextView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPlayerBack;
      TextView btnPlayerBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerBack == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      TextView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnRewind15;
      TextView btnRewind15 = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind15 == null) {
        break missingId;
      }

      id = R.id.btnSleepTimer;
      TextView btnSleepTimer = ViewBindings.findChildViewById(rootView, id);
      if (btnSleepTimer == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.coverCard;
      FrameLayout coverCard = ViewBindings.findChildViewById(rootView, id);
      if (coverCard == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvCoverEmoji;
      TextView tvCoverEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvCoverEmoji == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvPlayerAlbum;
      TextView tvPlayerAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerAlbum == null) {
        break missingId;
      }

      id = R.id.tvPlayerIndex;
      TextView tvPlayerIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerIndex == null) {
        break missingId;
      }

      id = R.id.tvPlayerTimerPill;
      TextView tvPlayerTimerPill = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerTimerPill == null) {
        break missingId;
      }

      id = R.id.tvPlayerTitle;
      TextView tvPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a ScrollView; a root of a different type
      // throws ClassCastException.
      return new ActivityPlayerBinding((ScrollView) rootView, btnForward15, btnLoopMode, btnNext,
          btnPlayPause, btnPlayerBack, btnPrev, btnRewind15, btnSleepTimer, btnSpeed, coverCard,
          seekBar, tvCoverEmoji, tvCurrentTime, tvPlayerAlbum, tvPlayerIndex, tvPlayerTimerPill,
          tvPlayerTitle, tvTotalTime);
    }
    // Converts the numeric ID to its resource name, such as com.selmetec.launcher:id/btnNext, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned when any view is absent; callers get this exception instead of a
    // partial object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
