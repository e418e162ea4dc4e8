/*
 * Binds the title text view and the image view of one grid cell holder to views found by id in the
 * cell layout, and clears them again on unbind. The quoted field name is only used in the error
 * that findRequiredViewAsType raises for a missing or mismatched view.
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

public class HKVarietyFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private HKVarietyFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public HKVarietyFragment$CustomAdapter$ItemViewHolders_ViewBinding(
      HKVarietyFragment.CustomAdapter.ItemViewHolders target, View source) {
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HKVarietyFragment.CustomAdapter.ItemViewHolders target = this.target;
    // The target is cleared on the first unbind, so a second call throws. Nulling the holder's
    // fields stops it from keeping the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
