/*
 * Binds the one episode title view of an episode row holder by id from the row view, and clears it
 * on unbind. A missing or wrongly typed view throws during construction, and a second unbind
 * throws IllegalStateException because the holder reference is already gone.
 */
package com.galnevia.chinesehkdrama.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.chinesehkdrama.R;

public class MovieDetailsActivity$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private MovieDetailsActivity.CustomAdapter.ItemViewHolders target;

  @UiThread
  public MovieDetailsActivity$CustomAdapter$ItemViewHolders_ViewBinding(MovieDetailsActivity.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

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
