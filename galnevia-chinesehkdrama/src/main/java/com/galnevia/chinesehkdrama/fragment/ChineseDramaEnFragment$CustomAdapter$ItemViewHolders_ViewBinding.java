/*
 * Binds a grid item holder's title and image views by looking up child_title and child_image in
 * the item view and storing them in the holder's fields; unbind() sets those fields back to null.
 */
package com.galnevia.chinesehkdrama.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.chinesehkdrama.R;

public class ChineseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private ChineseDramaEnFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public ChineseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding(ChineseDramaEnFragment.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type.
    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChineseDramaEnFragment.CustomAdapter.ItemViewHolders target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
