package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;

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
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunAsksForLanguageStoresItAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();

        TestSupport.waitFor("the language dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(-1, SharedPreferencesStorage.getIntValue(splash, "LOCALE"));

        TestSupport.click(dialog.findViewById(R.id.btn_chinese));
        assertEquals(1, SharedPreferencesStorage.getIntValue(splash, "LOCALE"));
        assertEquals("zh", splash.getResources().getConfiguration().locale.getLanguage());

        Intent main = waitForNextActivity(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("香港綜藝", ((TabLayout) mainActivity.findViewById(R.id.tab_layout)).getTabAt(0).getText());
    }

    @Test
    public void laterStartAppliesStoredLanguageAndGoesStraightOn() {
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 1);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("港劇 陸劇 台劇", splash.getString(R.string.app_name));
        controller.windowFocusChanged(true);

        Intent main = waitForNextActivity(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
