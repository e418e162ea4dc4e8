/*
 * Binds a grid item holder's title text view and poster image view to their views in the row
 * layout, and clears them on unbind. The constructor looks both up by id and keeps the holder.
 * unbind drops that reference first, so a second call throws instead of clearing twice.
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

public class ChineseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding implements Unbinder {
    private ChineseDramaCanFragment.CustomAdapter.ItemViewHolders target;

    @UiThread
    public ChineseDramaCanFragment$CustomAdapter$ItemViewHolders_ViewBinding(ChineseDramaCanFragment.CustomAdapter.ItemViewHolders target, View source) {
        this.target = target;

        // The lookup fails if the id is missing or has another view type, and the quoted field
        // name goes into that error.
        target.childTitleTextView = Utils.findRequiredViewAsType(source, R.id.child_title, "field 'childTitleTextView'", TextView.class);
        target.childImageView = Utils.findRequiredViewAsType(source, R.id.child_image, "field 'childImageView'", ImageView.class);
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
