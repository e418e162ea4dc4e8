/*
 * Looks up the title and image views of a grid cell holder by id in the cell view and assigns them
 * to its fields, then sets both to null on unbind. Unbind can run once, and a second call throws
 * IllegalStateException.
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

public class KoreanVarietyFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
  private KoreanVarietyFragment.CustomAdapter.ItemViewHolders target;

  @UiThread
  public KoreanVarietyFragment$CustomAdapter$ItemViewHolders_ViewBinding(KoreanVarietyFragment.CustomAdapter.ItemViewHolders target,
      View source) {
    this.target = target;

    // Both lookups are required, so a cell layout without one of these ids, or with a view of
    // another type, fails here.
    target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
    target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KoreanVarietyFragment.CustomAdapter.ItemViewHolders target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields, so any later unbind call fails the null
    // check above.
    this.target = null;

    target.childTitleTextView = null;
    target.childImageView = null;
  }
}
