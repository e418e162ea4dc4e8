/*
 * Robolectric tests for SearchResultActivity. search() types a keyword and clicks the search
 * button, and the results fill a GridView whose adapter grows by one page each time the grid is
 * scrolled to its last item. Tapping a result starts MovieDetailsActivity with that drama's
 * extras. Other tests cover a blank keyword, a new keyword after the last one ran out, and a
 * SearchResultBean crossing a Parcel.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.bean.SearchResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Search through the encrypted search service. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private SearchResultActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        TestSupport.online();
        // The activity is built without an intent, so each test gets a fresh activity and grid.
        activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        grid = activity.findViewById(R.id.grid_view);
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(keyword);
        TestSupport.click(activity.findViewById(R.id.btn_search));
    }

    @Test
    public void aKeywordListsMatchingDramasAndTheEndLoadsMore() {
        // Six Chinese-language dramas have "love" in their names; the service sends four a page.
        search("love");
        SwipeRefreshLayout swiper = activity.findViewById(R.id.swiper);
        // The adapter count alone is not enough, because getChildAt(0) also needs the grid to have
        // laid out a row.
        TestSupport.waitFor("the results", () -> grid.getAdapter().getCount() >= 4 && grid.getChildCount() > 0);
        TextView first = grid.getChildAt(0).findViewById(R.id.child_title);
        assertEquals("Love at Temple Street - 廟街之戀", first.getText().toString().trim());

        // Scrolling to the last result starts the next page: "love" gives four results, then two
        // more.
        grid.smoothScrollToPosition(grid.getAdapter().getCount() - 1);
        TestSupport.waitFor("the next results", () -> grid.getAdapter().getCount() == 6 && !swiper.isRefreshing());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView builds a row for every position, because the grid's children cover only the
            // rows on screen.
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_title);
            assertTrue(title.getText().toString().toLowerCase().contains("love"));
            names.add(title.getText().toString());
        }
        // Six distinct names means the second page repeated none of the first.
        assertEquals(6, names.size());

        grid.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id arrives as the String "2003".
        assertEquals("2003", details.getStringExtra("movieId"));
        assertEquals("http://hkfree.co/poster/love-at-temple-street-poster.png", details.getStringExtra("moviePoster"));
    }

    @Test
    public void anEmptyKeywordShowsTheFieldsErrorAndSendsNothing() {
        // Blanks alone count as empty, so the error shows and no request starts: no loading view,
        // no refresh and no results.
        search("   ");
        assertEquals("This field is required", ((TextInputLayout) activity.findViewById(R.id.search_text_input)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swiper)).isRefreshing());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void aNewKeywordLoadsMoreAgainAfterTheLastOneReachedItsEnd() {
        SwipeRefreshLayout swiper = activity.findViewById(R.id.swiper);
        search("tai po");
        // A single match is also the end of the results, so the refresh stops without another
        // page.
        TestSupport.waitFor("the result", () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        TestSupport.waitFor("the end of the results", () -> !swiper.isRefreshing());

        search("love");
        TestSupport.waitFor("the results", () -> grid.getAdapter().getCount() >= 4 && grid.getChildCount() > 0);
        grid.smoothScrollToPosition(grid.getAdapter().getCount() - 1);
        // A sixth result proves that loading more works again after the previous keyword had no
        // more pages.
        TestSupport.waitFor("the next results", () -> grid.getAdapter().getCount() == 6);
    }

    @Test
    public void aResultTravelsAsASerializableExtra() {
        SearchResultBean result = new SearchResultBean();
        result.dataList = new ArrayList<>();
        result.dataList.add(new SearchResultBean.Data());
        result.dataList.get(0).dramaName = "Love at Temple Street - 廟街之戀";
        Parcel parcel = Parcel.obtain();
        // putExtra stores the bean as a Serializable. Writing the Intent to a Parcel and reading
        // it back through Intent.CREATOR serializes it for real, and setDataPosition(0) rewinds
        // the Parcel before reading.
        new Intent().putExtra("result", result).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SearchResultBean read = (SearchResultBean) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("result");
        assertEquals("Love at Temple Street - 廟街之戀", read.dataList.get(0).dramaName);
    }
}
