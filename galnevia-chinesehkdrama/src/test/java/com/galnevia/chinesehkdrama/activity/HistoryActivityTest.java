/*
 * Checks the history screen against three entries stamped now, one day back and three days back.
 * The list must order them newest first and label them "Just now", "Yesterday" and a plain date. A
 * tap opens the drama, and a long press or "clear all" deletes after a confirmation dialog. Two of
 * the tests sleep and then assert the old count. This shows the adapter's list changes only when
 * the main looper runs, never from the background store work alone.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.entity.HistoryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.objectbox.Box;

/** History: newest first with its relative day, open a drama, delete one or all after confirming. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Kept so a test can pause and resume the same activity to force a reload.
     */
    private ActivityController<HistoryActivity> controller;
    private HistoryActivity activity;
    private RecyclerView list;
    private Box<HistoryEntity> history;

    @Before
    public void setUp() {
        TestSupport.online();
        // Same pattern as the timestamps the entities hold; it formats in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        history = App.getApp().getBoxStore().boxFor(HistoryEntity.class);
        // 3 × 24 × 3600_000 = 259,200,000 ms back, older than yesterday, so the row shows only
        // yyyy-MM-dd.
        history.put(new HistoryEntity(0, "Central Justice - 中環正義", "2006", "", "http://irss.se/play/2006/1", "Episode 1",
                format.format(new Date(System.currentTimeMillis() - 3 * 24 * 3600_000L))));
        // Stamped at the current time; this row must read "Just now" and be row 0.
        history.put(new HistoryEntity(0, MovieDetailsActivityTest.TAI_PO, "2004", "", "http://irss.se/play/2004/2", "Episode 2",
                format.format(new Date())));
        // 86,400,000 ms back, one day, which the list must label "Yesterday"; this is row 1.
        history.put(new HistoryEntity(0, MovieDetailsActivityTest.TEMPLE_STREET, "2003", "", "http://irss.se/play/2003/1/1", "Episode 1",
                format.format(new Date(System.currentTimeMillis() - 24 * 3600_000L))));
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
        // All three rows must be laid out before any test reads them by position.
        TestSupport.waitFor("the history", () -> list.getChildCount() == 3);
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so callers wait for the rows
     * first.
     */
    private String text(int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /**
     * Fails if no dialog is showing, then presses its positive button as a user confirming would.
     */
    private static void confirm() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void listsNewestFirstWithTheDayAndOpensADrama() {
        assertEquals(MovieDetailsActivityTest.TAI_PO, text(0, R.id.drama_title));
        assertEquals("Last seen: Just now", text(0, R.id.history_datetime));
        assertEquals("Last seen episode: Episode 2", text(0, R.id.history_episode));
        assertEquals("Last seen: Yesterday", text(1, R.id.history_datetime));
        assertTrue(text(2, R.id.history_datetime).matches("Last seen: \\d{4}-\\d{2}-\\d{2}"));

        // Row 1 is the one stamped a day back, so the extras must carry its id 2003 and its full
        // name.
        list.getLayoutManager().findViewByPosition(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2003", details.getStringExtra("movieId"));
        assertEquals(MovieDetailsActivityTest.TEMPLE_STREET, details.getStringExtra("movieName"));
    }

    @Test
    public void deletesOneAndClearsAllAfterConfirming() {
        // Row 1 goes, so the three-days-old entry moves up to row 1, as checked below.
        list.getLayoutManager().findViewByPosition(1).performLongClick();
        confirm();
        TestSupport.waitFor("one deleted", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, history.query().build().find().size());
        TestSupport.waitFor("the list", () -> list.getChildCount() == 2);
        assertEquals("Central Justice - 中環正義", text(1, R.id.drama_title));

        // After clearing, the empty view must show and the clear-all control must hide.
        activity.findViewById(R.id.clear_all_layout).performClick();
        confirm();
        TestSupport.waitFor("all cleared", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, history.query().build().find().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clear_all_layout).getVisibility());
    }

    @Test
    public void aLongPressOnlyAsksAndTheDeletedRowLeavesWhenTheDeleteIsDone() throws Exception {
        // The long press is consumed, so the row's click (which opens the drama) does not follow.
        assertTrue(list.getLayoutManager().findViewByPosition(1).performLongClick());
        confirm();
        // The store work is done by now; the list the adapter reads changes only on the main
        // thread, with the notification.
        Thread.sleep(300);
        // Nothing has run the main looper since the confirmation, so a notification posted to it
        // is still waiting and the count is unchanged.
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.waitFor("one deleted", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aReloadReplacesTheListOnTheMainThread() throws Exception {
        // Written straight to the store; the open list cannot show it until it reloads.
        history.put(new HistoryEntity(0, "Kowloon Food Hunt - 九龍搵食", "2001", "", "http://irss.se/play/2001/1", "Episode 1",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        // Resuming is what makes the screen reload from the store.
        controller.pause().resume();
        Thread.sleep(300);
        // The reload's result reaches the adapter only through the main looper, which the sleep
        // does not run.
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.waitFor("the new entry", () -> list.getAdapter().getItemCount() == 4);
    }
}
