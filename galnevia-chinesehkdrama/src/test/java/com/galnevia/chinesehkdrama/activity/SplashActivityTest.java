/*
 * Robolectric tests for SplashActivity's start-up flow. With no stored "LOCALE" value it shows a
 * language dialog that cannot be cancelled, and a choice stores the value, switches the locale and
 * starts MainActivity. A stored value skips the dialog. Back during the wait keeps anything from
 * opening, and focus returning after a choice still opens main only once. The last test builds a
 * CustomButtonView in code.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;
import com.galnevia.chinesehkdrama.view.CustomButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher activity (README: mvn ... -Dtest=SplashActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.online();
    }

    private static Intent waitForNextActivity(SplashActivity splash) {
        // The array carries the intent out of the lambda. getNextStartedActivity removes the
        // intent it returns, so a later call sees only newer starts.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the splash's 3-second wait has passed, with a margin. */
    private static void waitPastTheWait() {
        // 3_500 ms is the 3-second wait plus half a second. It is wall-clock time, so each call
        // really takes that long.
        long end = System.currentTimeMillis() + 3_500;
        TestSupport.waitFor("the end of the wait", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void firstRunAsksForLanguageStoresItAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();

        TestSupport.waitFor("the language dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // -1 means nothing is stored yet; the Chinese button stores 1 and switches the language to
        // "zh".
        assertEquals(-1, SharedPreferencesStorage.getIntValue(splash, "LOCALE"));

        TestSupport.click(dialog.findViewById(R.id.btn_chinese));
        assertEquals(1, SharedPreferencesStorage.getIntValue(splash, "LOCALE"));
        assertEquals("zh", splash.getResources().getConfiguration().locale.getLanguage());

        Intent main = waitForNextActivity(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // These two flags exactly, so the splash's task is cleared and back from main does not
        // return to it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // A Chinese tab label shows that the stored choice carries over into MainActivity.
        assertEquals("香港綜藝", ((TabLayout) mainActivity.findViewById(R.id.tab_layout)).getTabAt(0).getText());
    }

    @Test
    public void laterStartAppliesStoredLanguageAndGoesStraightOn() {
        // The value is stored before the build, so the Chinese app name is already in place before
        // the window gets focus, and no dialog follows.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 1);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("港劇 陸劇 台劇", splash.getString(R.string.app_name));
        controller.windowFocusChanged(true);

        Intent main = waitForNextActivity(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLanguageChoiceOpensMainOnceWhenTheWindowGetsFocusBack() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
        SplashActivity splash = controller.get();
        TestSupport.waitFor("the language dialog", () -> ShadowDialog.getLatestDialog() != null);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_english));
        // The dialog is gone, so the window has its focus again.
        controller.windowFocusChanged(true);

        assertEquals(MainActivity.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
        waitPastTheWait();
        // Once the wait has passed, nothing else has been started, so main opened only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backDuringTheWaitOpensNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
        // With no stored language, back during the wait keeps the dialog from appearing.
        splash.onBackPressed();
        waitPastTheWait();
        assertNull(ShadowDialog.getLatestDialog());

        // 0 is a stored choice, so this run would otherwise go straight to main; back stops that
        // too.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 0);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
        splash.onBackPressed();
        waitPastTheWait();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aButtonMadeInCodeTakesItsTextAndEnabling() {
        // The button is built in code, not inflated from a layout, yet its text and enabled state
        // still reach the inner text view and the button.
        CustomButtonView button = new CustomButtonView(RuntimeEnvironment.getApplication());
        button.setText("OK");
        button.setEnabled(false);
        assertEquals("OK", ((TextView) button.findViewById(R.id.text_view)).getText().toString());
        assertFalse(button.isEnabled());
    }
}
