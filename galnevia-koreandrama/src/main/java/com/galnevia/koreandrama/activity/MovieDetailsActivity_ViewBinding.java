/*
 * Fills the activity's view fields from a view tree and wires the bookmark click, then empties
 * those fields again in unbind. The constructor has to run first, on the UI thread. Unbind works
 * once, and a second call throws.
 */
package com.galnevia.koreandrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.view.CustomButtonView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Binds the activity's views by id, as ButterKnife.bind looks this class up by name. A missing or
 * mistyped view throws.
 */
public class MovieDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is caught.
   */
  private MovieDetailsActivity target;

  /**
   * Kept so unbind can still detach the click listener after the target's bookmarkImageView field
   * has been cleared.
   */
  private View viewBookmark;

  @UiThread
  public MovieDetailsActivity_ViewBinding(MovieDetailsActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MovieDetailsActivity_ViewBinding(final MovieDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.retryView = Utils.findRequiredView(source, R.id.retry_view, "field 'retryView'");
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", CustomButtonView.class);
    target.loadMoreLayout = Utils.findRequiredView(source, R.id.load_more_layout, "field 'loadMoreLayout'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiper, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.adView = Utils.findRequiredView(source, R.id.adView, "field 'adView'");
    target.nativeAppInstallAdView = Utils.findRequiredViewAsType(source, R.id.ad_app_install, "field 'nativeAppInstallAdView'", NativeAppInstallAdView.class);
    target.nativeContentAdView = Utils.findRequiredViewAsType(source, R.id.ad_content, "field 'nativeContentAdView'", NativeContentAdView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    // The bookmark is looked up once as a plain View, and that one view serves both the typed
    // field and the click listener. The description names both so a failed lookup reports each
    // use.
    view = Utils.findRequiredView(source, R.id.bookmark, "field 'bookmarkImageView' and method 'bookmarkOnClick'");
    target.bookmarkImageView = Utils.castView(view, R.id.bookmark, "field 'bookmarkImageView'", ImageView.class);
    viewBookmark = view;
    // The debouncing listener passes the click on to bookmarkOnClick but ignores a further click
    // until the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookmarkOnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes a second unbind fail the check above instead of
    // clearing the fields again.
    this.target = null;

    target.loadingView = null;
    target.emptyView = null;
    target.retryView = null;
    target.retryBtn = null;
    target.loadMoreLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.adView = null;
    target.nativeAppInstallAdView = null;
    target.nativeContentAdView = null;
    target.titleTextView = null;
    target.bookmarkImageView = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    viewBookmark.setOnClickListener(null);
    viewBookmark = null;
  }
}
