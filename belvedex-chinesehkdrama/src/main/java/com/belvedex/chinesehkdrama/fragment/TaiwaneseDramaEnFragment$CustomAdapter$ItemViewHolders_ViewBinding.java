/*
 * Finds the grid cell's title text view and cover image view by their ids and stores them in the
 * holder's fields, so the holder can use them. unbind sets both fields back to null. Bindings are
 * made in the constructor, and a second unbind throws IllegalStateException because the stored
 * target is already null.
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

public class TaiwaneseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private TaiwaneseDramaEnFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public TaiwaneseDramaEnFragment$CustomAdapter$ItemViewHolders_ViewBinding(
      TaiwaneseDramaEnFragment.CustomAdapter.ItemViewHolders target, View source) {
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaiwaneseDramaEnFragment.CustomAdapter.ItemViewHolders target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
