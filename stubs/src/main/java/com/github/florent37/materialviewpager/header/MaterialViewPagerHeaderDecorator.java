// Stand-in for MaterialViewPager's MaterialViewPagerHeaderDecorator (the library is not served by
// any registry): a plain ItemDecoration that leaves the items as they are.
package com.github.florent37.materialviewpager.header;

import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
