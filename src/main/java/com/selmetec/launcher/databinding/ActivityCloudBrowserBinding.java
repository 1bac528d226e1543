/*
 * Gives typed access to the seven child views of the activity_cloud_browser layout: a back
 * control, a mount button, a progress bar, a file list and three text views. Callers go through
 * inflate, which delegates to bind, or call bind on a root they already hold. bind fills all seven
 * references before the constructor runs. A missing id aborts construction with a
 * NullPointerException that names the view, so a layout edit that drops or renames an id fails at
 * bind time rather than later at first use.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ActivityCloudBrowserBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts to it; changing the layout's root element requires
   * changing this type, the getRoot return type and the cast together.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBrowserBack;

  @NonNull
  public final Button btnMountCurrentFolder;

  /**
   * A ProgressBar reference held like the other views; this binding neither shows nor hides it.
   */
  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView rvCloudFiles;

  @NonNull
  public final TextView tvBrowserPath;

  @NonNull
  public final TextView tvBrowserStatus;

  @NonNull
  public final TextView tvBrowserTitle;

  /**
   * Private and reached only from bind. Arguments are positional, so a change to the field order
   * must keep the call in bind matching, or two same-typed views such as the text views could be
   * swapped without a compile error.
   */
  private ActivityCloudBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBrowserBack, @NonNull Button btnMountCurrentFolder,
      @NonNull ProgressBar progressLoading, @NonNull RecyclerView rvCloudFiles,
      @NonNull TextView tvBrowserPath, @NonNull TextView tvBrowserStatus,
      @NonNull TextView tvBrowserTitle) {
    this.rootView = rootView;
    this.btnBrowserBack = btnBrowserBack;
    this.btnMountCurrentFolder = btnMountCurrentFolder;
    this.progressLoading = progressLoading;
    this.rvCloudFiles = rvCloudFiles;
    this.tvBrowserPath = tvBrowserPath;
    this.tvBrowserStatus = tvBrowserStatus;
    this.tvBrowserTitle = tvBrowserTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout parameters for the root; the inflater is told not to
    // attach, so the root is added at most once, by the branch below.
    View root = inflater.inflate(R.layout.activity_cloud_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudBrowserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each check assigns id before looking up the view, so after a break id is exactly the failing
    // one. With seven checks and only tvBrowserTitle missing, six lookups succeed and the error
    // still names tvBrowserTitle.
    missingId: {
      id = R.id.btnBrowserBack;
      TextView btnBrowserBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowserBack == null) {
        break missingId;
      }

      id = R.id.btnMountCurrentFolder;
      Button btnMountCurrentFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnMountCurrentFolder == null) {
        break missingId;
      }

      id = R.id.progressLoading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rvCloudFiles;
      RecyclerView rvCloudFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvCloudFiles == null) {
        break missingId;
      }

      id = R.id.tvBrowserPath;
      TextView tvBrowserPath = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowserPath == null) {
        break missingId;
      }

      id = R.id.tvBrowserStatus;
      TextView tvBrowserStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowserStatus == null) {
        break missingId;
      }

      id = R.id.tvBrowserTitle;
      TextView tvBrowserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowserTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout, even though all
      // children were found.
      return new ActivityCloudBrowserBinding((LinearLayout) rootView, btnBrowserBack,
          btnMountCurrentFolder, progressLoading, rvCloudFiles, tvBrowserPath, tvBrowserStatus,
          tvBrowserTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
