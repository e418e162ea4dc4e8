/*
 * Fills thirteen view fields of SearchResultActivity from a view tree and later clears them again.
 * One constructor searches under the window's decor view and the other under any root it is given.
 * Each lookup returns the view, cast where a class is named, or throws, so after construction
 * every field is non-null. unbind sets the same fields back to null and marks the binding as used.
 */
package com.galnevia.koreandrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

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
public class SearchResultActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it becomes null once unbind has run, and that is how a
   * second unbind is detected.
   */
  private SearchResultActivity target;

  @UiThread
  public SearchResultActivity_ViewBinding(SearchResultActivity target) {
    // The decor view is the window's top-level view, so ids anywhere in the content are found;
    // setContentView must already have run, or the lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchResultActivity_ViewBinding(SearchResultActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the exception thrown when the id is not found under
    // source.
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.retryView = Utils.findRequiredView(source, R.id.retry_view, "field 'retryView'");
    // The AsType form also checks the view's class and throws if the view at that id is of another
    // type.
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", CustomButtonView.class);
    target.loadMoreLayout = Utils.findRequiredView(source, R.id.load_more_layout, "field 'loadMoreLayout'");
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiper, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.searchTextInput = Utils.findRequiredViewAsType(source, R.id.search_text_input, "field 'searchTextInput'", TextInputLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    target.searchBtn = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'searchBtn'", CustomButtonView.class);
    target.adView = Utils.findRequiredView(source, R.id.adView, "field 'adView'");
    target.nativeAppInstallAdView = Utils.findRequiredViewAsType(source, R.id.ad_app_install, "field 'nativeAppInstallAdView'", NativeAppInstallAdView.class);
    target.nativeContentAdView = Utils.findRequiredViewAsType(source, R.id.ad_content, "field 'nativeContentAdView'", NativeContentAdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultActivity target = this.target;
    // A second call throws here, because the first call clears the reference below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the old view tree.
    target.loadingView = null;
    target.emptyView = null;
    target.retryView = null;
    target.retryBtn = null;
    target.loadMoreLayout = null;
    target.gridView = null;
    target.swipeRefreshLayout = null;
    target.searchTextInput = null;
    target.searchEditText = null;
    target.searchBtn = null;
    target.adView = null;
    target.nativeAppInstallAdView = null;
    target.nativeContentAdView = null;
  }
}
