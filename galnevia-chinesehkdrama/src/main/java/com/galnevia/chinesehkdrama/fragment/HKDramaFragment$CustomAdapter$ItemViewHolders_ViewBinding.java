/*
 * Binds the two views of one grid cell holder and clears them again: the constructor finds
 * child_title and child_image under the given root, checks their types and stores them in the
 * holder's fields, and unbind sets those fields back to null.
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

public class HKDramaFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private HKDramaFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public HKDramaFragment$CustomAdapter$ItemViewHolders_ViewBinding(
      HKDramaFragment.CustomAdapter.ItemViewHolders target, View source) {
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HKDramaFragment.CustomAdapter.ItemViewHolders target = this.target;
    // A second unbind throws, because the first one sets target to null before it clears the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
