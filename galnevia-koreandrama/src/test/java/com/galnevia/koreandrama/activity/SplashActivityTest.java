/*
 * Starts SplashActivity as a launch would, and checks the two paths a launch can take. With no
 * LOCALE stored, it shows a language dialog that cannot be cancelled, stores the choice and opens
 * MainActivity. With a LOCALE stored, it applies that language at once and opens MainActivity
 * without the dialog. Each test gives the window focus after setup, and the last two check that
 * MainActivity opens only once, and not at all after back is pressed.
 */
package com.galnevia.koreandrama.activity;

import static com.galnevia.koreandrama.TestSupport.click;
import static com.galnevia.koreandrama.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.storage.SharedPreferencesStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Starts the app as its launcher does (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda keeps it in a one-slot
     * array instead of polling it a second time.
     */
    private static Intent waitForStart(SplashActivity activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void firstRunAsksForLanguageStoresItAndOpensMain() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        controller.windowFocusChanged(true);

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that can't be cancelled makes the user pick a language before going on.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.findViewById(R.id.btn_chinese));

        // The Chinese button stores 1 under LOCALE, and the activity's resources switch at once,
        // so history reads 觀看記錄.
        assertEquals(1, SharedPreferencesStorage.getIntValue(activity, "LOCALE"));
        assertEquals("觀看記錄", activity.getString(R.string.history));
        Intent started = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Since the flags are compared as a whole, any extra flag would fail; CLEAR_TASK with
        // NEW_TASK leaves the splash out of the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void laterStartAppliesStoredLanguageAndGoesStraightOn() {
        // The value is stored before the activity is built, so it is already there when the
        // activity is created; the strings are checked before focus is given.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 1);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        assertEquals("觀看記錄", activity.getString(R.string.history));

        controller.windowFocusChanged(true);
        Intent started = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void languageChoiceOpensMainOnceThoughTheFocusComesBack() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.windowFocusChanged(true);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_english));
        // the closed dialog gives the focus back to the splash
        controller.windowFocusChanged(true);

        waitForStart(controller.get());
        // The clock is moved 4000 ms on, so a second start posted after the repeated focus would
        // have been queued; none is allowed.
        TestSupport.settle(4000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backDuringTheWaitShowsNothingAndOpensNothing() {
        // On a first run, back is pressed right after focus: no language dialog may show up after
        // 3500 ms.
        ActivityController<SplashActivity> firstRun = Robolectric.buildActivity(SplashActivity.class).setup();
        firstRun.windowFocusChanged(true);
        firstRun.get().onBackPressed();
        TestSupport.settle(3500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same check on a later start with LOCALE 0 stored: after back, no activity may be
        // started.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 0);
        ActivityController<SplashActivity> laterStart = Robolectric.buildActivity(SplashActivity.class).setup();
        laterStart.windowFocusChanged(true);
        laterStart.get().onBackPressed();
        TestSupport.settle(3500);
        assertNull(shadowOf(laterStart.get()).getNextStartedActivity());
    }
}
