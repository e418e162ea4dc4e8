/*
 * Shows one drama page in a full-screen WebView and records the visit in the ObjectBox history
 * store. onCreate reads the page URL and drama details from intent extras, keeps navigation on the
 * starting host, and writes or updates a history record found by drama name. An interstitial ad
 * loads at once and is shown on its first load. Each close reloads it and starts a 20-minute
 * Timer, whose task runs on the main thread through mTimerHandler. The task shows a loaded ad
 * while the screen is on and the activity is resumed, and otherwise waits one more minute.
 */
package com.galnevia.koreandrama.activity;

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
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.entity.HistoryEntity;
import com.galnevia.koreandrama.entity.HistoryEntity_;
import com.galnevia.koreandrama.view.CustomButtonView;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {
    private WebViewActivity activity;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    private String dramaUrlLink;
    private String movieName;
    private String movieId;
    private String moviePoster;
    private String movieEpisode;
    /**
     * Reference URL for the navigation filter; it is set to the starting URL before the first
     * load.
     */
    private String oriUrl;
    /**
     * Created during field setup on the main thread, so the runnables it receives run there and
     * may touch the ad and the WebView.
     */
    private Handler mTimerHandler = new Handler();
    private InterstitialAd interstitialAd;
    private Timer mTimer;
    private TimerTask timerTask;
    private BoxStore boxStore;
    private Box<HistoryEntity> historyEntityBox;
    /**
     * True until the first loaded ad is shown; later loads, such as the reload after a close, are
     * not shown by onAdLoaded.
     */
    private boolean isNew;
    /**
     * Set in onResume and cleared in onPause, so the timer shows an ad only while the activity is
     * resumed.
     */
    private boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which fixes the window's
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_view);
        // Runs after setContentView so the views exist; it fills the four @BindView fields.
        ButterKnife.bind(this);
        activity = this;
        // If an extra is absent, the matching field keeps this empty string.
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

        if (this.getIntent().hasExtra("URL"))
            dramaUrlLink = this.getIntent().getStringExtra("URL");

        if (this.getIntent().hasExtra("movieName"))
            movieName = this.getIntent().getStringExtra("movieName");

        if (this.getIntent().hasExtra("movieId"))
            movieId = this.getIntent().getStringExtra("movieId");

        if (this.getIntent().hasExtra("moviePoster"))
            moviePoster = this.getIntent().getStringExtra("moviePoster");

        if (this.getIntent().hasExtra("movieEpisode"))
            movieEpisode = this.getIntent().getStringExtra("movieEpisode");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        // Request for Interstitial Ad
        interstitialAd.loadAd(new AdRequest.Builder().build());

        retryBtn.setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient());
        // This plain client is replaced by the filtering client set below.
        webView.setWebViewClient(new WebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded from file URLs may not read other files or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient() {
            // Blocks navigation to hosts other than the loaded page's, except ".se/" links
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = url.substring(url.indexOf("//") + 2);
                int slashIndex = host.indexOf("/");
                if (slashIndex >= 0)
                    host = host.substring(0, slashIndex);
                boolean loadStatus = false;
                // Returning false lets the WebView load the URL, and true stops it. This branch
                // runs only when no URL extra was given. A host found anywhere inside oriUrl
                // counts as the same site, because the test is a substring match.
                if (oriUrl.length() == 0) {
                    oriUrl = url;
                    loadStatus = false;
                } else if (oriUrl.contains(host)) {
                    loadStatus = false;
                } else if (url.contains(".se/")) {
                    loadStatus = false;
                } else {
                    loadStatus = true;
                }
                return loadStatus;
            }
        });

        // Set before loadUrl, so the filter compares against the starting page from the first
        // navigation on.
        oriUrl = dramaUrlLink;
        webView.loadUrl(dramaUrlLink);

        try {
            // The timestamp is stored as local-time text in the form year-month-day
            // hours:minutes:seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = sdf.format(new Date());

            // The lookup uses the drama name only, so a visit to a name already stored updates the
            // first match instead of adding a record.
            Query<HistoryEntity> query = historyEntityBox.query().equal(HistoryEntity_.dramaName, movieName).build();
            HistoryEntity historyEntity = query.findFirst();
            if (historyEntity != null) {
                HistoryEntity historyData = historyEntityBox.get(historyEntity.id);
                historyData.setDramaName(movieName);
                historyData.setDramaId(movieId);
                historyData.setDramaPoster(moviePoster);
                historyData.setDramaUrl(dramaUrlLink);
                historyData.setDramaEpisode(movieEpisode);
                historyData.setLastModified(currentDateTime);
                historyEntityBox.put(historyData);
            } else {
                // An id of 0 makes ObjectBox assign a new id on put.
                HistoryEntity saveHistoryEntity = new HistoryEntity(0, movieName, movieId, moviePoster, dramaUrlLink, movieEpisode, currentDateTime);
                historyEntityBox.put(saveHistoryEntity);
            }
        } catch (Exception ex) {
            // A failed history write is only logged, and the page stays open.
            ex.printStackTrace();
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only the first load is shown; isNew then stays false for the rest of the
                // activity's life.
                if (isNew==true) {
                    interstitialAd.show();
                    isNew=false;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                // The page is paused while the full-screen ad covers it and resumed in onAdClosed.
                webView.onPause();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                webView.onResume();
                // A new ad is requested at once, and the timer tries to show it 1,200,000 ms,
                // which is 20 minutes, later.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                startTimer(1200000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a task that has not yet run, so the timer does not post to this
        // finished activity.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the activity only at its
        // start.
        if (webView.canGoBack())
            webView.goBack();
        else
            killActivity();
    }

    private void killActivity() {
        finish();
        // Called after finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startTimer(long delay){
        // The earlier Timer is cancelled, so that its thread ends, before a new one starts.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the ad is not loaded, nothing is shown and nothing is scheduled
                        // again.
                        if (interstitialAd.isLoaded()){
                            PowerManager pm = (PowerManager) WebViewActivity.this.getSystemService(Context.POWER_SERVICE);
                            boolean screenOn = pm.isScreenOn();
                            // With the screen off or the activity paused, the check runs again
                            // after 60,000 ms.
                            if (screenOn==true && isForeground==true) {
                                interstitialAd.show();
                            }else
                                startTimer(1*60000);
                        }
                    }
                });
            }
        };
        // The task runs once after delay ms; any repeat comes only from another startTimer call.
        mTimer.schedule(timerTask,delay);
    }
}
