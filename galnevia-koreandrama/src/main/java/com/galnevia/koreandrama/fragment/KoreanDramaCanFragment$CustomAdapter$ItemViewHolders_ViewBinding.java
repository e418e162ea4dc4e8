/*
 * Looks up one grid card's title text view and cover image view by ID, stores them in the holder's
 * fields, and clears those fields again on unbind.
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

public class KoreanDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private KoreanDramaCanFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public KoreanDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding(
      KoreanDramaCanFragment.CustomAdapter.ItemViewHolders target, View source) {
    this.target = target;

    // Throws if the view is missing or is of another type; the quoted field name is used in that
    // error message.
    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KoreanDramaCanFragment.CustomAdapter.ItemViewHolders target = this.target;
    // A second unbind fails here, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
