/*
 * Holds typed, final references to every view the parent-control layout must contain, so callers
 * look each one up only once. Instances come only from bind, either called directly on an existing
 * view tree or through the two inflate methods, which inflate R.layout.activity_parent_control and
 * then call bind. bind checks each required ID in turn and either builds the object with all 27
 * views plus the ScrollView root, or throws an exception naming the first ID it could not find.
 * All fields are final, so the references stay fixed for the life of the object.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

/**
 * Implements ViewBinding so generic code can reach the layout's root through getRoot without
 * knowing this concrete type.
 */
public final class ActivityParentControlBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts its argument to ScrollView before storing it here, so a
   * layout whose top view is another type fails at that cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBonus15;

  @NonNull
  public final Button btnBonus30;

  @NonNull
  public final Button btnChangePin;

  @NonNull
  public final Button btnCheckUpdate;

  @NonNull
  public final Button btnExitToHuaweiHome;

  @NonNull
  public final Button btnLimit120;

  @NonNull
  public final Button btnLimit30;

  @NonNull
  public final Button btnLimit60;

  @NonNull
  public final Button btnLimit90;

  @NonNull
  public final Button btnLimitCustom;

  @NonNull
  public final Button btnManageCloudSources;

  @NonNull
  public final Button btnOpenSystemSettings;

  /**
   * Declared as TextView rather than Button, so only TextView and View methods are reachable
   * through it without a cast.
   */
  @NonNull
  public final TextView btnParentBack;

  @NonNull
  public final Button btnResetToday;

  @NonNull
  public final Button btnSetDefaultHome;

  @NonNull
  public final Button btnToggleScreenPin;

  @NonNull
  public final SeekBar seekMaxVolume;

  @NonNull
  public final Switch switchBedtime;

  @NonNull
  public final Switch switchDailyLimit;

  @NonNull
  public final Switch switchMaxVolume;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvBedtimeRange;

  @NonNull
  public final TextView tvCloudSummary;

  @NonNull
  public final TextView tvLockStatus;

  @NonNull
  public final TextView tvMaxVolumeLabel;

  @NonNull
  public final TextView tvPinHint;

  @NonNull
  public final TextView tvUsageSummary;

  private ActivityParentControlBinding(@NonNull ScrollView rootView, @NonNull Button btnBonus15,
      @NonNull Button btnBonus30, @NonNull Button btnChangePin, @NonNull Button btnCheckUpdate,
      @NonNull Button btnExitToHuaweiHome, @NonNull Button btnLimit120, @NonNull Button btnLimit30,
      @NonNull Button btnLimit60, @NonNull Button btnLimit90, @NonNull Button btnLimitCustom,
      @NonNull Button btnManageCloudSources, @NonNull Button btnOpenSystemSettings,
      @NonNull TextView btnParentBack, @NonNull Button btnResetToday,
      @NonNull Button btnSetDefaultHome, @NonNull Button btnToggleScreenPin,
      @NonNull SeekBar seekMaxVolume, @NonNull Switch switchBedtime, @NonNull Switch switchDailyLimit,
      @NonNull Switch switchMaxVolume, @NonNull TextView tvAppVersion,
      @NonNull TextView tvBedtimeRange, @NonNull TextView tvCloudSummary,
      @NonNull TextView tvLockStatus, @NonNull TextView tvMaxVolumeLabel, @NonNull TextView tvPinHint,
      @NonNull TextView tvUsageSummary) {
    this.rootView = rootView;
    this.btnBonus15 = btnBonus15;
    this.btnBonus30 = btnBonus30;
    this.btnChangePin = btnChangePin;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnExitToHuaweiHome = btnExitToHuaweiHome;
    this.btnLimit120 = btnLimit120;
    this.btnLimit30 = btnLimit30;
    this.btnLimit60 = btnLimit60;
    this.btnLimit90 = btnLimit90;
    this.btnLimitCustom = btnLimitCustom;
    this.btnManageCloudSources = btnManageCloudSources;
    this.btnOpenSystemSettings = btnOpenSystemSettings;
    this.btnParentBack = btnParentBack;
    this.btnResetToday = btnResetToday;
    this.btnSetDefaultHome = btnSetDefaultHome;
    this.btnToggleScreenPin = btnToggleScreenPin;
    this.seekMaxVolume = seekMaxVolume;
    this.switchBedtime = switchBedtime;
    this.switchDailyLimit = switchDailyLimit;
    this.switchMaxVolume = switchMaxVolume;
    this.tvAppVersion = tvAppVersion;
    this.tvBedtimeRange = tvBedtimeRange;
    this.tvCloudSummary = tvCloudSummary;
    this.tvLockStatus = tvLockStatus;
    this.tvMaxVolumeLabel = tvMaxVolumeLabel;
    this.tvPinHint = tvPinHint;
    this.tvUsageSummary = tvUsageSummary;
  }

  /**
   * Returns the same root object every time: the view that inflate created or that bind was given.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller must place it, for example by passing getRoot to setContentView.
   */
  @NonNull
  public static ActivityParentControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true needs a non-null parent, otherwise parent.addView throws
   * NullPointerException; with a parent but false, the root only takes layout parameters from it.
   */
  @NonNull
  public static ActivityParentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps the inflater from attaching, so the parent is used just to build layout
    // parameters for root and the attach step below stays under this method's control.
    View root = inflater.inflate(R.layout.activity_parent_control, parent, false);
    if (attachToParent) {
      // Adds root before binding, so if bind then throws for a missing ID, the tree is already a
      // child of parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required ID below rootView in a fixed order, stopping at the first one not
   * found; the order decides which ID appears in the error when several are missing.
   */
  @NonNull
  public static ActivityParentControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this labeled block jumps past the return to the error code, and id still
    // holds the ID whose lookup failed. Example: if btnBonus15 is found but btnBonus30 is not, id
    // equals R.id.btnBonus30 at the break.
    missingId: {
      id = R.id.btnBonus15;
      // findChildViewById returns null when no matching view exists, and the result is cast to the
      // declared type on assignment, so a view with this ID but an unrelated class throws
      // ClassCastException here rather than taking the missing-ID path.
      Button btnBonus15 = ViewBindings.findChildViewById(rootView, id);
      if (btnBonus15 == null) {
        break missingId;
      }

      id = R.id.btnBonus30;
      Button btnBonus30 = ViewBindings.findChildViewById(rootView, id);
      if (btnBonus30 == null) {
        break missingId;
      }

      id = R.id.btnChangePin;
      Button btnChangePin = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePin == null) {
        break missingId;
      }

      id = R.id.btnCheckUpdate;
      Button btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btnExitToHuaweiHome;
      Button btnExitToHuaweiHome = ViewBindings.findChildViewById(rootView, id);
      if (btnExitToHuaweiHome == null) {
        break missingId;
      }

      id = R.id.btnLimit120;
      Button btnLimit120 = ViewBindings.findChildViewById(rootView, id);
      if (btnLimit120 == null) {
        break missingId;
      }

      id = R.id.btnLimit30;
      Button btnLimit30 = ViewBindings.findChildViewById(rootView, id);
      if (btnLimit30 == null) {
        break missingId;
      }

      id = R.id.btnLimit60;
      Button btnLimit60 = ViewBindings.findChildViewById(rootView, id);
      if (btnLimit60 == null) {
        break missingId;
      }

      id = R.id.btnLimit90;
      Button btnLimit90 = ViewBindings.findChildViewById(rootView, id);
      if (btnLimit90 == null) {
        break missingId;
      }

      id = R.id.btnLimitCustom;
      Button btnLimitCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnLimitCustom == null) {
        break missingId;
      }

      id = R.id.btnManageCloudSources;
      Button btnManageCloudSources = ViewBindings.findChildViewById(rootView, id);
      if (btnManageCloudSources == null) {
        break missingId;
      }

      id = R.id.btnOpenSystemSettings;
      Button btnOpenSystemSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSystemSettings == null) {
        break missingId;
      }

      id = R.id.btnParentBack;
      TextView btnParentBack = ViewBindings.findChildViewById(rootView, id);
      if (btnParentBack == null) {
        break missingId;
      }

      id = R.id.btnResetToday;
      Button btnResetToday = ViewBindings.findChildViewById(rootView, id);
      if (btnResetToday == null) {
        break missingId;
      }

      id = R.id.btnSetDefaultHome;
      Button btnSetDefaultHome = ViewBindings.findChildViewById(rootView, id);
      if (btnSetDefaultHome == null) {
        break missingId;
      }

      id = R.id.btnToggleScreenPin;
      Button btnToggleScreenPin = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleScreenPin == null) {
        break missingId;
      }

      id = R.id.seekMaxVolume;
      SeekBar seekMaxVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekMaxVolume == null) {
        break missingId;
      }

      id = R.id.switchBedtime;
      Switch switchBedtime = ViewBindings.findChildViewById(rootView, id);
      if (switchBedtime == null) {
        break missingId;
      }

      id = R.id.switchDailyLimit;
      Switch switchDailyLimit = ViewBindings.findChildViewById(rootView, id);
      if (switchDailyLimit == null) {
        break missingId;
      }

      id = R.id.switchMaxVolume;
      Switch switchMaxVolume = ViewBindings.findChildViewById(rootView, id);
      if (switchMaxVolume == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvBedtimeRange;
      TextView tvBedtimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvBedtimeRange == null) {
        break missingId;
      }

      id = R.id.tvCloudSummary;
      TextView tvCloudSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudSummary == null) {
        break missingId;
      }

      id = R.id.tvLockStatus;
      TextView tvLockStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLockStatus == null) {
        break missingId;
      }

      id = R.id.tvMaxVolumeLabel;
      TextView tvMaxVolumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxVolumeLabel == null) {
        break missingId;
      }

      id = R.id.tvPinHint;
      TextView tvPinHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPinHint == null) {
        break missingId;
      }

      id = R.id.tvUsageSummary;
      TextView tvUsageSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvUsageSummary == null) {
        break missingId;
      }

      // Reached only when all 27 lookups returned non-null; the cast requires rootView itself to
      // be a ScrollView.
      return new ActivityParentControlBinding((ScrollView) rootView, btnBonus15, btnBonus30,
          btnChangePin, btnCheckUpdate, btnExitToHuaweiHome, btnLimit120, btnLimit30, btnLimit60,
          btnLimit90, btnLimitCustom, btnManageCloudSources, btnOpenSystemSettings, btnParentBack,
          btnResetToday, btnSetDefaultHome, btnToggleScreenPin, seekMaxVolume, switchBedtime,
          switchDailyLimit, switchMaxVolume, tvAppVersion, tvBedtimeRange, tvCloudSummary,
          tvLockStatus, tvMaxVolumeLabel, tvPinHint, tvUsageSummary);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, such as
    // com.selmetec.launcher:id/btnBonus30, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name from above; nothing is returned, so a caller never
    // receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
