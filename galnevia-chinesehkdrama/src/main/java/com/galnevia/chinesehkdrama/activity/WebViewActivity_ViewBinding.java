/*
 * Binds four views of a WebViewActivity into its fields by resource id, and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view, while the two-argument
 * one searches any root it is given. unbind may run only once, because a second call throws.
 */
package com.galnevia.chinesehkdrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.chinesehkdrama.view.CustomButtonView;
import com.galnevia.chinesehkdrama.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // The decor view is the window's root, so every view in the activity's layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id, or if the view has another type. The
    // quoted field name appears in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", CustomButtonView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.retryView = Utils.findRequiredView(source, R.id.retry_view, "field 'retryView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind stop at the check above instead of
    // running twice.
    this.target = null;

    target.webView = null;
    target.retryBtn = null;
    target.loadingView = null;
    target.retryView = null;
  }
}
