/*
 * Gives an ItemViewHolders its four row views, found by resource id in the row's root view, and
 * sets those fields back to null on unbind. The constructor must run before unbind, and unbind may
 * be called only once.
 */
package com.belvedex.chinesehkdrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvedex.chinesehkdrama.R;

public class HistoryActivity$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind. The null check in unbind relies on this field being null once
   * bindings are cleared.
   */
  private HistoryActivity.CustomAdapter.ItemViewHolders target;

  @UiThread
  public HistoryActivity$CustomAdapter$ItemViewHolders_ViewBinding(
      HistoryActivity.CustomAdapter.ItemViewHolders target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class. The quoted text names the field in that error.
    target.dramaImageView = Utils.findRequiredViewAsType(source, R.id.drama_img, "field 'dramaImageView'", ImageView.class);
    target.dramaTitleTextView = Utils.findRequiredViewAsType(source, R.id.drama_title, "field 'dramaTitleTextView'", TextView.class);
    target.historyEpisode = Utils.findRequiredViewAsType(source, R.id.history_episode, "field 'historyEpisode'", TextView.class);
    target.historyDateTime = Utils.findRequiredViewAsType(source, R.id.history_datetime, "field 'historyDateTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryActivity.CustomAdapter.ItemViewHolders target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so any later call throws at the check above.
    this.target = null;

    target.dramaImageView = null;
    target.dramaTitleTextView = null;
    target.historyEpisode = null;
    target.historyDateTime = null;
  }
}
