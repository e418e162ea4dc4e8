/*
 * Robolectric tests for the search screen. Each test types a keyword into the search field and
 * taps the search button, then checks the result grid, the intent started from a tapped cell, the
 * field's error, toasts and the loading view. The activity is rebuilt before every test, after
 * TestSupport.useServer().
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.TEMPLE;
import static com.belvedex.chinesehkdrama.TestSupport.settle;
import static com.belvedex.chinesehkdrama.TestSupport.tap;
import static com.belvedex.chinesehkdrama.TestSupport.titles;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.view.CustomButtonView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    private SearchResultActivity activity;

    @Before
    public void setUp() {
        TestSupport.useServer();
        // setup() runs the create, start and resume steps, so the views exist before any
        // findViewById call.
        activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
    }

    /**
     * The text is set before the tap, so the button's handler sees the keyword.
     */
    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(keyword);
        tap((CustomButtonView) activity.findViewById(R.id.btn_search));
    }

    @Test
    public void keywordListsMatchingDramasLoadsMoreAndOpensTheTappedOne() {
        search("love");
        GridView grid = activity.findViewById(R.id.grid_view);
        // Four results a page, newest first; reaching the end loads the two older ones.
        waitFor(() -> grid.getAdapter().getCount() == 6);
        // The activity gets time to settle before the exact count is checked, so this confirms the
        // grid stays at six.
        settle(300);
        assertEquals(6, grid.getAdapter().getCount());
        // Only the first three titles are checked, in the order the newest-first listing gives.
        assertEquals(Arrays.asList(TEMPLE, "Jade Palace Love - 玉宮情", "Taipei Love Station - 台北戀愛站"), titles(grid).subList(0, 3));

        // The first cell is TEMPLE. Its intent must carry id 2003 and its poster URL, and
        // getNextStartedActivity consumes that intent.
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2003", intent.getStringExtra("movieId"));
        assertEquals("http://hkfree.co/poster/love-at-temple-street-poster.png", intent.getStringExtra("moviePoster"));
    }

    @Test
    public void emptyKeywordShowsTheFieldsErrorAndSendsNothing() {
        // A request would fail here and show its error in a toast.
        TestSupport.useDeadProxy();
        // A keyword of only spaces counts as empty.
        search("   ");
        assertEquals("This field is required", ((TextInputLayout) activity.findViewById(R.id.search_text_input)).getError().toString());
        settle(300);
        // No toast means no request went out, since a request would have failed through the dead
        // proxy.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void newSearchAfterTheLastPageLoadsMoreAgain() {
        GridView grid = activity.findViewById(R.id.grid_view);
        search("love");
        waitFor(() -> grid.getAdapter().getCount() == 6);
        settle(300);
        // Nine dramas hold an "n": four a page.
        search("n");
        // With four a page, eight or more rows means the new search fetched past its first page,
        // even though the previous search had already reached its last page.
        waitFor(() -> grid.getAdapter().getCount() >= 8);
    }
}
