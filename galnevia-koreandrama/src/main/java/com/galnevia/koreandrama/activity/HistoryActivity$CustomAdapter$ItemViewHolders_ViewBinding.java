/*
 * Wires the four views of a history row into a HistoryActivity.CustomAdapter.ItemViewHolders and
 * clears them again. The constructor looks up each view by id under the given source view, failing
 * through Butter Knife's Utils when one is missing or has the wrong type.
 */
package com.galnevia.koreandrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.koreandrama.R;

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
    // Only one unbind call is allowed; the first sets target to null, so any later call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dramaImageView = null;
    target.dramaTitleTextView = null;
    target.historyEpisode = null;
    target.historyDateTime = null;
  }
}
