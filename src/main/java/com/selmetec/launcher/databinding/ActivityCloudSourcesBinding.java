/*
 * Wraps the activity_cloud_sources layout, whose root is a ScrollView, and exposes four add
 * buttons, a back text view and two LinearLayout containers as final fields. inflate produces the
 * view tree and passes it to bind; bind looks each id up beneath the scroll view and constructs
 * the binding only when all seven are found. The two container fields are plain LinearLayout
 * references, so anything added to them becomes part of the scrolled content under this root.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ActivityCloudSourcesBinding implements ViewBinding {
  /**
   * A ScrollView rather than a LinearLayout. getRoot returns this type, and bind's cast requires
   * the inflated root to match it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddAliyun;

  @NonNull
  public final Button btnAddBaidu;

  @NonNull
  public final Button btnAddQuark;

  @NonNull
  public final Button btnAddWebDav;

  @NonNull
  public final TextView btnCloudBack;

  /**
   * One of two LinearLayout containers resolved by id like any other view; bind does not check
   * what children it has, only that it exists.
   */
  @NonNull
  public final LinearLayout containerMountedAlbums;

  @NonNull
  public final LinearLayout containerSources;

  private ActivityCloudSourcesBinding(@NonNull ScrollView rootView, @NonNull Button btnAddAliyun,
      @NonNull Button btnAddBaidu, @NonNull Button btnAddQuark, @NonNull Button btnAddWebDav,
      @NonNull TextView btnCloudBack, @NonNull LinearLayout containerMountedAlbums,
      @NonNull LinearLayout containerSources) {
    this.rootView = rootView;
    this.btnAddAliyun = btnAddAliyun;
    this.btnAddBaidu = btnAddBaidu;
    this.btnAddQuark = btnAddQuark;
    this.btnAddWebDav = btnAddWebDav;
    this.btnCloudBack = btnCloudBack;
    this.containerMountedAlbums = containerMountedAlbums;
    this.containerSources = containerSources;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudSourcesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Delegates to bind after inflating. If attachToParent is true, the root is added to parent only
   * after inflation, and parent must not be null.
   */
  @NonNull
  public static ActivityCloudSourcesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cloud_sources, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudSourcesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The views sit below a ScrollView. findChildViewById searches each child of the root together
    // with that child's subtree, so views nested inside the scroll view's single child are found
    // at any depth.
    missingId: {
      id = R.id.btnAddAliyun;
      Button btnAddAliyun = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAliyun == null) {
        break missingId;
      }

      id = R.id.btnAddBaidu;
      Button btnAddBaidu = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBaidu == null) {
        break missingId;
      }

      id = R.id.btnAddQuark;
      Button btnAddQuark = ViewBindings.findChildViewById(rootView, id);
      if (btnAddQuark == null) {
        break missingId;
      }

      id = R.id.btnAddWebDav;
      Button btnAddWebDav = ViewBindings.findChildViewById(rootView, id);
      if (btnAddWebDav == null) {
        break missingId;
      }

      id = R.id.btnCloudBack;
      TextView btnCloudBack = ViewBindings.findChildViewById(rootView, id);
      if (btnCloudBack == null) {
        break missingId;
      }

      id = R.id.containerMountedAlbums;
      LinearLayout containerMountedAlbums = ViewBindings.findChildViewById(rootView, id);
      if (containerMountedAlbums == null) {
        break missingId;
      }

      id = R.id.containerSources;
      LinearLayout containerSources = ViewBindings.findChildViewById(rootView, id);
      if (containerSources == null) {
        break missingId;
      }

      // Constructor arguments follow field order; several are Buttons, so mixing two of them up
      // would compile and bind the wrong view.
      return new ActivityCloudSourcesBinding((ScrollView) rootView, btnAddAliyun, btnAddBaidu,
          btnAddQuark, btnAddWebDav, btnCloudBack, containerMountedAlbums, containerSources);
    }
    // id is the first one not found. If the second button is missing, for instance, the message
    // names that button even when later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
