/*
 * Attaches the item holder's title and image fields to the child_title and child_image views found
 * in the row view, and detaches them again on unbind.
 */
package com.belvedex.chinesehkdrama.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvedex.chinesehkdrama.R;

public class ChineseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private ChineseDramaEnFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public ChineseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding(
      ChineseDramaEnFragment.CustomAdapter.ItemViewHolders target, View source) {
    // The target is kept so that unbind can null the same holder's fields later.
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChineseDramaEnFragment.CustomAdapter.ItemViewHolders target = this.target;
    // Unbind may run only once: the first call clears the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
