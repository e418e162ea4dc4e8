/*
 * Shows a splash screen and applies the saved language. After a three second wait it either asks
 * the user to choose English or Chinese, or opens MainActivity as a new task. The saved LOCALE
 * value drives both steps: -1 means no choice yet, 0 English and 1 Chinese. checking runs when the
 * window gains focus and again after a choice; its running-thread guard allows only one wait at a
 * time, so once a language is saved the screen moves on.
 */
package com.galnevia.koreandrama.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.storage.SharedPreferencesStorage;
import com.galnevia.koreandrama.util.LocaleManager;
import com.galnevia.koreandrama.view.CustomButtonView;

public class SplashActivity extends AppCompatActivity {

    private SplashActivity activity;

    private int languageId;

    /**
     * The wait started by checking.
     */
    private Thread background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        languageId = SharedPreferencesStorage.getIntValue(this, "LOCALE");
        // Codes other than 0 and 1 leave the locale unchanged.
        if (languageId != -1) {
            switch (languageId) {
                case 0:
                    LocaleManager.changeLocale(this, "en");
                    break;
                case 1:
                    LocaleManager.changeLocale(this, "zh");
                    break;
            }
        }

        setContentView(R.layout.activity_splash);
        // When the splash is launched on top of an existing task, it closes at once and the app
        // stays where it was.
        if (!isTaskRoot()) {
            finish();
        } else {
            activity = this;

            // From API 21 the layout extends under the status bar, with stable insets.
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Focus comes back each time the language dialog closes, so this can fire again; the guard in
     * checking keeps that from starting a second wait.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            checking();
        }
    }

    /**
     * Waits 3 seconds off the UI thread, then on the UI thread either asks for a language or opens
     * MainActivity. A call while a wait runs does nothing.
     */
    public void checking() {
        if (background != null && background.isAlive()) {
            return;
        }
        background = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Back during the wait closed the splash: nothing is asked or opened.
                            if (isFinishing()) {
                                return;
                            }
                            if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == -1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                                // Not cancelable, so the dialog closes only through a language
                                // button.
                                builder.setCancelable(false);

                                final View localeView = activity.getLayoutInflater().inflate(R.layout.choose_language_dialog, null);
                                builder.setView(localeView);

                                final CustomButtonView englishBtn = (CustomButtonView) localeView.findViewById(R.id.btn_english),
                                        chineseBtn = (CustomButtonView) localeView.findViewById(R.id.btn_chinese);

                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                englishBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                                    public void onClick(View view) {
                                        // The choice is saved first, so the next check opens
                                        // MainActivity instead of asking again.
                                        SharedPreferencesStorage.setIntValue(activity, "LOCALE", 0);
                                        LocaleManager.changeLocale(activity, "en");
                                        dialog.dismiss();

                                        checking();
                                    }
                                });

                                chineseBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                                    public void onClick(View view) {
                                        SharedPreferencesStorage.setIntValue(activity, "LOCALE", 1);
                                        LocaleManager.changeLocale(activity, "zh");
                                        dialog.dismiss();

                                        checking();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(activity, MainActivity.class);
                                // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task and
                                // removes the splash from the back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An interrupted sleep or any other failure ends the wait, and nothing is
                    // asked or opened.
                    e.printStackTrace();
                }
            }
        });

        background.start();
    }

}
