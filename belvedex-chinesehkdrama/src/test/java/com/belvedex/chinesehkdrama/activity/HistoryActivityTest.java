/*
 * Tests the watch history list over two rows put into the store before each test: TAI_PO stamped a
 * day ago and TEMPLE stamped now. The tests cover the relative-day labels and newest-first order,
 * and opening a drama's details from a row. They also cover the confirmation dialogs for deleting
 * one row or clearing all, and show that the adapter's count moves only after the worker's result
 * reaches the main thread.
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.TAI_PO;
import static com.belvedex.chinesehkdrama.TestSupport.TEMPLE;
import static com.belvedex.chinesehkdrama.TestSupport.tap;
import static com.belvedex.chinesehkdrama.TestSupport.text;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.entity.HistoryEntity;
import com.belvedex.chinesehkdrama.view.CustomButtonView;

import io.objectbox.Box;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The watch history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * The store, screen and list that setUp fills in and every test reads.
     */
    private Box<HistoryEntity> box;
    private HistoryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.useServer();
        // A stamp 24 hours before now, in the app's stored format, which the list is expected to
        // show as "Yesterday".
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 24 * 3600_000L));
        box = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(HistoryEntity.class);
        // Put first with the older stamp. Because the list shows newest first, TEMPLE ends up as
        // child 0.
        box.put(new HistoryEntity(0, TAI_PO, "2004", "", "http://irss.se/play/2004/3", "Episode 3", yesterday));
        box.put(new HistoryEntity(0, TEMPLE, "2003", "", "http://irss.se/play/2003/1/2", "Episode 1", TestSupport.nowStamp()));
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // Every test starts with child 0 as TEMPLE and child 1 as TAI_PO.
        waitFor(() -> list.getChildCount() == 2);
    }

    /** Answers the confirmation that the last action opened. */
    private void confirm(DialogAction answer) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
    }

    @Test
    public void listsNewestFirstWithTheRelativeDayAndOpensTheTappedDrama() {
        assertEquals(TEMPLE, text(list.getChildAt(0), R.id.drama_title));
        assertEquals("Last seen episode: Episode 1", text(list.getChildAt(0), R.id.history_episode));
        // Holds because nowStamp avoided the last seconds of a minute.
        assertEquals("Last seen: Just now", text(list.getChildAt(0), R.id.history_datetime));
        assertEquals("Last seen: Yesterday", text(list.getChildAt(1), R.id.history_datetime));

        // Tapping the older row opens details with that row's drama name and id.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TAI_PO, intent.getStringExtra("movieName"));
        assertEquals("2004", intent.getStringExtra("movieId"));
    }

    @Test
    public void deletesOneAndClearsAllOnlyAfterConfirming() {
        list.getChildAt(0).performLongClick();
        // NEGATIVE closes the dialog without deleting anything.
        confirm(DialogAction.NEGATIVE);
        // Gives a deletion time to show, so an unchanged count of 2 proves nothing was removed.
        TestSupport.settle(200);
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).performLongClick();
        // POSITIVE deletes child 0 (TEMPLE) from both the list and the store.
        confirm(DialogAction.POSITIVE);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(TAI_PO, text(list.getChildAt(0), R.id.drama_title));
        assertEquals(1, box.query().build().find().size());

        activity.findViewById(R.id.clear_all_layout).performClick();
        // Clear all also waits for confirmation before it empties the store.
        confirm(DialogAction.POSITIVE);
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, box.query().build().find().size());
        // An empty list shows the empty view and hides the clear-all control.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clear_all_layout).getVisibility());
    }

    @Test
    public void longPressIsConsumedAndTheListChangesOnlyWhenTheWorkerHandsItToTheMainThread() throws Exception {
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(list.getChildAt(1).performLongClick());
        confirm(DialogAction.POSITIVE);
        Thread.sleep(300);
        // Half a second of sleep without looper pumping leaves the count at 2. The deletion's list
        // is applied only when the main thread runs it.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        box.put(new HistoryEntity(0, TAI_PO, "2004", "", "http://irss.se/play/2004/3", "Episode 3", TestSupport.nowStamp()));
        // A new row plus retry reloads from the store; the same rule holds when rows are added.
        tap((CustomButtonView) activity.findViewById(R.id.retry_btn));
        Thread.sleep(300);
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.clear_all_layout).performClick();
        confirm(DialogAction.POSITIVE);
        Thread.sleep(300);
        // Clear all also waits for the main thread before the count falls to 0.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
