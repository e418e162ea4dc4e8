/*
 * Shows a drama page full-screen in a WebView, records the visit in an ObjectBox history store and
 * interleaves interstitial ads. onCreate copies the intent extras into fields, starts loading an
 * ad, sets up a WebViewClient that cancels links to other hosts, loads the link and then inserts
 * or updates the history row. The ad listener drives a cycle: the first ad to load is shown at
 * once, and each close loads another ad and arms a 20-minute one-shot timer through startTimer.
 * When the timer fires it shows the ad only while the screen is on and the activity is between
 * onResume and onPause, which it reads from isForeground. onDestroy cancels any pending timer.
 */
package com.galnevia.chinesehkdrama.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.entity.HistoryEntity;
import com.galnevia.chinesehkdrama.entity.HistoryEntity_;
import com.galnevia.chinesehkdrama.view.CustomButtonView;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {

    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;

    private String dramaUrlLink;
    private String movieName;
    private String movieId;
    private String moviePoster;
    private String movieEpisode;
    private WebViewActivity activity;
    private BoxStore boxStore;
    private Box<HistoryEntity> historyEntityBox;
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     * The TimerTask runs on the Timer's own thread and hops through this handler before touching
     * the ad.
     */
    private Handler mTimerHandler = new Handler();
    private InterstitialAd interstitialAd;
    /**
     * Stays true until the first loaded ad is shown, so only that first onAdLoaded shows an ad
     * immediately; later loads wait for the timer.
     */
    private boolean isNew;
    private boolean isForeground;

    /**
     * Holds the link whose host navigation must stay on. While it is empty, the next followed link
     * becomes that reference.
     */
    private String oriUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        activity = this;
        // Every field starts as an empty string, so a missing extra leaves "" rather than null in
        // the history query and row.
        dramaUrlLink = new String();
        movieName = new String();
        movieId = new String();
        moviePoster = new String();
        movieEpisode = new String();
        isNew = true;
        isForeground = true;
        oriUrl = "";
        boxStore = ((App) getApplication()).getBoxStore();
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);
        if (getIntent().hasExtra("URL")) {
            dramaUrlLink = getIntent().getStringExtra("URL");
        }
        if (getIntent().hasExtra("movieName")) {
            movieName = getIntent().getStringExtra("movieName");
        }
        if (getIntent().hasExtra("movieId")) {
            movieId = getIntent().getStringExtra("movieId");
        }
        if (getIntent().hasExtra("moviePoster")) {
            moviePoster = getIntent().getStringExtra("moviePoster");
        }
        if (getIntent().hasExtra("movieEpisode")) {
            movieEpisode = getIntent().getStringExtra("movieEpisode");
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        retryBtn.setOnClickListener(this);
        webView.setWebChromeClient((new WebChromeClient()));
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean redirect = false;
                String host = url;
                host = host.substring(host.indexOf("//") + 2);
                int slashIndex = host.indexOf("/");
                if (slashIndex >= 0) {
                    host = host.substring(0, slashIndex);
                }
                // loadUrl() does not pass through this method, so oriUrl is set to dramaUrlLink
                // before it; only with no page to load is it the first link the page follows.
                // Returning true cancels a load.
                if(oriUrl.length() == 0) {
                    oriUrl = url;
                }else {
                    // Block navigation away from the first loaded host, except to ".se/" links
                    if (oriUrl.contains(host) || url.contains(".se/")) {
                        redirect = false;
                    } else {
                        redirect = true;
                    }
                }
                return redirect;
            }
        });
        oriUrl = dramaUrlLink;
        webView.loadUrl(dramaUrlLink);
        try {
            // Zero-padded fields ordered from year down to second keep lastModified sortable as
            // plain text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = sdf.format(new Date());
            // History holds one row per drama name, found by exact equality; reopening a drama
            // overwrites its URL, episode and time instead of adding a row.
            HistoryEntity historyEntity = historyEntityBox.query().equal(HistoryEntity_.dramaName, movieName).build().findFirst();
            if(historyEntity != null) {
                // Calling put with the fetched entity's existing id updates that row in place.
                HistoryEntity historyData = historyEntityBox.get(historyEntity.id);
                historyData.setDramaName(movieName);
                historyData.setDramaId(movieId);
                historyData.setDramaPoster(moviePoster);
                historyData.setDramaUrl(dramaUrlLink);
                historyData.setDramaEpisode(movieEpisode);
                historyData.setLastModified(currentDateTime);
                historyEntityBox.put(historyData);
            }else {
                // An id of 0 makes ObjectBox assign a new id on put.
                HistoryEntity saveHistoryEntity = new HistoryEntity(0, movieName, movieId, moviePoster, dramaUrlLink, movieEpisode, currentDateTime);
                historyEntityBox.put(saveHistoryEntity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                if(isNew) {
                    interstitialAd.show();
                    isNew = false;
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }


            @Override
            public void onAdOpened() {
                // Pauses the page, stopping playback behind the ad until onAdClosed resumes it.
                webView.onPause();

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                webView.onResume();
                // Loads the next ad now so it is ready when the timer fires 1,200,000 ms (20
                // minutes) later.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                startTimer(1200000);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause(){
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels a pending one-shot task. Only the latest Timer is referenced, because startTimer
        // cancels and replaces mTimer on every call.
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and finishes the activity only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            killActivity();
        }
    }

    private void killActivity() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Schedules one run after timerInterval ms. The run shows a loaded ad if the screen is on and
     * the activity is in the foreground, and that ad's close re-arms 20 minutes through
     * onAdClosed. A loaded ad that cannot be shown re-arms after 60 seconds. If no ad is loaded,
     * nothing is re-armed.
     */
    public void startTimer(long timerInterval) {
        // The earlier Timer is cancelled, so that its thread ends, before a new one starts.
        if(mTimer != null){
            mTimer.cancel();
        }
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(interstitialAd.isLoaded()) {
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            boolean isScreenOn = powerManager.isScreenOn();
                            if(isScreenOn && isForeground) {
                                interstitialAd.show();
                            }else {
                                startTimer(60000); // every minute
                            }
                        }

                    }
                });
            }
        };
        // The task runs once, not repeatedly; repeats come only from new startTimer calls.
        mTimer.schedule(timerTask, timerInterval);
    }
}
