/*
 * Shows a splash screen, applies the saved language, and after a 3-second wait either asks the
 * user to pick English or Chinese or opens MainActivity in a fresh task. The language is an int
 * stored under LOCALE: 0 for English, 1 for Chinese, -1 for no choice yet. onWindowFocusChanged
 * calls checking(), whose background thread sleeps and then posts the decision to the UI thread.
 * Picking a language stores it and calls checking() again, so the next wait leads to MainActivity.
 */
package com.belvedex.chinesehkdrama.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.storage.SharedPreferencesStorage;
import com.belvedex.chinesehkdrama.util.LocaleManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;

public class SplashActivity extends AppCompatActivity {

    private SplashActivity activity;
    private int languageId;
    private Thread checkingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // -1 is treated as no choice; any value other than 0 or 1 leaves the locale unchanged.
        languageId = SharedPreferencesStorage.getIntValue(this, "LOCALE");
        if (languageId != -1) {
            switch (languageId) {
                case 0:
                    // English
                    LocaleManager.changeLocale(this, "en");
                    break;
                case 1:
                    // Chinese
                    LocaleManager.changeLocale(this, "zh");
                    break;
            }
        }

        // The layout is set again after the locale change.
        setContentView(R.layout.activity_splash);
        if (!isTaskRoot()) {
            finish();
        } else {
            activity = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Fullscreen without creating any white space
                // Use flags: View.SYSTEM_UI_FLAG_LAYOUT_STABLE and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * checking() runs every time the window gains focus, not just once; it starts no second wait
     * while one is pending.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            checking();
        }
    }

    public void checking() {
        // A live thread means a wait is already pending, and returning here avoids a second dialog
        // or a second launch.
        if (checkingThread != null && checkingThread.isAlive()) {
            return;
        }
        (checkingThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The wait runs on a background thread so the UI thread stays free while the
                    // splash shows.
                    Thread.sleep(3000);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Left during the wait: nothing is shown or opened.
                            if (activity.isFinishing()) {
                                return;
                            }
                            // With no stored choice, a dialog that cannot be cancelled appears, so
                            // the user must pick one of the two buttons.
                            if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == -1) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                                alertDialogBuilder.setCancelable(false);
                                LayoutInflater layoutInflater = activity.getLayoutInflater();
                                @SuppressLint("InflateParams")
                                View dialogView = layoutInflater.inflate(R.layout.choose_language_dialog, null);
                                alertDialogBuilder.setView(dialogView);
                                CustomButtonView englishBtn = (CustomButtonView) dialogView.findViewById(R.id.btn_english);
                                CustomButtonView chineseBtn = (CustomButtonView) dialogView.findViewById(R.id.btn_chinese);
                                final AlertDialog dialog = alertDialogBuilder.create();
                                dialog.show();
                                englishBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The choice is stored before checking(), so the next pass
                                        // finds a value other than -1 and opens MainActivity.
                                        SharedPreferencesStorage.setIntValue(activity, "LOCALE", 0);
                                        LocaleManager.changeLocale(activity, "en");
                                        dialog.dismiss();
                                        checking();
                                    }
                                });
                                chineseBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SharedPreferencesStorage.setIntValue(activity, "LOCALE", 1);
                                        LocaleManager.changeLocale(activity, "zh");
                                        dialog.dismiss();
                                        checking();
                                    }
                                });
                            } else {
                                Intent mainIntent = new Intent(activity, MainActivity.class);
                                // CLEAR_TASK with NEW_TASK removes this splash and any other
                                // activity in the task, so Back from MainActivity does not return
                                // here.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(mainIntent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                    });
                } catch (Exception e) {
                    // If the sleep is interrupted, the error is logged and nothing is posted to
                    // the UI thread.
                    e.printStackTrace();
                }
            }
        })).start();
    }
}
