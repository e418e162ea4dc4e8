/*
 * Puts the title TextView and cover ImageView of a grid row holder into the holder's fields, and
 * clears them again. The constructor finds both views in the row by id and assigns them, and
 * unbind sets them back to null.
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

public class TaiwaneseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; null after unbind, which is how a second unbind is detected.
   */
  private TaiwaneseDramaEnFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public TaiwaneseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding(TaiwaneseDramaEnFragment.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaiwaneseDramaEnFragment.CustomAdapter.ItemViewHolders target = this.target;
    // unbind may run only once per binding: the first call nulls target, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
