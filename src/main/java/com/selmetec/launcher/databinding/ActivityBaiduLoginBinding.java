/*
 * Binds the five child views of a login layout, one of them a WebView, to typed final fields.
 * inflate builds the layout and then calls bind; bind can also be called on a root inflated
 * elsewhere. bind finds each view by id and builds the object only when all five are present.
 * Otherwise it throws, naming the first id that was checked and not found.
 */
package com.selmetec.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmetec.launcher.R;

public final class ActivityBaiduLoginBinding implements ViewBinding {
  /**
   * Returned by getRoot. Its type is fixed to LinearLayout by the cast in bind, so the layout's
   * top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBaiduBack;

  @NonNull
  public final Button btnBaiduExtract;

  @NonNull
  public final Button btnBaiduManual;

  @NonNull
  public final TextView tvBaiduHint;

  /**
   * The only web view in this binding, found like the others by id among the root's descendants.
   */
  @NonNull
  public final WebView webViewBaidu;

  private ActivityBaiduLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBaiduBack, @NonNull Button btnBaiduExtract,
      @NonNull Button btnBaiduManual, @NonNull TextView tvBaiduHint,
      @NonNull WebView webViewBaidu) {
    this.rootView = rootView;
    this.btnBaiduBack = btnBaiduBack;
    this.btnBaiduExtract = btnBaiduExtract;
    this.btnBaiduManual = btnBaiduManual;
    this.tvBaiduHint = tvBaiduHint;
    this.webViewBaidu = webViewBaidu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaiduLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaiduLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached even when attachToParent is true. Attaching happens through
    // parent.addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_baidu_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaiduLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // findChildViewById searches the root's children and their subtrees but never matches the
    // root's own id. If an id is used twice, the match under the earliest child wins.
    missingId: {
      id = R.id.btnBaiduBack;
      TextView btnBaiduBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBaiduBack == null) {
        break missingId;
      }

      id = R.id.btnBaiduExtract;
      Button btnBaiduExtract = ViewBindings.findChildViewById(rootView, id);
      if (btnBaiduExtract == null) {
        break missingId;
      }

      id = R.id.btnBaiduManual;
      Button btnBaiduManual = ViewBindings.findChildViewById(rootView, id);
      if (btnBaiduManual == null) {
        break missingId;
      }

      id = R.id.tvBaiduHint;
      TextView tvBaiduHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBaiduHint == null) {
        break missingId;
      }

      id = R.id.webViewBaidu;
      WebView webViewBaidu = ViewBindings.findChildViewById(rootView, id);
      if (webViewBaidu == null) {
        break missingId;
      }

      return new ActivityBaiduLoginBinding((LinearLayout) rootView, btnBaiduBack, btnBaiduExtract,
          btnBaiduManual, tvBaiduHint, webViewBaidu);
    }
    // Reached only through a break, when id holds the first id that was not found. For example, a
    // missing hint view yields the text "Missing required view with ID: " followed by that view's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
