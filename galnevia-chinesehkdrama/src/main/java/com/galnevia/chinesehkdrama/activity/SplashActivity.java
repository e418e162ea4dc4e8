/*
 * Shows a splash screen, applies the saved language choice, and after a three-second pause either
 * asks the user to pick English or Chinese or opens MainActivity as a fresh task. The wait starts
 * from onWindowFocusChanged and runs on a background thread in checking(), which hands control
 * back to the UI thread. Picking a language stores it under "LOCALE" and calls checking() again,
 * so the next pass finds a stored value and goes on to the main screen. A splash that is not the
 * root of its task finishes straight away.
 */
package com.galnevia.chinesehkdrama.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;
import com.galnevia.chinesehkdrama.util.LocaleManager;
import com.galnevia.chinesehkdrama.view.CustomButtonView;

public class SplashActivity extends AppCompatActivity {

    private SplashActivity activity;

    /**
     * Stored language: 0 is English, 1 is Chinese and -1 means none chosen yet. Any other value
     * leaves the locale as it is.
     */
    private int languageId;

    private Thread timerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        languageId = SharedPreferencesStorage.getIntValue(this, "LOCALE");
        if(languageId != -1) {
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

        // This happens, for example, when the app is relaunched while its task already holds other
        // activities.
        if (!isTaskRoot()) { // if activity is not the task root lets end it
            finish();
        } else {
            activity = this;

            // From Lollipop on, the layout extends under the status bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //floating status bar
                this.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // This runs every time the window regains focus, including after the language dialog
        // closes; checking() starts no second wait while one is pending.
        if(hasFocus) {
            checking();
        }

    }

    /**
     * Waits 3 seconds off the main thread, then continues on the UI thread, unless the splash is
     * finishing by then (Back during the wait). After a language is picked it runs again and then
     * opens the main screen. Only one wait runs at a time.
     */
    public void checking() {
        // A thread still sleeping means a wait is already pending, so this call adds none.
        if (timerThread != null && timerThread.isAlive()) {
            return;
        }
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // If the sleep is interrupted, the exception is only logged and the splash
                    // goes no further.
                    Thread.sleep(3000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A splash closed during the wait shows no dialog and starts no main
                            // screen.
                            if(activity.isFinishing()) {
                                return;
                            }

                            // With no language stored, a non-cancelable dialog makes the user
                            // choose before going on.
                            if(SharedPreferencesStorage.getIntValue(activity,"LOCALE") == -1) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);

                                dialogBuilder.setCancelable(false);
                                View layout = activity.getLayoutInflater().inflate(R.layout.choose_language_dialog, null);
                                dialogBuilder.setView(layout);

                                CustomButtonView englishBtn = (CustomButtonView) layout.findViewById(R.id.btn_english);
                                CustomButtonView chineseBtn = (CustomButtonView) layout.findViewById(R.id.btn_chinese);

                                final AlertDialog dialog = dialogBuilder.create();
                                dialog.show();

                                englishBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The choice is saved before checking() runs again, so the
                                        // next pass skips the dialog and opens MainActivity after
                                        // another three seconds.
                                        SharedPreferencesStorage.setIntValue(activity,"LOCALE",0);
                                        LocaleManager.changeLocale(activity, "en");

                                        dialog.dismiss();
                                        checking();
                                    }
                                });

                                chineseBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SharedPreferencesStorage.setIntValue(activity,"LOCALE",1);
                                        LocaleManager.changeLocale(activity, "zh");

                                        dialog.dismiss();
                                        checking();
                                    }
                                });

                            } else {

                                Intent intent = new Intent(activity, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the splash from the
                                // back stack, so Back in MainActivity does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        timerThread.start();
    }

}
