/*
 * Connects a grid card holder's title and image fields to the card's views, and clears them again.
 * The constructor looks up child_title and child_image in the given view and fails if either is
 * missing or has the wrong type; unbind nulls both fields and may run only once.
 */
package com.galnevia.koreandrama.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galnevia.koreandrama.R;

public class KoreanDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private KoreanDramaEnFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public KoreanDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding(KoreanDramaEnFragment.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KoreanDramaEnFragment.CustomAdapter.ItemViewHolders target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
