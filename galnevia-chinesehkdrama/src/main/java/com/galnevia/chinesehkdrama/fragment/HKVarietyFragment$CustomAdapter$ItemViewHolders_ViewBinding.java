/*
 * Fills the item holder's title and image fields with views looked up by id in the row view,
 * failing if a view is missing or of the wrong type, and nulls them again on unbind.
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

public class HKVarietyFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; set to null by unbind so a second unbind can be detected.
   */
  private HKVarietyFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public HKVarietyFragment$CustomAdapter$ItemViewHolders_ViewBinding(HKVarietyFragment.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HKVarietyFragment.CustomAdapter.ItemViewHolders target = this.target;
    // Unbinding twice is rejected: the first call nulls target, so the next one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
