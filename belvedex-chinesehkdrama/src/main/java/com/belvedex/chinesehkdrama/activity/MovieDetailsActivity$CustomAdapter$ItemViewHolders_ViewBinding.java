/*
 * Binds the one episode label of a list row holder to its view by resource id when built and nulls
 * it on unbind; a second unbind throws, because the first one drops the stored target.
 */
package com.belvedex.chinesehkdrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvedex.chinesehkdrama.R;

public class MovieDetailsActivity$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private MovieDetailsActivity.CustomAdapter.ItemViewHolders target;

  @UiThread
  public MovieDetailsActivity$CustomAdapter$ItemViewHolders_ViewBinding(
      MovieDetailsActivity.CustomAdapter.ItemViewHolders target, View source) {
    this.target = target;

    // Fails at once if the row layout has no TextView with this id.
    target.episodeTextView = Utils.findRequiredViewAsType(source, R.id.episode, "field 'episodeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailsActivity.CustomAdapter.ItemViewHolders target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeTextView = null;
  }
}
