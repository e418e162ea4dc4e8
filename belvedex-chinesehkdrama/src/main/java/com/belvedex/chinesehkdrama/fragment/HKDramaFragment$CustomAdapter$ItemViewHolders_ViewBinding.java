/*
 * Connects the two views of a grid cell holder to fields by id, in the way ButterKnife expects.
 * The constructor finds each view in the given row view, and a missing view or a view of the wrong
 * type throws at once. unbind clears both fields and the stored target, so a second call throws.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
