/*
 * Fills ten view fields of a HistoryActivity from a root view, and sets them back to null on
 * unbind. The one-argument constructor searches the activity's whole window. The two-argument one
 * stores the target and looks up each id in turn. Create the binding once the layout is in place,
 * then call unbind at most once.
 */
package com.galnevia.koreandrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.view.CustomButtonView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Binds the activity's views by id, as ButterKnife.bind looks this class up by name. A missing or
 * mistyped view throws.
 */
public class HistoryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind. unbind uses it both to find the fields and to
   * detect a second call.
   */
  private HistoryActivity target;

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    // Searches the decor view, so the activity's layout must already be set, or the required
    // lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    // The typed lookups also cast the view. The quoted field name goes into the error message when
    // the id is missing or the type is wrong.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiper, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.retryView = Utils.findRequiredView(source, R.id.retry_view, "field 'retryView'");
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", CustomButtonView.class);
    // clearAllBtn takes the whole clear_all_layout view, typed only as View.
    target.clearAllBtn = Utils.findRequiredView(source, R.id.clear_all_layout, "field 'clearAllBtn'");
    target.adView = Utils.findRequiredView(source, R.id.adView, "field 'adView'");
    target.nativeAppInstallAdView = Utils.findRequiredViewAsType(source, R.id.ad_app_install, "field 'nativeAppInstallAdView'", NativeAppInstallAdView.class);
    target.nativeContentAdView = Utils.findRequiredViewAsType(source, R.id.ad_content, "field 'nativeContentAdView'", NativeContentAdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call hits the check above instead of clearing
    // twice.
    this.target = null;

    // Each field set in the constructor is nulled here. A field added there must be added here
    // too.
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loadingView = null;
    target.emptyView = null;
    target.retryView = null;
    target.retryBtn = null;
    target.clearAllBtn = null;
    target.adView = null;
    target.nativeAppInstallAdView = null;
    target.nativeContentAdView = null;
  }
}
