/*
 * Plays one episode page in a fullscreen WebView, records it in the ObjectBox watch history and
 * shows AdMob interstitials. onCreate reads the optional intent extras, sets up the WebView with a
 * client that blocks most links whose host is not in the start URL, loads the page, upserts a
 * HistoryEntity keyed by drama name, and attaches the ad listener. The first ad that loads is
 * shown at once. Each close preloads the next ad and arms a Timer that later shows it on the main
 * thread, but only while the screen is on and the activity is resumed.
 */
package com.belvedex.chinesehkdrama.activity;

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
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.entity.HistoryEntity;
import com.belvedex.chinesehkdrama.entity.HistoryEntity_;
import com.belvedex.chinesehkdrama.view.CustomButtonView;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.web_view)
    WebView webView;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    private WebViewActivity activity;

    private String dramaUrlLink;
    private String movieName;
    private String movieId;
    private String moviePoster;
    private String movieEpisode;
    private InterstitialAd interstitialAd;

    private BoxStore boxStore;
    private Box<HistoryEntity> historyEntityBox;
    /**
     * isNew stays true until the first interstitial has been shown; isForeground is kept by
     * onResume and onPause and read by the timer before it shows an ad.
     */
    private boolean isNew, isForeground;
    /**
     * Reference URL whose text must contain a link's host for that link to load in place; onCreate
     * sets it before the first load.
     */
    private String oriUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        activity = this;

        // Empty defaults mean a missing extra is saved to history as an empty string rather than
        // null.
        dramaUrlLink = new String();
        movieName = new String();
        movieId = new String();
        moviePoster = new String();
        movieEpisode = new String();

        isNew = true;
        isForeground = true;
        oriUrl = "";

        // Casts the Application to App to reach its shared BoxStore.
        boxStore = ((App) getApplication()).getBoxStore();
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);

        // init extra intent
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
        // Preloads the first ad; the listener attached further down shows it when loaded, but only
        // while isNew is set.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // init view

        retryBtn.setOnClickListener(this);

        // init webview
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded from file URLs may not read other files or other origins through script.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link; false lets it load in
                // place.
                boolean ignore = false;

                // The host is what follows "//" up to the next '/'; a url lacking either keeps
                // that part whole.
                String host = url;
                if (host.contains("//")) {
                    host = host.substring(host.indexOf("//") + 2);
                }
                if (host.contains("/")) {
                    host = host.substring(0, host.indexOf("/"));
                }
                // Reached only when the URL extra was missing, because onCreate sets oriUrl before
                // loading; the first link then becomes the reference.
                if (oriUrl.length() == 0) {
                    oriUrl = url;
                } else {
                    // A link whose host text appears nowhere in oriUrl is blocked unless its full
                    // URL contains ".se/"; this is a plain substring test, so a host that happens
                    // to appear in the start URL's path also passes.
                    if (!oriUrl.contains(host)) {
                        if (!url.contains(".se/")) {
                            ignore = true;
                        }
                    }
                }

                return ignore;
            }

        });

        // load the url; links are then allowed on its host
        oriUrl = dramaUrlLink;
        webView.loadUrl(dramaUrlLink);

        // save to watch history
        try {
            // Local time as text; this fixed-width pattern sorts in time order as a plain string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = sdf.format(new Date());
            // Lookup is by drama name, so one row per drama is kept and its URL and episode are
            // overwritten with the latest watched; if several rows share a name, only the first
            // found is updated.
            HistoryEntity historyEntity = historyEntityBox.query()
                    .equal(HistoryEntity_.dramaName, movieName)
                    .build()
                    .findFirst();

            if (historyEntity != null) {
                // Reloads the row by its id, overwrites every field and puts it back under the
                // same id.
                HistoryEntity historyData = historyEntityBox.get(historyEntity.id);
                historyData.setDramaName(movieName);
                historyData.setDramaId(movieId);
                historyData.setDramaPoster(moviePoster);
                historyData.setDramaUrl(dramaUrlLink);
                historyData.setDramaEpisode(movieEpisode);
                historyData.setLastModified(currentDateTime);
                historyEntityBox.put(historyData);
            } else {
                // Id 0 tells ObjectBox to assign a new id on put.
                HistoryEntity saveHistoryEntity = new HistoryEntity(0, movieName, movieId, moviePoster, dramaUrlLink, movieEpisode, currentDateTime);
                historyEntityBox.put(saveHistoryEntity);
            }
        } catch (Exception e) {
            // Any failure in the query or put is printed and skipped, so the page still plays
            // without a history update.
            e.printStackTrace();
        }

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Shows only the first ad that loads; ads preloaded later in onAdClosed wait for
                // the timer instead.
                if (isNew) {
                    interstitialAd.show();
                    isNew = false;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {
                // Pauses the WebView's processing while the ad covers it; onAdClosed resumes it.
                webView.onPause();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                webView.onResume();
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // 1,200,000 ms is 20 minutes before the preloaded ad is offered.
                startTimer(1200000);
            }

        });

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops a pending task from posting an ad show to a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and finishes the activity only when there
        // is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            killActivity();
        }
    }

    private void killActivity() {
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // interstitial timer
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * Timer thread run there, where the ad and isForeground are used.
     */
    private Handler mTimerHandler = new Handler();

    public void startTimer(long delay) {
        // The earlier Timer is cancelled, so that its thread ends, before a new one starts.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        // Runs once after the delay on the Timer's background thread and only hands the work to
        // mTimerHandler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // If no ad is loaded, nothing is rescheduled here; a new countdown starts
                        // only from onAdClosed.
                        if (interstitialAd.isLoaded()) {
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            boolean isScreenOn = powerManager.isScreenOn();
                            if (isScreenOn && isForeground) {
                                interstitialAd.show();
                            } else {
                                // Screen off or activity paused: try again in 60,000 ms, one
                                // minute, on a new Timer.
                                startTimer(60000);
                            }
                        }
                    }
                });
            }
        };

        mTimer.schedule(timerTask, delay);
    }
}
