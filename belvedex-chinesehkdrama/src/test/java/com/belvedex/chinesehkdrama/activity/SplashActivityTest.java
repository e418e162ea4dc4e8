/*
 * Tests for the splash start. On a first run a language dialog appears that cannot be cancelled,
 * the choice is stored under "LOCALE", and MainActivity starts. When a language is already stored,
 * that language applies and MainActivity starts without the dialog. Further tests show that window
 * focus coming back does not start Main a second time, that back during the wait stops both the
 * dialog and the next screen, and that a CustomButtonView built in code works.
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.tap;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.storage.SharedPreferencesStorage;
import com.belvedex.chinesehkdrama.view.CustomButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start; the README starts the app with this test. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /**
     * Focus is given right after setup, because the splash flow these tests wait for follows
     * window focus. One test gives focus a second time.
     */
    private static ActivityController<SplashActivity> start() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    @Test
    public void firstRunAsksLanguageStoresItAndOpensMain() {
        SplashActivity activity = start().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog can't be dismissed without a choice.
        assertFalse(shadowOf(dialog).isCancelable());

        tap((CustomButtonView) dialog.findViewById(R.id.btn_chinese));
        // Choosing Chinese stores 1 under "LOCALE".
        assertEquals(1, SharedPreferencesStorage.getIntValue(activity, "LOCALE"));
        assertFalse(dialog.isShowing());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The yesterday string now resolves to its Chinese text, so the chosen locale applies to
        // this activity at once.
        assertEquals("昨天", activity.getString(R.string.yesterday));
    }

    @Test
    public void laterStartAppliesStoredLanguageAndGoesStraightOn() {
        // LOCALE is stored before start, the same as on a run after the language has been chosen.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 1);
        SplashActivity activity = start().get();
        assertEquals("昨天", activity.getString(R.string.yesterday));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void languageChosenOpensMainOnceThoughFocusComesBack() {
        ActivityController<SplashActivity> controller = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap((CustomButtonView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_english));
        // Focus comes back after the choice. The 3.5 s settle then leaves room for any second
        // launch.
        controller.windowFocusChanged(true);
        TestSupport.settle(3500);
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The first call consumed the only started intent, so null here means Main was started
        // exactly once.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backDuringTheWaitShowsNoDialogAndOpensNothing() {
        SplashActivity activity = start().get();
        // The first phase has no stored locale: back during the wait must keep the language dialog
        // from showing.
        activity.onBackPressed();
        TestSupport.settle(3500);
        assertNull(ShadowDialog.getLatestDialog());

        // The second phase stores English (0), so the only thing back can stop is the start of
        // MainActivity.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 0);
        activity = start().get();
        activity.onBackPressed();
        TestSupport.settle(3500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buttonMadeInCodeTakesTextAndEnabling() {
        // The button is built from a context rather than inflated. Its text must still reach the
        // inner text_view.
        CustomButtonView button = new CustomButtonView(RuntimeEnvironment.getApplication());
        button.setText("OK");
        button.setEnabled(false);
        assertEquals("OK", ((TextView) button.findViewById(R.id.text_view)).getText().toString());
        assertFalse(button.isEnabled());
    }
}
