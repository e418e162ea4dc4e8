/*
 * Fills WebViewActivity's four view fields from a view tree and clears them again in unbind. Each
 * lookup throws if the id is missing and, for the web view and the retry button, if the view has
 * another class.
 */
package com.galnevia.koreandrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.view.CustomButtonView;

/**
 * Binds the activity's views by id, as ButterKnife.bind looks this class up by name. A missing or
 * mistyped view throws.
 */
public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // Uses the decor view as root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.retryView = Utils.findRequiredView(source, R.id.retry_view, "field 'retryView'");
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", CustomButtonView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws, since the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.webView = null;
    target.loadingView = null;
    target.retryView = null;
    target.retryBtn = null;
  }
}
