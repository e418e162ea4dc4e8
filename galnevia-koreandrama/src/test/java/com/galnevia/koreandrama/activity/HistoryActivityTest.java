/*
 * Tests the history list. The first test seeds HistoryEntity rows with times relative to the
 * current clock. It then checks newest-first order, the "Just now", "Yesterday" and plain-date
 * labels, that a tap opens the drama, that a delete is cancelled or confirmed through a dialog,
 * and that clear-all empties both the list and the store. The second test sends raw touch events
 * to show that a held press opens the delete dialog and does not start a screen. Dialog buttons
 * are clicked on the latest MaterialDialog that Robolectric recorded.
 */
package com.galnevia.koreandrama.activity;

import static com.galnevia.koreandrama.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.entity.HistoryEntity;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Reads a TextView inside the row bound to an adapter position. If that position has no view
     * holder, this throws NullPointerException, which is why callers first wait for the holder.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button on the most recent dialog; the cast fails if that dialog is not a
     * MaterialDialog.
     */
    private static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    @Test
    public void listsByDayOpensDeletesOneAndClearsAllAfterConfirming() {
        // The relative labels depend on seeded times close to now, so the clock is synced before
        // now is read.
        TestSupport.syncClock();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        Box<HistoryEntity> history = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(HistoryEntity.class);
        // This row is one day old, so it reads "Yesterday". The Feb 2024 row shows only its date,
        // and the 1004 row is stamped now, so it reads "Just now". Expected order: 1004, 1005,
        // 1008.
        history.put(new HistoryEntity(0, "Moonlit Garden - 달빛 정원", "1005", "", "", "Episode 2", format.format(new Date(now - 24 * 3600_000L))));
        history.put(new HistoryEntity(0, "Love Recipe - 사랑 레시피", "1008", "", "", "Episode 1", "2024-02-18 21:00:00"));
        history.put(new HistoryEntity(0, "Second Love Letter - 두 번째 편지", "1004", "", "http://irss.se/play/1004/3", "Episode 3", format.format(new Date(now))));

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Also waits for position 2 to be bound, because text() dereferences its view holder.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Second Love Letter - 두 번째 편지", text(list, 0, R.id.drama_title));
        assertEquals("Last seen episode: Episode 3", text(list, 0, R.id.history_episode));
        assertEquals("Last seen: Just now", text(list, 0, R.id.history_datetime));
        assertEquals("Last seen: Yesterday", text(list, 1, R.id.history_datetime));
        assertEquals("Last seen: 2024-02-18", text(list, 2, R.id.history_datetime));

        // A tap passes the row's stored drama id, 1004, as movieId.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1004", shadowOf(activity).getNextStartedActivity().getStringExtra("movieId"));

        // Position 1 is Moonlit Garden. NEGATIVE must keep it; the second long press answered with
        // POSITIVE deletes it. That leaves two rows in both the adapter and the store, with Love
        // Recipe moved up to position 1.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        answer(DialogAction.NEGATIVE);
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        answer(DialogAction.POSITIVE);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, history.query().build().find().size());
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null
                && text(list, 1, R.id.drama_title).equals("Love Recipe - 사랑 레시피"));

        // Clear-all also needs confirmation. After POSITIVE, the adapter and the box are both
        // empty and the empty view becomes visible.
        activity.findViewById(R.id.clear_all_layout).performClick();
        answer(DialogAction.POSITIVE);
        waitUntil(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, history.query().build().find().size());
    }

    @Test
    public void longPressAsksToDeleteWithoutOpeningTheDrama() {
        Box<HistoryEntity> history = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(HistoryEntity.class);
        history.put(new HistoryEntity(0, "Love Recipe - 사랑 레시피", "1008", "", "", "Episode 1", "2024-02-18 21:00:00"));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);

        // a finger held on the row past the long-press time, then lifted
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The same down time is given to both events so they form one gesture. Idling the main
        // looper for a second lets the pending long-press callback run before the lift.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // A held press must show the delete dialog and must not start the details screen the way a
        // tap does.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
