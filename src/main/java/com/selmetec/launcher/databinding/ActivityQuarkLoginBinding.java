/*
 * Binds the layout's root LinearLayout and its five required views: two Buttons, two TextViews and
 * a WebView. inflate builds the tree from its layout resource and calls bind. bind checks each ID
 * in order and either returns a complete object or throws an exception naming the first ID not
 * found.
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

public final class ActivityQuarkLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExtractCookie;

  @NonNull
  public final Button btnManualCookie;

  @NonNull
  public final TextView btnQuarkBack;

  @NonNull
  public final TextView tvQuarkHint;

  /**
   * bind requires a WebView here; a view of another class with this ID throws ClassCastException
   * during lookup.
   */
  @NonNull
  public final WebView webViewQuark;

  /**
   * Private, so every instance comes from bind with all five views present.
   */
  private ActivityQuarkLoginBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnExtractCookie, @NonNull Button btnManualCookie,
      @NonNull TextView btnQuarkBack, @NonNull TextView tvQuarkHint, @NonNull WebView webViewQuark) {
    this.rootView = rootView;
    this.btnExtractCookie = btnExtractCookie;
    this.btnManualCookie = btnManualCookie;
    this.btnQuarkBack = btnQuarkBack;
    this.tvQuarkHint = tvQuarkHint;
    this.webViewQuark = webViewQuark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuarkLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuarkLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds root to parent only if asked; a true attachToParent
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_quark_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuarkLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks here with id still set, so the message below names the first
    // missing view; later IDs are not checked.
    missingId: {
      id = R.id.btnExtractCookie;
      Button btnExtractCookie = ViewBindings.findChildViewById(rootView, id);
      if (btnExtractCookie == null) {
        break missingId;
      }

      id = R.id.btnManualCookie;
      Button btnManualCookie = ViewBindings.findChildViewById(rootView, id);
      if (btnManualCookie == null) {
        break missingId;
      }

      id = R.id.btnQuarkBack;
      TextView btnQuarkBack = ViewBindings.findChildViewById(rootView, id);
      if (btnQuarkBack == null) {
        break missingId;
      }

      id = R.id.tvQuarkHint;
      TextView tvQuarkHint = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarkHint == null) {
        break missingId;
      }

      id = R.id.webViewQuark;
      WebView webViewQuark = ViewBindings.findChildViewById(rootView, id);
      if (webViewQuark == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a LinearLayout.
      return new ActivityQuarkLoginBinding((LinearLayout) rootView, btnExtractCookie,
          btnManualCookie, btnQuarkBack, tvQuarkHint, webViewQuark);
    }
    // Turns the ID into a readable resource name for the exception message; the method never
    // returns a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
