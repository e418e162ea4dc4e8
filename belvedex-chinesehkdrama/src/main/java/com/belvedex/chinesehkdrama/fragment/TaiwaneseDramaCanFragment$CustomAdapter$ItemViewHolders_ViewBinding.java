/*
 * Binds the grid cell holder's title and image fields to the child_title and child_image views
 * found in the cell view. On unbind it clears both again, so the holder keeps no view references.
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

public class TaiwaneseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private TaiwaneseDramaCanFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public TaiwaneseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding(
      TaiwaneseDramaCanFragment.CustomAdapter.ItemViewHolders target, View source) {
    // Kept only so unbind can reach the holder later.
    this.target = target;

    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaiwaneseDramaCanFragment.CustomAdapter.ItemViewHolders target = this.target;
    // Unbinding may happen only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
