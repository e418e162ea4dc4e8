/*
 * Connects the header row of the drama details list to its holder. The constructor looks up each
 * of the ten header views by id inside the inflated row and stores it in the matching holder
 * field, and unbind sets all of them back to null. The target is held only between those two
 * calls, so the binding can be cleared just once. Construction is marked for the UI thread.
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

public class MovieDetailsActivity$CustomAdapter$HeaderViewHolders_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; it becomes null once unbind has run, and the second-call
   * check reads that.
   */
  private MovieDetailsActivity.CustomAdapter.HeaderViewHolders target;

  @UiThread
  public MovieDetailsActivity$CustomAdapter$HeaderViewHolders_ViewBinding(
      MovieDetailsActivity.CustomAdapter.HeaderViewHolders target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is absent from the row
    // or its view is of another type, so a layout mismatch surfaces here instead of as a later
    // null.
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleTextView'", TextView.class);
    target.yearTextView = Utils.findRequiredViewAsType(source, R.id.year, "field 'yearTextView'", TextView.class);
    target.castTextView = Utils.findRequiredViewAsType(source, R.id.cast, "field 'castTextView'", TextView.class);
    target.episodeTextView = Utils.findRequiredViewAsType(source, R.id.episode, "field 'episodeTextView'", TextView.class);
    target.totalEpisodeTextView = Utils.findRequiredViewAsType(source, R.id.total_episode, "field 'totalEpisodeTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionTextView'", TextView.class);
    target.lastPlayEpisodeTextView = Utils.findRequiredViewAsType(source, R.id.last_play_episode, "field 'lastPlayEpisodeTextView'", TextView.class);
    target.lastPlayTextView = Utils.findRequiredViewAsType(source, R.id.last_play, "field 'lastPlayTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailsActivity.CustomAdapter.HeaderViewHolders target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImageView = null;
    target.titleTextView = null;
    target.subtitleTextView = null;
    target.yearTextView = null;
    target.castTextView = null;
    target.episodeTextView = null;
    target.totalEpisodeTextView = null;
    target.descriptionTextView = null;
    target.lastPlayEpisodeTextView = null;
    target.lastPlayTextView = null;
  }
}
