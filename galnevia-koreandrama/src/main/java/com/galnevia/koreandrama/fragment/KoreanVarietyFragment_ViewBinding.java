/*
 * Fills six view fields of a KoreanVarietyFragment from a root view and later clears them. The
 * constructor stores the fragment and assigns each field from source. unbind drops the stored
 * fragment before nulling the fields, so a binding clears once and any later unbind throws
 * IllegalStateException.
 */
package com.galnevia.koreandrama.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.view.CustomButtonView;

/**
 * Binds the fragment's views by id, as ButterKnife.bind looks this class up by name. A missing or
 * mistyped view throws.
 */
public class KoreanVarietyFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks this binding as already cleared.
   */
  private KoreanVarietyFragment target;

  @UiThread
  public KoreanVarietyFragment_ViewBinding(KoreanVarietyFragment target, View source) {
    this.target = target;

    // Each field is assigned directly, so the fragment must not declare it private.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiper, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // No class is checked for these three, so any view carrying the id is accepted.
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.retryView = Utils.findRequiredView(source, R.id.retry_view, "field 'retryView'");
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'retryBtn'", CustomButtonView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KoreanVarietyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loadingView = null;
    target.emptyView = null;
    target.retryView = null;
    target.retryBtn = null;
  }
}
