/*
 * Fills the two view fields of a grid item holder by id when it is constructed, and sets them back
 * to null on unbind so the holder no longer refers to those views.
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

public class TaiwaneseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private TaiwaneseDramaCanFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public TaiwaneseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding(TaiwaneseDramaCanFragment.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view has another
    // type; the quoted text names the field in that error.
    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaiwaneseDramaCanFragment.CustomAdapter.ItemViewHolders target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
