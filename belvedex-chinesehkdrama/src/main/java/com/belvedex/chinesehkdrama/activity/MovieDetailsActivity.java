/*
 * Shows one drama's episode list under a header of details and opens an episode when its row is
 * tapped. Episode pages come from MovieApi one at a time: queryData fetches page 1 on start and
 * the next page when a downward scroll reaches the end, and trailing next/back link items decide
 * whether more pages exist. The header combines intent extras, fields that loadDetails parses from
 * a detail page, and the last-seen entry read from the history box on each resume. A bookmark
 * toggle writes the bookmark box, and leaving reports the start position when the drama is not
 * bookmarked at that point. All requests share one CompositeSubscription that is cleared in
 * onDestroy.
 */
package com.belvedex.chinesehkdrama.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.api.MovieApi;
import com.belvedex.chinesehkdrama.api.MovieDetailApi;
import com.belvedex.chinesehkdrama.bean.MovieDetail;
import com.belvedex.chinesehkdrama.bean.RSS;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity_;
import com.belvedex.chinesehkdrama.entity.HistoryEntity;
import com.belvedex.chinesehkdrama.entity.HistoryEntity_;
import com.belvedex.chinesehkdrama.interfaces.OnLoadMoreListener;
import com.belvedex.chinesehkdrama.util.CalendarUtil;
import com.belvedex.chinesehkdrama.util.NativeAdsManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MovieDetailsActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {

    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Footer shown while a further page may still be requested; it is hidden again when any page
     * request completes or fails.
     */
    @BindView(R.id.load_more_layout)
    View loadMoreLayout;
    @BindView(R.id.bookmark)
    ImageView bookmarkImageView;
    @BindView(R.id.title)
    TextView titleTextView;
    /**
     * Only one of the two native ad views is shown at a time; adView is their container and
     * becomes visible once an ad is displayed.
     */
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.adView)
    View adView;

    /**
     * Same object as this; the inner listeners use it as the Context for Picasso and for the
     * player intents.
     */
    private MovieDetailsActivity activity;
    private String movieId;
    private String moviePoster;
    private String movieUrl;
    private String movieName;
    /**
     * One-based number of the last page requested: NEW resets it to 1, MORE adds one, and a failed
     * MORE takes that one back.
     */
    private int currentPage;
    /**
     * The adapter's scroll listener reacts to any scroll callback, not only moves made by the
     * user. This flag keeps the footer hidden until the user has touched the screen at least once,
     * and it is never cleared afterwards.
     */
    private boolean isUserInteracting;
    /**
     * Set while an episode page request is in flight. queryData returns at once while it is set,
     * so only one page request runs at a time.
     */
    private boolean isQuerying;
    /**
     * True once a page arrives without a next-page marker or with no items. It stops both the
     * fetch on scroll and the footer, and it makes the header show the episode count.
     */
    private boolean isFinishedLoadMore;
    private CompositeSubscription mCompositeSubscription;
    private ProgressDialog progressDialog;
    private boolean isAsc;
    /**
     * Title of the episode row tapped last. It is passed to the player as movieEpisode, also when
     * the player is opened from a choice in the dialog that loadUrl builds.
     */
    private String moviePlayEpisode;
    /**
     * Rows below the header, in the order received; adapter position p shows element p - 1. After
     * a NEW load this is the same list object that came in the response.
     */
    private ArrayList<RSS.Channel.Item> episodeList;
    /**
     * Stays -1 unless the starting intent carried a position; only then does leaving set a result.
     */
    private int position;
    /**
     * Id of the bookmark removed by the last toggle on this screen, or -1; it is returned to the
     * caller on exit.
     */
    private int bookmarkId;
    private CustomAdapter adapter;
    private BoxStore boxStore;
    private Box<BookmarkEntity> bookmarkEntityBox;
    private Box<HistoryEntity> historyEntityBox;
    /**
     * Header details keyed by InfoType, filled from the detail page and from the history box. The
     * header binding shows a line only when its key is present.
     */
    private Hashtable movieInfoHash;
    private String detailUrl;

    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        ButterKnife.bind(this);

        activity = this;

        // Created before any request below, because queryData and loadDetails add their
        // subscriptions to it.
        mCompositeSubscription = new CompositeSubscription();
        movieInfoHash = new Hashtable();

        position = -1;
        currentPage = 1;
        bookmarkId = -1;
        isQuerying = false;
        isFinishedLoadMore = false;
        isUserInteracting = false;
        isAsc = false;
        episodeList = new ArrayList<>();
        moviePlayEpisode = new String();

        // Built once here. Ads are requested in onResume, which the system calls after onCreate,
        // and again on later resumes while no load is in progress. An ad that arrives while the
        // loader is still loading is not shown by either callback.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        // Failures while filling the ad view are printed and not passed on; the
                        // visibility changes made before the failure stay in effect.
                        try {
                            if (adLoader.isLoading()) {
                                // The AdLoader is still loading ads.
                            } else {
                                // The AdLoader has finished loading ads.
                                adView.setVisibility(View.VISIBLE);
                                // Showing this view hides the content view, so whichever ad kind
                                // arrives last is the one on screen.
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                NativeAdsManager.displayAppInstallAd(nativeAppInstallAd, nativeAppInstallAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        if (adLoader.isLoading()) {
                            // The AdLoader is still loading ads.
                        } else {
                            // The AdLoader has finished loading ads.
                            adView.setVisibility(View.VISIBLE);
                            // Mirror of the app-install case: the content view is shown and the
                            // app-install view is hidden.
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);
                            NativeAdsManager.displayContentAd(nativeContentAd, nativeContentAdView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                })
                .build();

        // The ObjectBox store is shared through the application object. Both boxes are searched in
        // this class by drama name, not by id.
        boxStore = ((App) getApplication()).getBoxStore();
        bookmarkEntityBox = boxStore.boxFor(BookmarkEntity.class);
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each extra is optional, and a missing one leaves its field at the default. movieId is
        // what queryData sends with every page request.
        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", -1);
        }

        if (getIntent().hasExtra("movieId")) {
            movieId = getIntent().getStringExtra("movieId");
        }

        if (getIntent().hasExtra("movieName")) {
            movieName = getIntent().getStringExtra("movieName");
            titleTextView.setText(movieName);

            // The icon shows whether a bookmark with this exact name exists; bookmarkOnClick and
            // killActivity repeat the same lookup.
            BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
            if (bookmarkEntity != null) {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
            } else {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_default);
            }
        }

        // The poster URL feeds both the header cover and the detail page path derived below.
        if (getIntent().hasExtra("moviePoster")) {
            moviePoster = getIntent().getStringExtra("moviePoster");
        }

        if (getIntent().hasExtra("movieUrl")) {
            movieUrl = getIntent().getStringExtra("movieUrl");
        }

        // Clicks on the retry button reach the activity's onClick, which restarts from page 1.
        retryBtn.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
            }
        });
        // Pull-to-refresh is turned off, so only queryData starts and stops the spinner.
        swipeRefreshLayout.setEnabled(false);

        // Final because the scroll listener below reads its counts from it.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter's constructor reads the bound recyclerView and adds its own scroll listener,
        // which casts the layout manager to LinearLayoutManager. The adapter must therefore be
        // created after ButterKnife.bind and after the layout manager has been set.
        adapter = new CustomAdapter();
        // Only shows the footer; the page itself is requested by the scroll listener added below.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isFinishedLoadMore && isUserInteracting) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Requests the next page when a downward scroll brings the last row into view. Example:
        // with 21 rows (the header plus 20 episodes), first visible position 14 and 7 rows on
        // screen, 14 + 7 = 21 >= 21, so page currentPage + 1 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Upward moves, and callbacks with dy 0, never fetch.
                if (dy > 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!isQuerying && !isFinishedLoadMore) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            queryData(QueryType.MORE);
                        }
                    }

                }
            }
        });
        // The user cannot cancel it. loadDetails and loadUrl show it and close it on completion or
        // on error.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The first page and the detail page below are fetched at the same time. Each one
        // refreshes the header when it delivers, so either may finish first.
        queryData(QueryType.NEW);

        // Derives the detail page path from the poster file name: the part after the last '/', cut
        // before the last '-'. For ".../some-show-123.jpg" this gives "some-show". Without a poster,
        // or with no '-' in its file name, no detail page is loaded.
        if (moviePoster != null && moviePoster.lastIndexOf("-") > moviePoster.lastIndexOf("/")) {
            String posterFileName = moviePoster.substring(moviePoster.lastIndexOf("/") + 1).trim();
            int pos = posterFileName.lastIndexOf("-");
            detailUrl = posterFileName.substring(0, pos).trim();

            loadDetails("http://hkfree.co/" + detailUrl);
        }
    }

    /**
     * Toggles the bookmark for this drama name. Removing one records its id in bookmarkId for the
     * result that killActivity sets. Adding one stores a new entity with the name, poster, URL and
     * the current local time formatted as yyyy-MM-dd HH:mm:ss.
     */
    @OnClick(R.id.bookmark)
    void bookmarkOnClick(View view) {
        if (view.getId() == R.id.bookmark) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateTime = sdf.format(new Date());
                BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
                if (bookmarkEntity != null) {
                    bookmarkId = (int) bookmarkEntity.id;
                    bookmarkEntityBox.remove(bookmarkEntity.id);
                    bookmarkImageView.setImageResource(R.drawable.ic_bookmark_default);
                } else {
                    BookmarkEntity saveBookmarkEntity = new BookmarkEntity(0, movieName, moviePoster, movieUrl, currentDateTime);
                    bookmarkEntityBox.put(saveBookmarkEntity);
                    bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The system calls this for key, touch and trackball events, before they are dispatched.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUserInteracting = true;
    }

    /**
     * Runs after onCreate and again whenever the screen comes back, for example from the player,
     * so the last-seen details are read again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLastSeenHistory();

        if (!adLoader.isLoading()){
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Unsubscribing first keeps pending responses from reaching the views of a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Fetches the detail page, copies its cast, genre and summary into movieInfoHash, and then
     * rebinds only the header row. The progress dialog covers the screen until the request
     * completes or fails, and an error is shown as a toast with the exception message.
     */
    private void loadDetails(final String url) {
        progressDialog.show();
        Subscription rxSubscription = MovieDetailApi.getInstance(this).getMovieDetail(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MovieDetail>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(MovieDetailsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(MovieDetail movieDetail) {

                        List<String> infoList = movieDetail.infoList;
                        for (int i = 0; i < infoList.size(); i++) {
                            String data = infoList.get(i);
                            // Lines match by prefix without regard to case, and the cut also drops
                            // one character after the colon. Example: substring(10) of "Genre(s):
                            // Drama" gives "Drama", and substring(6) of "Cast: A, B" gives "A, B".
                            if (data.toLowerCase().startsWith("genre(s):")) {
                                data = data.substring(10);
                                movieInfoHash.put(InfoType.GENRE, data.trim());
                            } else if (data.toLowerCase().startsWith("cast:")) {
                                data = data.substring(6);
                                movieInfoHash.put(InfoType.CAST, data.trim());
                            }
                        }

                        // An empty summary leaves any earlier description in place.
                        if (movieDetail.infoSummary.length() > 0) {
                            movieInfoHash.put(InfoType.DESCRIPTION, movieDetail.infoSummary);
                        }

                        // Only position 0 is rebound, so the episode rows are not redrawn.
                        adapter.notifyItemChanged(0);
                    }
                });

        mCompositeSubscription.add(rxSubscription);
    }

    /**
     * Looks up the history entry with this drama name and stores its episode and time for the
     * header. With no entry nothing is stored or removed, so values from an earlier resume stay.
     * Errors from the query are printed and ignored.
     */
    private void setLastSeenHistory() {
        try {
            HistoryEntity historyData = historyEntityBox.query().equal(HistoryEntity_.dramaName, movieName).build().findFirst();
            if (historyData != null) {
                movieInfoHash.put(InfoType.LAST_PLAY_EPISODE, historyData.dramaEpisode);
                movieInfoHash.put(InfoType.LAST_PLAY, historyData.lastModified);

                adapter.notifyItemChanged(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of episodes for movieId. NEW restarts at page 1 and replaces the list;
     * MORE asks for the next page and appends to it. A call made while another request is in
     * flight does nothing, and this includes the MORE calls from scrolling.
     */
    private void queryData(final QueryType queryType) {
        if (!isQuerying) {
            isQuerying = true;
            if (queryType == QueryType.NEW) {
                currentPage = 1;
            } else {
                currentPage++;
            }

            // During the first load the full-screen loading view is the indicator; later loads use
            // the swipe spinner instead.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            Subscription rxSubscription = MovieApi.getInstance(this).getMovieById(movieId, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {
                        // Runs after onNext. It clears the request guard and every loading
                        // indicator, and hides the retry view.
                        @Override
                        public void onCompleted() {
                            isQuerying = false;
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // Hides the load-more footer and re-arms the adapter's trigger for it.
                            loadMoreLayout.setVisibility(View.GONE);
                            adapter.setLoaded();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The footer hides and its trigger is re-armed; a failed MORE gives its
                            // page number back, so the next scroll asks for that page again.
                            loadMoreLayout.setVisibility(View.GONE);
                            adapter.setLoaded();
                            if (queryType == QueryType.MORE) {
                                currentPage--;
                            }
                            // Only an initial load, with the loading view still showing, switches
                            // to the retry view. A failed page load just stops the spinner.
                            // isQuerying is cleared last, so no request runs behind the retry view.
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                queryData(queryType);
                                retryView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            isQuerying = false;
                        }

                        // The last one or two items of a page may be next/back link items rather
                        // than episodes. Every check reads channel.itemList before anything is
                        // removed, which matters because after a NEW load episodeList is that same
                        // list object.
                        @Override
                        public void onNext(RSS rss) {
                            RSS.Channel channel = rss.channel;
                            if (queryType == QueryType.NEW) {
                                episodeList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                episodeList.addAll(channel.itemList);
                            }

                            if (channel.itemList.size() > 0) {
                                // removeCount becomes 2 only when the last item holds the back
                                // icon and the item before it holds the next icon; otherwise it
                                // stays 1.
                                int removeCount = 1;
                                RSS.Channel.Item item = channel.itemList.get(channel.itemList.size() - 1);
                                if (channel.itemList.size() > 1 && item.description.contains("icon-back.png")) {
                                    item = channel.itemList.get(channel.itemList.size() - 2);
                                    if (item.description.contains("icon-next.png")) {
                                        removeCount = 2;
                                    }
                                }

                                // When both links are present, the next link decides the outcome;
                                // otherwise the last item does. Example: [E1, E2, Next, Back],
                                // with a "&page=" link on Next, gives removeCount 2 and more pages
                                // to come, leaving [E1, E2]. A page [E7, E8, Back] without such a
                                // link ends loading and drops only Back.
                                item = channel.itemList.get(channel.itemList.size() - removeCount);
                                // A "&page=" link means more pages follow; the removeCount last
                                // list items are dropped.
                                if (item.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < removeCount; i++) {
                                        episodeList.remove(episodeList.size() - 1);
                                    }
                                } else if (item.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < removeCount; i++) {
                                        episodeList.remove(episodeList.size() - 1);
                                    }
                                } else if (item.description.contains("icon-back.png")) {
                                    isFinishedLoadMore = true;
                                    episodeList.remove(episodeList.size() - 1);
                                } else {
                                    // A last item with neither marker counts as an episode and is
                                    // kept, and loading ends.
                                    isFinishedLoadMore = true;
                                }
                            } else {
                                // An empty page ends loading and adds nothing.
                                isFinishedLoadMore = true;
                            }

                            // A full refresh also rebinds the header, whose episode count is shown
                            // only once isFinishedLoadMore is true.
                            adapter.notifyDataSetChanged();
                        }
                    });
            mCompositeSubscription.add(rxSubscription);
        }
    }

    /**
     * The toolbar's up arrow leaves through killActivity, the same exit as the back key; other
     * items are not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                killActivity();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    /**
     * Sets a result only when the drama is not bookmarked at exit and a start position was given:
     * RESULT_OK with that position and with bookmarkId, which is -1 if no bookmark was removed on
     * this screen. Otherwise no result is set, so the caller receives the default canceled result.
     */
    private void killActivity() {
        BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
        if (bookmarkEntity == null) {
            if (position > -1) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("position", position);
                resultIntent.putExtra("bookmarkId", bookmarkId);
                setResult(Activity.RESULT_OK, resultIntent);
            }
        }

        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fetches an RSS listing at url for a tapped episode. The first item of type web/html,
     * compared without case, opens the player at once and no dialog appears. Otherwise a dialog
     * lists every item title, and a choice opens the next listing when it is application/rss+xml
     * or the player for any other type, so listings can nest to any depth.
     */
    private void loadUrl(String url) {
        progressDialog.show();
        Subscription rxSubscription = MovieApi.getInstance(this).loadUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(MovieDetailsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onNext(RSS rss) {
                        final RSS.Channel channel = rss.channel;
                        ArrayList<String> itemTitleArrayList = new ArrayList<>();
                        // Titles are collected in item order, so the dialog's index which equals
                        // the index in channel.itemList.
                        for (int i = 0; i < channel.itemList.size(); i++) {
                            RSS.Channel.Item item = channel.itemList.get(i);
                            itemTitleArrayList.add(item.title);

                            String movieUrl = item.enclosure.url;
                            String movieType = item.enclosure.type;
                            if (movieType.equalsIgnoreCase("web/html")) {
                                Intent playIntent = new Intent(activity, WebViewActivity.class);
                                playIntent.putExtra("movieName", movieName);
                                playIntent.putExtra("movieId", movieId);
                                playIntent.putExtra("moviePoster", moviePoster);
                                playIntent.putExtra("movieEpisode", moviePlayEpisode);
                                playIntent.putExtra("URL", movieUrl);
                                startActivity(playIntent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                return;
                            }
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MovieDetailsActivity.this, R.style.MyDialogTheme);
                        alertDialogBuilder.setTitle(channel.title);
                        alertDialogBuilder.setCancelable(true);
                        String[] items = itemTitleArrayList.toArray(new String[itemTitleArrayList.size()]);
                        alertDialogBuilder.setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // channel is captured as final, so the choice reads the
                                        // same response the dialog was built from.
                                        RSS.Channel.Item item = channel.itemList.get(which);
                                        String movieUrl = item.enclosure.url;
                                        String movieType = item.enclosure.type;
                                        if (movieType.equalsIgnoreCase("application/rss+xml")) {
                                            loadUrl(movieUrl);
                                        } else {
                                            // movieEpisode carries the title of the row that was
                                            // tapped first, not the title of the item chosen in
                                            // this dialog.
                                            Intent playIntent = new Intent(activity, WebViewActivity.class);
                                            playIntent.putExtra("movieName", movieName);
                                            playIntent.putExtra("movieId", movieId);
                                            playIntent.putExtra("moviePoster", moviePoster);
                                            playIntent.putExtra("movieEpisode", moviePlayEpisode);
                                            playIntent.putExtra("URL", movieUrl);
                                            startActivity(playIntent);
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        }
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

        mCompositeSubscription.add(rxSubscription);
    }

    /**
     * Only the retry button is registered with this listener. By then the loading view is hidden,
     * so the retry uses the swipe spinner, and a failed retry leaves the retry view in place.
     */
    @Override
    public void onClick(View view) {
        if (view == retryBtn) {
            queryData(QueryType.NEW);
        }
    }

    /**
     * Lists one header row at position 0 and one row per episode after it, reading episodeList and
     * movieInfoHash directly from the activity. Its own scroll listener reports reaching the end
     * through OnLoadMoreListener, then stays quiet until setLoaded is called after a page request
     * ends.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private final int HEADER = 0;
        private final int ITEM = 1;

        private int lastVisibleItem, totalItemCount;
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;

        /**
         * The end counts as reached when totalItemCount <= lastVisibleItem + 1, that is, when the
         * last row is on screen. Example: 21 rows with last visible position 20 gives 21 <= 21.
         */
        private int visibleThreshold = 1;

        public CustomAdapter() {
            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            }
            // Unlike the activity's listener, this one does not check the scroll direction, so it
            // can fire on any scroll callback.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading stays set until setLoaded, which queryData's callbacks call, so
                        // onLoadMore fires at most once until the next page request ends.
                        loading = true;
                    }
                }
            });
        }

        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header and every other position is an episode row; the two
            // view types inflate different layouts below.
            return position == 0 ? HEADER : ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == HEADER) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_details_header, parent, false);
                viewHolder = new HeaderViewHolders(layoutView);
            } else {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
                viewHolder = new ItemViewHolders(layoutView);
            }

            return viewHolder;
        }

        @Override
        public void onClick(View view) {

        }

        /**
         * Episode rows show the title at episodeList[position - 1]. The header is rebuilt in full
         * from the current fields on every bind. Any exception while binding is printed, and the
         * views set before it keep their new values.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof ItemViewHolders) {
                try {
                    // Steps past the header row, so position 1 shows element 0.
                    int adjustedPosition = position - 1;
                    RSS.Channel.Item item = episodeList.get(adjustedPosition);
                    ((ItemViewHolders) viewHolder).episodeTextView.setText(item.title);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    if (moviePoster != null && moviePoster.length() > 0) {
                        Picasso.with(activity)
                                .load(moviePoster)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((HeaderViewHolders) viewHolder).coverImageView);
                    }

                    // A name such as "Title - Subtitle" splits into a title and a subtitle, and
                    // without " - " the subtitle view is hidden. The -1 limit keeps empty trailing
                    // parts, so "Title - " gives an empty subtitle rather than none.
                    String[] nameArray = movieName.split(" - ", -1);
                    ((HeaderViewHolders) viewHolder).titleTextView.setText(nameArray[0]);
                    ((HeaderViewHolders) viewHolder).titleTextView.setTypeface(((HeaderViewHolders) viewHolder).titleTextView.getTypeface(), Typeface.BOLD);

                    if (nameArray.length > 1) {
                        ((HeaderViewHolders) viewHolder).subtitleTextView.setText(nameArray[1]);
                        ((HeaderViewHolders) viewHolder).subtitleTextView.setTypeface(((HeaderViewHolders) viewHolder).subtitleTextView.getTypeface(), Typeface.BOLD);
                    } else {
                        ((HeaderViewHolders) viewHolder).subtitleTextView.setVisibility(View.GONE);
                    }

                    ((HeaderViewHolders) viewHolder).castTextView.setVisibility(movieInfoHash.containsKey(InfoType.CAST) ? View.VISIBLE : View.GONE);
                    // The text is set only when the key exists, because the line above has already
                    // hidden the view otherwise. Every optional line below follows the same
                    // pattern.
                    if (movieInfoHash.containsKey(InfoType.CAST)) {
                        ((HeaderViewHolders) viewHolder).castTextView.setText(String.format(getString(R.string.cast), movieInfoHash.get(InfoType.CAST)));
                    }

                    ((HeaderViewHolders) viewHolder).yearTextView.setVisibility(movieInfoHash.containsKey(InfoType.RELEASE_DATE) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.RELEASE_DATE)) {
                        ((HeaderViewHolders) viewHolder).yearTextView.setText(String.format(getString(R.string.year), movieInfoHash.get(InfoType.RELEASE_DATE)));
                    }

                    ((HeaderViewHolders) viewHolder).totalEpisodeTextView.setVisibility(movieInfoHash.containsKey(InfoType.TIMES) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.TIMES)) {
                        ((HeaderViewHolders) viewHolder).totalEpisodeTextView.setText(String.format(getString(R.string.total_episode), movieInfoHash.get(InfoType.TIMES)));
                    }

                    ((HeaderViewHolders) viewHolder).episodeTextView.setVisibility(isFinishedLoadMore ? View.VISIBLE : View.GONE);
                    ((HeaderViewHolders) viewHolder).episodeTextView.setText(String.format(getString(R.string.episode), String.valueOf(episodeList.size())));

                    ((HeaderViewHolders) viewHolder).descriptionTextView.setVisibility(movieInfoHash.containsKey(InfoType.DESCRIPTION) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.DESCRIPTION)) {
                        ((HeaderViewHolders) viewHolder).descriptionTextView.setText((String) movieInfoHash.get(InfoType.DESCRIPTION));
                    }

                    ((HeaderViewHolders) viewHolder).lastPlayEpisodeTextView.setVisibility(movieInfoHash.containsKey(InfoType.LAST_PLAY_EPISODE) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.LAST_PLAY_EPISODE)) {
                        ((HeaderViewHolders) viewHolder).lastPlayEpisodeTextView.setText(getString(R.string.last_seen_episode) + " " + String.valueOf(movieInfoHash.get(InfoType.LAST_PLAY_EPISODE)));
                    }

                    ((HeaderViewHolders) viewHolder).lastPlayTextView.setVisibility(movieInfoHash.containsKey(InfoType.LAST_PLAY) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.LAST_PLAY)) {
                        // LAST_PLAY is split at spaces, and only its first part is parsed as
                        // yyyy-MM-dd; the whole stored string is passed on as well. When
                        // CalendarUtil returns an empty string, the raw date part is shown
                        // instead.
                        String[] lastModified = movieInfoHash.get(InfoType.LAST_PLAY).toString().split(" ");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = dateFormat.parse(lastModified[0]);
                        String resultDateTime = CalendarUtil.getDayByDate(activity, date.getTime(), (String) movieInfoHash.get(InfoType.LAST_PLAY));
                        if (resultDateTime.length() > 0) {
                            ((HeaderViewHolders) viewHolder).lastPlayTextView.setText(getString(R.string.last_seen) + " " + resultDateTime);
                        } else {
                            ((HeaderViewHolders) viewHolder).lastPlayTextView.setText(getString(R.string.last_seen) + " " + lastModified[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra one is the header, so an empty list still shows the header.
            return episodeList.size() + 1;
        }

        /**
         * Holder for one episode row; the whole row is the click target.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

            public View itemView;
            @BindView(R.id.episode)
            TextView episodeTextView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // Position 0 is the header and RecyclerView.NO_POSITION is -1, so both are
                    // skipped; the row at position p maps to episodeList[p - 1].
                    if (getAdapterPosition() > 0) {
                        RSS.Channel.Item item = episodeList.get(getAdapterPosition() - 1);
                        String movieUrl = item.enclosure.url;
                        String movieType = item.enclosure.type;
                        // Recorded before branching, so both the player intent and any dialog
                        // choice in loadUrl pass this title on.
                        moviePlayEpisode = item.title;
                        // An RSS enclosure leads to a listing of sources; any other type is opened
                        // in WebViewActivity with its URL directly.
                        if (movieType.equalsIgnoreCase("application/rss+xml")) {
                            loadUrl(movieUrl);
                        } else {
                            Intent playIntent = new Intent(activity, WebViewActivity.class);
                            playIntent.putExtra("movieName", movieName);
                            playIntent.putExtra("movieId", movieId);
                            playIntent.putExtra("moviePoster", moviePoster);
                            playIntent.putExtra("movieEpisode", moviePlayEpisode);
                            playIntent.putExtra("URL", movieUrl);
                            startActivity(playIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Holds the header's views, which onBindViewHolder fills from the activity's fields on
         * every bind.
         */
        public class HeaderViewHolders extends RecyclerView.ViewHolder {

            @BindView(R.id.cover)
            ImageView coverImageView;
            @BindView(R.id.title)
            TextView titleTextView;
            @BindView(R.id.subtitle)
            TextView subtitleTextView;
            @BindView(R.id.year)
            TextView yearTextView;
            @BindView(R.id.cast)
            TextView castTextView;
            @BindView(R.id.episode)
            TextView episodeTextView;
            @BindView(R.id.total_episode)
            TextView totalEpisodeTextView;
            @BindView(R.id.description)
            TextView descriptionTextView;
            @BindView(R.id.last_play_episode)
            TextView lastPlayEpisodeTextView;
            @BindView(R.id.last_play)
            TextView lastPlayTextView;

            public HeaderViewHolders(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Keys of movieInfoHash. loadDetails writes GENRE, CAST and DESCRIPTION, and
     * setLastSeenHistory writes LAST_PLAY_EPISODE and LAST_PLAY.
     */
    public enum InfoType {
        GENRE,
        TIMES,
        RELEASE_DATE,
        DIRECTOR,
        CAST,
        DESCRIPTION,
        LAST_PLAY_EPISODE,
        LAST_PLAY
    }

    /**
     * NEW loads page 1 and replaces the list. MORE loads the next page and appends to it, and
     * gives its page number back if it fails.
     */
    public enum QueryType {
        NEW,
        MORE
    }
}
