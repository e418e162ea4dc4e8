/*
 * Tests the bookmark grid against rows put straight into the ObjectBox store the app itself opens.
 * The tests check that rows are listed by their stored time, newest first, and that a row is
 * dropped when the details screen reports back. They also check that the adapter changes only
 * after the background load's list reaches the main thread, and that native ad binding copes with
 * a null star rating or logo. setUp routes requests to the server, so a details screen opened from
 * the grid can load its page.
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.TAI_PO;
import static com.belvedex.chinesehkdrama.TestSupport.TEMPLE;
import static com.belvedex.chinesehkdrama.TestSupport.tap;
import static com.belvedex.chinesehkdrama.TestSupport.text;
import static com.belvedex.chinesehkdrama.TestSupport.titles;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity;
import com.belvedex.chinesehkdrama.util.NativeAdsManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.objectbox.Box;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so the details screen the first test opens can fetch its drama
        // page through the proxy.
        TestSupport.useServer();
    }

    @Test
    public void listsNewestFirstAndDropsTheDramaUnbookmarkedInItsDetails() {
        // Same box the activity reads on setup. Rows are put with id 0 so ObjectBox gives each one
        // a new id.
        Box<BookmarkEntity> box = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(BookmarkEntity.class);
        // TAI_PO gets the earlier timestamp but is put first. The expected order of TEMPLE then
        // TAI_PO therefore shows the grid sorts by stored time, not by insertion order.
        box.put(new BookmarkEntity(0, TAI_PO, "http://hkfree.co/poster/tai-po-detective-poster.png",
                "http://myrss.nu/drama/info/2004", "2024-03-01 10:00:00"));
        box.put(new BookmarkEntity(0, TEMPLE, "http://hkfree.co/poster/love-at-temple-street-poster.png",
                "http://myrss.nu/drama/info/2003", "2024-03-05 10:00:00"));
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        // The grid loads off the main thread, so waitFor pumps the main looper until both rows are
        // laid out before any titles are read.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList(TEMPLE, TAI_PO), titles(grid));

        grid.getChildAt(0).performClick();
        // The grid starts details for a result. Keeping this intent lets the same request be
        // answered later through receiveResult.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("2003", opened.intent.getStringExtra("movieId"));
        // Built from the exact intent the grid sent, so the bookmark button acts on TEMPLE, which
        // is already stored.
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, opened.intent).setup().get();
        details.findViewById(R.id.bookmark).performClick();
        // Lets the click's pending main-looper work run before leaving, so the second press is not
        // swallowed.
        TestSupport.settle(100);
        details.onBackPressed();
        // Going back is what sets RESULT_OK on the details screen.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Hands the details screen's own result intent back to the grid, as a real return would.
        // The grid drops the row from this result alone.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(Collections.singletonList(TAI_PO), titles(grid));
        // One row is left in the store too, so the bookmark was removed from the database and not
        // just hidden.
        assertEquals(1, box.query().build().find().size());
    }

    @Test
    public void gridListChangesOnlyWhenTheWorkerHandsItToTheMainThread() throws Exception {
        Box<BookmarkEntity> box = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(BookmarkEntity.class);
        // An empty poster string is enough for a row to be shown.
        box.put(new BookmarkEntity(0, TAI_PO, "", "http://myrss.nu/drama/info/2004", "2024-03-01 10:00:00"));
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getChildCount() == 1);

        BookmarkEntity temple = new BookmarkEntity(0, TEMPLE, "", "http://myrss.nu/drama/info/2003", "2024-03-05 10:00:00");
        box.put(temple);
        // TEMPLE was stored after the first load. Retry makes the activity read the box again.
        tap((CustomButtonView) activity.findViewById(R.id.retry_btn));
        Thread.sleep(300);
        // 300 ms of real time pass without pumping the main looper, and the adapter still counts
        // 1. The new list is only applied once the main thread runs.
        assertEquals(1, grid.getAdapter().getCount());
        waitFor(() -> grid.getChildCount() == 2);

        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // A hand-built result: position 0 and temple's id, filled in by put and cast to int, name
        // the row to drop without opening details.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("position", 0).putExtra("bookmarkId", (int) temple.id));
        Thread.sleep(300);
        // Same check for removal: the count stays 2 until the main looper is pumped.
        assertEquals(2, grid.getAdapter().getCount());
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList(TAI_PO), titles(grid));
    }

    @Test
    public void adsWithoutAStarRatingOrALogoAreStillFilled() {
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // A solid-colour image gives the install ad an icon with no loading involved.
        NativeAd.Image image = new NativeAd.Image() {
            public Drawable getDrawable() {
                return new ColorDrawable(0xFF2E7D32);
            }
        };
        NativeAppInstallAdView installView = activity.findViewById(R.id.ad_app_install);
        // The star rating is null here, which is the case under test.
        NativeAdsManager.displayAppInstallAd(new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "Headline"; }
            public CharSequence getBody() { return "Body"; }
            public CharSequence getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return image; }
            public CharSequence getPrice() { return "Free"; }
            public Double getStarRating() { return null; }
            public CharSequence getStore() { return "Store"; }
        }, installView);
        // The store text is filled, so the null rating did not stop the view from being populated.
        assertEquals("Store", text(installView, R.id.appinstall_store));

        NativeContentAdView contentView = activity.findViewById(R.id.ad_content);
        // An empty image list and a null logo are the two gaps under test.
        NativeAdsManager.displayContentAd(new NativeContentAd() {
            public CharSequence getHeadline() { return "Headline"; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public CharSequence getBody() { return "Body"; }
            public CharSequence getCallToAction() { return "Open"; }
            public NativeAd.Image getLogo() { return null; }
            public CharSequence getAdvertiser() { return "Advertiser"; }
        }, contentView);
        // The advertiser text is set even though there was no logo to show.
        assertEquals("Advertiser", text(contentView, R.id.contentad_advertiser));
    }
}
