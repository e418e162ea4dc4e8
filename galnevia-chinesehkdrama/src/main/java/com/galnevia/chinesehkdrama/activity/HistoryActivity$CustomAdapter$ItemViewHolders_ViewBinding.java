/*
 * Connects one history row's layout to its view holder: the constructor looks up the row's image,
 * title, episode and date views by id and stores them in the holder's fields, failing if any is
 * missing or of the wrong type. unbind() nulls those fields.
 */
package com.galnevia.chinesehkdrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.chinesehkdrama.R;

public class HistoryActivity$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private HistoryActivity.CustomAdapter.ItemViewHolders target;

  @UiThread
  public HistoryActivity$CustomAdapter$ItemViewHolders_ViewBinding(HistoryActivity.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    target.dramaImageView = Utils.findRequiredViewAsType(source, R.id.drama_img, "field 'dramaImageView'", ImageView.class);
    target.dramaTitleTextView = Utils.findRequiredViewAsType(source, R.id.drama_title, "field 'dramaTitleTextView'", TextView.class);
    target.historyEpisode = Utils.findRequiredViewAsType(source, R.id.history_episode, "field 'historyEpisode'", TextView.class);
    target.historyDateTime = Utils.findRequiredViewAsType(source, R.id.history_datetime, "field 'historyDateTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryActivity.CustomAdapter.ItemViewHolders target = this.target;
    // A second unbind() call finds target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dramaImageView = null;
    target.dramaTitleTextView = null;
    target.historyEpisode = null;
    target.historyDateTime = null;
  }
}
