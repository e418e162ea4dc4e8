/*
 * Fills the title and image views of a grid card holder by looking up child_title and child_image
 * in the card view, failing if either is missing or is of another type. unbind clears both views
 * and the target, so a second unbind throws IllegalStateException.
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

public class ChineseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
	private ChineseDramaCanFragment.CustomAdapter.ItemViewHolders target;

	@UiThread
	public ChineseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding(ChineseDramaCanFragment.CustomAdapter.ItemViewHolders target, View view) {
		this.target = target;

		target.childTitleTextView = Utils.findRequiredViewAsType(view, R.id.child_title, "field 'childTitleTextView'", TextView.class);
		target.childImageView = Utils.findRequiredViewAsType(view, R.id.child_image, "field 'childImageView'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ChineseDramaCanFragment.CustomAdapter.ItemViewHolders target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.childTitleTextView = null;
		target.childImageView = null;
	}
}
