/*
 * Shows one drama's episodes in a list whose row 0 is a header with cover, title, details and
 * last-seen info, plus a bookmark toggle and a native ad. queryData pulls the episode feed page by
 * page through MovieApi and strips the paging rows out of each page. loadDetails and
 * setLastSeenHistory fill movieInfoHash, which the header reads. Tapping an episode either opens
 * WebViewActivity or, for a feed, goes through loadUrl's chooser dialog. Views must be bound
 * before the adapter is built, and every request is kept in one CompositeSubscription that
 * onDestroy cancels.
 */
package com.galnevia.chinesehkdrama.activity;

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
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.api.MovieApi;
import com.galnevia.chinesehkdrama.api.MovieDetailApi;
import com.galnevia.chinesehkdrama.bean.MovieDetail;
import com.galnevia.chinesehkdrama.bean.RSS;
import com.galnevia.chinesehkdrama.entity.BookmarkEntity;
import com.galnevia.chinesehkdrama.entity.BookmarkEntity_;
import com.galnevia.chinesehkdrama.entity.HistoryEntity;
import com.galnevia.chinesehkdrama.entity.HistoryEntity_;
import com.galnevia.chinesehkdrama.interfaces.OnLoadMoreListener;
import com.galnevia.chinesehkdrama.util.CalendarUtil;
import com.galnevia.chinesehkdrama.util.NativeAdsManager;
import com.galnevia.chinesehkdrama.view.CustomButtonView;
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

    @BindView(R.id.load_more_layout)
    View loadMoreLayout;
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.adView)
    View adView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.title)
    TextView titleTextView;
    @BindView(R.id.bookmark)
    ImageView bookmarkImageView;
    /**
     * Held so that the inner listeners and holders can build Intents and load images with this
     * activity as context.
     */
    private MovieDetailsActivity activity;
    private String movieId, movieUrl, moviePoster, movieName;

    /**
     * Keyed by InfoType with string values. loadDetails and setLastSeenHistory write it, and only
     * the header binding reads it; a key that is absent hides its header row.
     */
    private Hashtable movieInfoHash;
    private AdLoader adLoader;
    private String detailUrl;
    /**
     * Episodes from every page loaded so far, with paging rows removed; adapter row i + 1 shows
     * element i.
     */
    private ArrayList<RSS.Channel.Item> episodeList;
    /**
     * Title of the last tapped episode, passed as movieEpisode to the player, including from the
     * loadUrl chooser.
     */
    private String moviePlayEpisode;
    /**
     * isQuerying lets only one page request run at a time. isFinishedLoadMore is set once the last
     * page is seen; it stops MORE requests and shows the episode count. isUserInteracting turns
     * true on the first touch or key press and gates the load-more footer.
     */
    private boolean isUserInteracting, isFinishedLoadMore, isQuerying, isAsc;
    private CompositeSubscription mCompositeSubscription;
    private BoxStore boxStore;
    private Box<BookmarkEntity> bookmarkEntityBox;
    private Box<HistoryEntity> historyEntityBox;
    /**
     * 1-based number of the page last requested; a failed MORE steps it back.
     */
    private int currentPage;
    /**
     * position stays -1 unless the Intent supplies one. bookmarkId stays -1 until a bookmark is
     * removed on this screen.
     */
    private int position, bookmarkId;
    private ProgressDialog progressDialog;
    private CustomAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        ButterKnife.bind(this);


        this.activity = this;
        this.mCompositeSubscription = new CompositeSubscription();
        this.movieInfoHash = new Hashtable();
        position = -1;
        this.currentPage = 1;
        this.bookmarkId = -1;
        this.isQuerying = false;
        this.isFinishedLoadMore = false;
        this.isUserInteracting = false;
        this.isAsc = false;
        this.episodeList = new ArrayList<>();
        this.moviePlayEpisode = new String();

        // Whichever native ad format arrives shows its own view and hides the other. The isLoading
        // check draws an ad only once the loader has finished its request. The failure and click
        // callbacks do nothing, so the ad views keep their current state when no ad comes.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        try{
                            if(!adLoader.isLoading()){
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                NativeAdsManager.displayAppInstallAd(appInstallAd,nativeAppInstallAdView);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if(!adLoader.isLoading()){
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);
                            NativeAdsManager.displayContentAd(contentAd,nativeContentAdView);

                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClicked(){
                    }
                }).build();


        // Bookmarks and history share the App's ObjectBox store, and every lookup below matches on
        // the exact dramaName.
        boxStore = ((App) getApplication()).getBoxStore();
        bookmarkEntityBox = boxStore.boxFor(BookmarkEntity.class);
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // get position
        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", -1);
        }

        if (getIntent().hasExtra("movieId")) {
            movieId = getIntent().getStringExtra("movieId");
        }
        if (getIntent().hasExtra("movieName")) {
            movieName = getIntent().getStringExtra("movieName");
            titleTextView.setText(movieName);
            // check if already bookmark
            BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
            if (bookmarkEntity != null) {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
            } else {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_default);
            }

        }

        if (getIntent().hasExtra("moviePoster")) {
            moviePoster = getIntent().getStringExtra("moviePoster");
        }

        if (getIntent().hasExtra("movieUrl")) {
            movieUrl = getIntent().getStringExtra("movieUrl");
        }

        // Clicks arrive in onClick below, which restarts loading from page 1.
        retryBtn.setOnClickListener(this);
        // setup SwipeRefresh
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Pull-to-refresh is switched off just below, so this reset runs only if the layout is
        // enabled elsewhere.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
            }
        });
        // disable swipe refresh
        swipeRefreshLayout.setEnabled(false);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is built only after ButterKnife.bind and setLayoutManager, because its
        // constructor reads recyclerView and adds a second scroll listener to it.
        adapter = new CustomAdapter();
        // This listener only shows the footer, and only while pages remain and the user has
        // touched the screen; the fetch itself is started by the scroll listener below.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isFinishedLoadMore && isUserInteracting) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. For example, with 10 children on screen, first
                // visible position 15 and 25 items in total, 10 + 15 >= 25 asks for the next page.
                // isQuerying drops repeat calls until that request ends.
                if (dy > 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (!isQuerying && !isFinishedLoadMore && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        queryData(QueryType.MORE);
                    }
                }
            }
        });

        // setup dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while loadDetails or loadUrl runs; their
        // callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // load episodes
        queryData(QueryType.NEW);
        // load Details
        if (moviePoster != null && moviePoster.lastIndexOf("-") > moviePoster.lastIndexOf("/")) {
            // The detail page key comes from the poster file name, cut before its last hyphen. For
            // example ".../some-show-123.jpg" gives "some-show-123.jpg", then "some-show". Without
            // a poster, or with no hyphen in its file name, no detail page is loaded.
            String posterName = moviePoster.substring(moviePoster.lastIndexOf("/") + 1).trim();
            int lastIndex = posterName.lastIndexOf("-");

            detailUrl = posterName.substring(0, lastIndex).trim();
            loadDetails("http://hkfree.co/" + detailUrl);
        }
    }


    /**
     * Toggles the bookmark for movieName: removes it if present, otherwise saves a new one, then
     * swaps the icon to match. Any failure is logged and leaves the icon unchanged.
     */
    @OnClick({R.id.bookmark})
    void bookmarkOnClick(View view) {
        if (view.getId() == R.id.bookmark) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateTimeString = sdf.format(new Date());
                //check if already bookmark, if yes remove bookmark otherwise add to bookmark
                BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
                if (bookmarkEntity != null) { // remove from bookmark
                    // Remembered so that killActivity can report which bookmark was removed.
                    bookmarkId = (int) bookmarkEntity.id;
                    bookmarkEntityBox.remove(bookmarkEntity.id);
                    bookmarkImageView.setImageResource(R.drawable.ic_bookmark_default);
                } else {//add to bookmark
                    // An id of 0 makes ObjectBox assign a new id on put. The save time is stored
                    // as a "yyyy-MM-dd HH:mm:ss" string.
                    BookmarkEntity saveBookmarkEntity = new BookmarkEntity(0, movieName, moviePoster, movieUrl, currentDateTimeString);
                    bookmarkEntityBox.put(saveBookmarkEntity);
                    bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Set on any touch or key press and never cleared, so the footer can show from then on.
        this.isUserInteracting = true;


    }

    @Override
    public void onResume() {
        super.onResume();
        // load history
        setLastSeenHistory();
        // A new ad is requested on each resume unless the previous request is still running.
        if(!adLoader.isLoading()){
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy() {
        // Clean up subscriptions to avoid memory leaks.
        if( mCompositeSubscription !=null &&  !mCompositeSubscription.isUnsubscribed()){
            mCompositeSubscription.unsubscribe();

        }
        super.onDestroy();
    }

    /**
     * Fetches the detail page behind a blocking progress dialog. It stores the genre, cast and
     * summary it finds in movieInfoHash, then redraws only the header row.
     */
    private void loadDetails(String url) {
        progressDialog.show();

        Subscription rxSubscription = MovieDetailApi.getInstance(this)
                .getMovieDetail(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MovieDetail>() {
                    @Override
                    public void onNext(MovieDetail movieDetail) {
                        List<String> infoList = movieDetail.infoList;
                        for (int i = 0; i < infoList.size(); i++) {
                            String data = infoList.get(i);
                            // The prefix test ignores case. substring(10) drops the 9-character
                            // "genre(s):" plus one more character, and substring(6) does the same
                            // after "cast:". For example, "Cast: A, B" gives "A, B".
                            if (data.toLowerCase().startsWith("genre(s):")) {
                                movieInfoHash.put(InfoType.GENRE, data.substring(10).trim());
                            } else if (data.toLowerCase().startsWith("cast:")) {
                                movieInfoHash.put(InfoType.CAST, data.substring(6).trim());
                            }
                        }
                        // An empty summary adds no key, so the description row stays hidden.
                        if (movieDetail.infoSummary.length() > 0) {
                            movieInfoHash.put(InfoType.DESCRIPTION, movieDetail.infoSummary);
                        }
                        adapter.notifyItemChanged(0);

                    }

                    @Override
                    public void onCompleted() {
                        // The dialog is closed on both success and error, so it never stays on
                        // screen.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(MovieDetailsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
        mCompositeSubscription.add(rxSubscription);

    }

    /**
     * Copies the last played episode title and its lastModified string from the history entry with
     * this exact name into movieInfoHash. Any failure in the lookup is logged and the header keeps
     * its earlier rows.
     */
    private void setLastSeenHistory() {
        try {
            // check if already read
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
     * Loads one page of the episode feed. NEW starts again at page 1 and replaces the list; MORE
     * asks for the next page and appends to it. Calls made while a request is running are dropped,
     * not queued.
     */
    private void queryData(final QueryType queryType) {
        if (!isQuerying) {
            isQuerying = true;
            if (queryType == QueryType.NEW) {
                this.currentPage = 1;
            } else {
                this.currentPage++;
            }

            // The swipe spinner is used only when the full-screen loading view is not already
            // showing.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // The page is fetched on the io scheduler, and its callbacks run on the main thread,
            // where they change views and shared fields.
            Subscription rxSubscription = MovieApi.getInstance(this)
                    .getMovieById(movieId, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {
                        @Override
                        public void onCompleted() {
                            isQuerying = false;
                            // The load-more footer goes and the adapter's trigger is re-armed.
                            loadMoreLayout.setVisibility(View.GONE);
                            adapter.setLoaded();
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The footer goes and the trigger is re-armed, and a failed MORE asks
                            // for the same page again on the next scroll.
                            loadMoreLayout.setVisibility(View.GONE);
                            adapter.setLoaded();
                            if (queryType == QueryType.MORE) {
                                currentPage--;
                            }
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                // isQuerying is still set, so queryData starts no second request
                                // behind the retry view; the retry button asks again.
                                queryData(queryType);
                                retryView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            isQuerying = false;
                        }

                        @Override
                        public void onNext(RSS rss) {

                            RSS.Channel channel = rss.channel;
                            if (queryType == QueryType.NEW) {
                                // NEW takes the page's own list object, so the trimming below also
                                // shortens channel.itemList; the tail checks read it before that
                                // happens.
                                episodeList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                episodeList.addAll(channel.itemList);

                            }
                            // The tail of each page can hold paging rows that are not episodes. If
                            // the last item carries the back icon and the one before it the next
                            // icon, both are paging rows (removeCount 2). For example, 22 items
                            // ending next, back drop 2 and add 20 episodes with more to come. The
                            // items are removed from the end of episodeList, which ends with this
                            // page.
                            if (channel.itemList.size() > 0) {
                                int removeCount = 1;
                                RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                                if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                    RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                    if (lastSecondItem.description.contains("icon-next.png")) {
                                        removeCount = 2;
                                    }
                                }
                                // With removeCount 2 this is the next-icon row; otherwise it is
                                // the last item.
                                RSS.Channel.Item boundaryItem = channel.itemList.get(channel.itemList.size() - removeCount);
                                // A "&page=" link marks more pages to come, so the paging rows are
                                // dropped and scrolling can fetch again.
                                if (boundaryItem.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    // last urls are page urls = remove them
                                    for (int i = 0; i < removeCount; i++) {
                                        episodeList.remove(episodeList.size() - 1);
                                    }
                                } else if (boundaryItem.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    // last url is page url = remove it
                                    for (int i = 0; i < removeCount; i++) {
                                        episodeList.remove(episodeList.size() - 1);
                                    }
                                } else if (boundaryItem.description.contains("icon-back.png")) {
                                    // A back row alone marks the last page; only that one row is
                                    // removed.
                                    isFinishedLoadMore = true;
                                    // last url is page url = remove it
                                    episodeList.remove(episodeList.size() - 1);
                                } else {
                                    // No paging marker: treated as the last page, and every item
                                    // is kept.
                                    isFinishedLoadMore = true;

                                }
                            }else{
                                // An empty page means there is nothing more to load.
                                isFinishedLoadMore = true;
                            }
                            // Everything is redrawn, including the header, whose episode count
                            // depends on isFinishedLoadMore.
                            adapter.notifyDataSetChanged();

                        }
                    });
            // add to mCompositeSubscription
            mCompositeSubscription.add(rxSubscription);

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Only the toolbar's up button is handled; for other items this returns false so the
        // default handling runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    /**
     * Closes the screen with a fade. The result is set only when this title is no longer
     * bookmarked and the Intent gave a position; it carries that position and the removed
     * bookmarkId. Removing and then re-adding the bookmark sets no result.
     */
    private void killActivity() {
        // check if bookmark exist
        BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
        if (bookmarkEntity == null && position > -1) {
            //sent back to Bookmark
            Intent resultIntent = new Intent();
            resultIntent.putExtra("position", position);
            resultIntent.putExtra("bookmarkId", bookmarkId);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }


    /**
     * Fetches a nested feed behind the progress dialog. If it holds an item of type "web/html",
     * that item plays straight away; otherwise the user picks an item from a dialog listing every
     * title.
     */
    private void   loadUrl(String url){
        progressDialog.show();
        Subscription rxSubscription = MovieApi.getInstance(this)
                .loadUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onCompleted() {
                        // onNext runs before onCompleted, so the chooser is already up when the
                        // progress dialog closes.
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
                        final ArrayList<String> itemTitleArrayList = new ArrayList<>();
                        // The first "web/html" item, compared without case, opens the player and
                        // returns. No dialog is shown, even when other items follow.
                        for(int i=0; i<channel.itemList.size(); i++) {
                            RSS.Channel.Item item = channel.itemList.get(i);
                            itemTitleArrayList.add(item.title);
                            String movieUrl = item.enclosure.url;
                            if(item.enclosure.type.equalsIgnoreCase("web/html")) {
                               Intent playIntent = new Intent(activity, WebViewActivity.class);
                                playIntent.putExtra("movieName",movieName);
                                playIntent.putExtra("movieId",movieId);
                                playIntent.putExtra("moviePoster",moviePoster);
                                playIntent.putExtra("movieEpisode", moviePlayEpisode);
                                playIntent.putExtra("URL", movieUrl);
                                startActivity(playIntent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                return;
                            }
                        }
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(MovieDetailsActivity.this, R.style.MyDialogTheme);

                        alertDialogBuilder.setTitle(channel.title);
                        alertDialogBuilder.setCancelable(true);
                        // The dialog lists titles in feed order, so which indexes channel.itemList
                        // directly.
                        String[] items = itemTitleArrayList.toArray(new String[itemTitleArrayList.size()]);
                        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                RSS.Channel.Item item = channel.itemList.get(which);
                                String movieUrl = item.enclosure.url;
                                // A nested feed calls loadUrl again, and each level shows its own
                                // progress dialog and chooser.
                                if(item.enclosure.type.equalsIgnoreCase("application/rss+xml")) {
                                    loadUrl(movieUrl);
                                } else {
                                    Intent playIntent = new Intent(activity, WebViewActivity.class);
                                    playIntent.putExtra("movieName",movieName);
                                    playIntent.putExtra("movieId",movieId);
                                    playIntent.putExtra("moviePoster",moviePoster);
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
        // add to mCompositeSubscription
        mCompositeSubscription.add(rxSubscription);

    }

    @Override
    public void onClick(View view) {
        // retryBtn is the only view registered with this listener, and it restarts the feed from
        // page 1.
        if (view == retryBtn) {
            queryData(QueryType.NEW);
        }
    }


    /**
     * Passed into queryData to decide whether the page counter is reset or advanced, and whether
     * the list is replaced or appended.
     */
    public enum QueryType {
        NEW, MORE
    }

    /**
     * Keys of movieInfoHash; each one drives the text and visibility of one header row.
     */
    public enum InfoType {
        GENRE, TIMES, RELEASE_DATE, DIRECTOR, CAST, DESCRIPTION, LAST_PLAY_EPISODE, LAST_PLAY
    }

    /**
     * Row 0 is the header and rows 1 onward are episodeList entries. The adapter also tracks when
     * the list nears its end, so the footer can be shown.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

        private final int HEADER = 0;
        private final int ITEM = 1;
        private int totalItemCount;
        private int lastVisibleItem;
        private int visibleThreshold = 1;
        /**
         * Set once onLoadMore fires and cleared only by setLoaded from queryData's callbacks, so
         * the listener fires once per request.
         */
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;


        public CustomAdapter() {
            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();


            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // visibleThreshold is 1. For example, with 20 episodes there are 21 items;
                    // when the last visible position is 20, 21 <= 20 + 1 and onLoadMore fires.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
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
        public int getItemViewType (int position){
            // Only position 0 is the header; every other position is an episode row.
            return position == 0 ? HEADER : ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == HEADER) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_movie_details_header, parent, false);
                viewHolder = new HeaderViewHolders(layoutView);
            } else {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
                viewHolder = new ItemViewHolders(layoutView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder,int position){

            if (holder instanceof ItemViewHolders) {
                try {
                    // Row 0 is the header, so row n shows episodeList[n - 1].
                    RSS.Channel.Item item = episodeList.get(position - 1);
                    ((ItemViewHolders) holder).episodeTextView.setText(item.title);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (moviePoster != null && moviePoster.length() > 0) {
                        Picasso.with(activity).load(moviePoster).placeholder(R.drawable.ic_default_cover).into(((HeaderViewHolders) holder).coverImageView);
                    }

                    // The name is split on " - " with no limit: "X - Y" gives title X and subtitle
                    // Y, "X - Y - Z" shows only X and Y, and a name without the separator hides
                    // the subtitle row.
                    String[] nameArray = movieName.split(" - ", -1);
                    ((HeaderViewHolders) holder).titleTextView.setText(nameArray[0]);
                    ((HeaderViewHolders) holder).titleTextView.setTypeface(((HeaderViewHolders) holder).titleTextView.getTypeface(), Typeface.BOLD);
                    if (nameArray.length > 1) {
                        ((HeaderViewHolders) holder).subtitleTextView.setText(nameArray[1]);
                        ((HeaderViewHolders) holder).subtitleTextView.setTypeface(((HeaderViewHolders) holder).subtitleTextView.getTypeface(), Typeface.BOLD);
                    } else {
                        ((HeaderViewHolders) holder).subtitleTextView.setVisibility(View.GONE);
                    }

                    ((HeaderViewHolders) holder).castTextView.setVisibility(movieInfoHash.containsKey(InfoType.CAST) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.CAST)) {
                        ((HeaderViewHolders) holder).castTextView.setText(String.format(getString(R.string.cast), movieInfoHash.get(InfoType.CAST)));
                    }
                    ((HeaderViewHolders) holder).yearTextView.setVisibility(movieInfoHash.containsKey(InfoType.RELEASE_DATE) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.RELEASE_DATE)) {
                        ((HeaderViewHolders) holder).yearTextView.setText(String.format(getString(R.string.year), movieInfoHash.get(InfoType.RELEASE_DATE)));
                    }
                    ((HeaderViewHolders) holder).totalEpisodeTextView.setVisibility(movieInfoHash.containsKey(InfoType.TIMES) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.TIMES)) {
                        ((HeaderViewHolders) holder).totalEpisodeTextView.setText(String.format(getString(R.string.total_episode), movieInfoHash.get(InfoType.TIMES)));
                    }

                    ((HeaderViewHolders) holder).episodeTextView.setVisibility(isFinishedLoadMore ? View.VISIBLE : View.GONE);
                    ((HeaderViewHolders) holder).episodeTextView.setText(String.format(getString(R.string.episode), String.valueOf(episodeList.size())));

                    ((HeaderViewHolders) holder).descriptionTextView.setVisibility(movieInfoHash.containsKey(InfoType.DESCRIPTION) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.DESCRIPTION)) {

                        ((HeaderViewHolders) holder).descriptionTextView.setText((String) movieInfoHash.get(InfoType.DESCRIPTION));
                    }

                    ((HeaderViewHolders) holder).lastPlayEpisodeTextView.setVisibility(movieInfoHash.containsKey(InfoType.LAST_PLAY_EPISODE) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.LAST_PLAY_EPISODE)) {
                        ((HeaderViewHolders) holder).lastPlayEpisodeTextView.setText(getString(R.string.last_seen_episode) + " " + movieInfoHash.get(InfoType.LAST_PLAY_EPISODE));
                    }

                    ((HeaderViewHolders) holder).lastPlayTextView.setVisibility(movieInfoHash.containsKey(InfoType.LAST_PLAY) ? View.VISIBLE : View.GONE);
                    if (movieInfoHash.containsKey(InfoType.LAST_PLAY)) {

                        // Only the part before the first space is parsed as yyyy-MM-dd; the full
                        // stored string also goes to CalendarUtil.
                        String[] lastModified = movieInfoHash.get(InfoType.LAST_PLAY).toString().split(" ");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = dateFormat.parse(lastModified[0]);
                        String resultDateTime = CalendarUtil.getDayByDate(activity, date.getTime(), (String) movieInfoHash.get(InfoType.LAST_PLAY));
                        // An empty result from CalendarUtil falls back to showing the raw date
                        // part.
                        if (resultDateTime.length() > 0) {
                            ((HeaderViewHolders) holder).lastPlayTextView.setText(getString(R.string.last_seen) + " " + resultDateTime);
                        } else {
                            ((HeaderViewHolders) holder).lastPlayTextView.setText(getString(R.string.last_seen) + " " + lastModified[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        @Override
        public int getItemCount () {
            // The +1 is the header, which is shown even when there are no episodes.
            return episodeList.size() + 1;
        }

        @Override
        public void onClick(View view) {

        }




        /**
         * Holds the header row's views, filled by ButterKnife when the holder is created.
         */
        public class HeaderViewHolders extends RecyclerView.ViewHolder {

            @BindView(R.id.cover) ImageView coverImageView;
            @BindView(R.id.title) TextView titleTextView;
            @BindView(R.id.subtitle) TextView subtitleTextView;
            @BindView(R.id.year) TextView yearTextView;
            @BindView(R.id.cast) TextView castTextView;
            @BindView(R.id.episode) TextView episodeTextView;
            @BindView(R.id.total_episode) TextView totalEpisodeTextView;
            @BindView(R.id.description) TextView descriptionTextView;
            @BindView(R.id.last_play_episode) TextView lastPlayEpisodeTextView;
            @BindView(R.id.last_play) TextView lastPlayTextView;

            public HeaderViewHolders(View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);

            }
        }

        /**
         * Holds one episode row and handles its taps.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.episode) TextView episodeTextView;
            public  View itemView;


            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ButterKnife.bind(this,itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // A position above 0 skips the header and the NO_POSITION value (-1) that a
                    // row has while it is not bound.
                    if(getAdapterPosition() > 0) {
                        RSS.Channel.Item item = episodeList.get(getAdapterPosition() - 1);
                        String movieUrl = item.enclosure.url;
                        String movieType = item.enclosure.type;
                        // Set before branching, so the player and any nested loadUrl dialog get
                        // this episode's title.
                        moviePlayEpisode = item.title;
                        if(movieType.equalsIgnoreCase("application/rss+xml")) {
                            // An item of type "application/rss+xml" is itself a feed, so it goes
                            // to the chooser; every other type opens WebViewActivity.
                            loadUrl(movieUrl);
                        } else {
                            Intent playIntent = new Intent(activity, WebViewActivity.class);
                            playIntent.putExtra("movieName",movieName);
                            playIntent.putExtra("movieId",movieId);
                            playIntent.putExtra("moviePoster",moviePoster);
                            playIntent.putExtra("movieEpisode", moviePlayEpisode);
                            playIntent.putExtra("URL", movieUrl);
                            startActivity(playIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
