/*
 * Shows one drama as a list whose first row is a header of facts and whose other rows are its
 * episodes, paged in from the episode feed. onCreate reads the caller's extras, wires the list and
 * starts two fetches: page 1 of the feed into episodeList and, when the poster name allows, a
 * detail page whose lines fill movieInfoHash; both feed the same adapter. Bookmarks and watch
 * history live in ObjectBox boxes matched by drama name. Tapping an episode either opens the
 * player screen or first loads a nested feed of sources, and every request joins one subscription
 * set that onDestroy cancels.
 */
package com.galnevia.koreandrama.activity;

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
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.api.MovieApi;
import com.galnevia.koreandrama.api.MovieDetailApi;
import com.galnevia.koreandrama.bean.MovieDetail;
import com.galnevia.koreandrama.bean.RSS;
import com.galnevia.koreandrama.entity.BookmarkEntity;
import com.galnevia.koreandrama.entity.BookmarkEntity_;
import com.galnevia.koreandrama.entity.HistoryEntity;
import com.galnevia.koreandrama.entity.HistoryEntity_;
import com.galnevia.koreandrama.interfaces.OnLoadMoreListener;
import com.galnevia.koreandrama.util.CalendarUtil;
import com.galnevia.koreandrama.util.NativeAdsManager;
import com.galnevia.koreandrama.view.CustomButtonView;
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
    /**
     * position is the caller's row index, -1 when not given; currentPage is the 1-based feed page
     * last asked for; bookmarkId is the id of a bookmark removed on this screen, -1 until one is.
     */
    private int position, currentPage, bookmarkId;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    @BindView(R.id.load_more_layout)
    View loadMoreLayout;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private CustomAdapter adapter;

    /**
     * Extras from the caller, any of which may stay null; moviePlayEpisode holds the title of the
     * episode last tapped and detailUrl the slug cut from the poster name.
     */
    private String movieId, movieName, moviePoster, movieUrl, moviePlayEpisode, detailUrl;

    private ProgressDialog progressDialog;

    /**
     * NEW restarts at page 1 and replaces the list; MORE asks for the next page and appends it.
     */
    public enum QueryType {
        NEW,
        MORE
    }

    /**
     * Keys of movieInfoHash; the header shows the line for a key only while that key is present.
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
     * isFinishedLoadMore is set once a page ends without a forward link, which stops paging;
     * isQuerying lets just one feed request run at a time; isUserInteracting turns true on the
     * first touch and stays so.
     */
    private boolean isFinishedLoadMore, isQuerying, isUserInteracting, isAsc;

    /**
     * Header facts keyed by InfoType, all read back as text. Being a Hashtable, it refuses a null
     * value with a NullPointerException.
     */
    private Hashtable movieInfoHash;

    /**
     * Episodes of every page fetched so far, with the paging links taken out; adapter row p shows
     * element p - 1 because row 0 is the header.
     */
    private ArrayList<RSS.Channel.Item> episodeList;

    /**
     * Every request started here is added so onDestroy can cancel them together and no callback
     * runs against a finished screen.
     */
    private CompositeSubscription mCompositeSubscription;

    private Box<BookmarkEntity> bookmarkEntityBox;

    private Box<HistoryEntity> historyEntityBox;

    private BoxStore boxStore;

    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;

    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;

    @BindView(R.id.adView)
    View adView;

    private AdLoader adLoader;

    /**
     * The activity itself, used as a Context inside listeners and the inner adapter classes.
     */
    private MovieDetailsActivity activity;

    @BindView(R.id.title)
    TextView titleTextView;

    @BindView(R.id.bookmark)
    ImageView bookmarkImageView;

    /**
     * Order matters here: views must be bound before anything reads them, the adapter's
     * constructor reads recyclerView, and the progress dialog must exist before loadDetails shows
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        ButterKnife.bind(this);
        activity = this;

        mCompositeSubscription = new CompositeSubscription();
        movieInfoHash = new Hashtable<>();
        position = -1;
        currentPage = 1;
        bookmarkId = -1;
        isQuerying = false;
        isFinishedLoadMore = false;
        isUserInteracting = false;
        isAsc = false;
        episodeList = new ArrayList<>();
        // Stays empty until an episode is tapped.
        moviePlayEpisode = new String();

        // App-install and content ads share one container; whichever kind arrives is shown and the
        // other kind's view is hidden. Each is drawn only when the loader reports no load still in
        // progress.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        try {
                            if(!adLoader.isLoading()) {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                NativeAdsManager.displayAppInstallAd(ad, nativeAppInstallAdView);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        if(!adLoader.isLoading()) {
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);
                            NativeAdsManager.displayContentAd(ad, nativeContentAdView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                }).build();

        // Both boxes come from the store held by the App object.
        boxStore = ((App)getApplication()).getBoxStore();
        bookmarkEntityBox = boxStore.boxFor(BookmarkEntity.class);
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Every extra is optional; a missing one leaves its field at the value set above or null,
        // and a null movieId is still passed to the feed request.
        if(getIntent().hasExtra("position")){
            position = getIntent().getIntExtra("position", -1);
        }
        if(getIntent().hasExtra("movieId")){
            movieId = getIntent().getStringExtra("movieId");
        }
        if(getIntent().hasExtra("movieName")){
            movieName = getIntent().getStringExtra("movieName");
            titleTextView.setText(movieName);

            // A bookmark is found by exact drama name, not by id, and the icon shows whether one
            // exists.
            BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
            if(bookmarkEntity != null){
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
            } else {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_default);
            }
        }
        if(getIntent().hasExtra("moviePoster")){
            moviePoster = getIntent().getStringExtra("moviePoster");
        }
        if(getIntent().hasExtra("movieUrl")){
            movieUrl = getIntent().getStringExtra("movieUrl");
        }

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
            }
        });
        // Pull-to-refresh is turned off; queryData still uses this layout's spinner to show a
        // request in flight, and the refresh callback only clears the end-of-feed flag.
        swipeRefreshLayout.setEnabled(false);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CustomAdapter();
        // This listener only shows the load-more panel, and only after the user has touched the
        // screen and while more pages remain; the fetch itself is started by the scroll listener
        // added next.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(!isFinishedLoadMore && isUserInteracting){
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                // Only downward scrolls can ask for more. Counts include the header row: with 3
                // rows on screen, the first at position 8 and 11 rows in all, 3 + 8 >= 11, so page
                // currentPage + 1 is requested.
                if(dy > 0){
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!isQuerying && !isFinishedLoadMore) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            queryData(QueryType.MORE);
                        }
                    }
                }
            }
        });

        // Modal, non-cancellable wait dialog shared by loadDetails and loadUrl; each closes it
        // when its request ends or fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // Page 1 of the episode feed; the full-screen loading view stays up until this request
        // ends.
        queryData(QueryType.NEW);

        // Only a poster whose file name holds a "-" names a detail page; without a poster or such
        // a name the detail page is not loaded.
        if(moviePoster != null && moviePoster.lastIndexOf("-") > moviePoster.lastIndexOf("/")){
            // The detail page slug is the poster file name up to its last "-"
            String posterName = moviePoster.substring(moviePoster.lastIndexOf("/") + 1).trim();
            // For a poster named some-show-12.jpg the name is some-show-12.jpg and the slug
            // becomes some-show.
            int lastIndex = posterName.lastIndexOf("-");
            detailUrl = posterName.substring(0, lastIndex).trim();
            // The slug is appended to the fixed site root to form the detail page address.
            loadDetails("http://hkfree.co/"+detailUrl);
        }
    }

    @OnClick(R.id.bookmark)
    void bookmarkOnClick(View view){
        if(view.getId() == R.id.bookmark){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateTime = sdf.format(new Date());
                BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
                if(bookmarkEntity != null){
                    bookmarkId = (int) bookmarkEntity.id;
                    bookmarkEntityBox.remove(bookmarkEntity.id);
                    bookmarkImageView.setImageResource(R.drawable.ic_bookmark_default);
                } else {
                    BookmarkEntity saveBookmarkEntity = new BookmarkEntity(0, movieName, moviePoster, movieUrl, currentDateTime);
                    bookmarkEntityBox.put(saveBookmarkEntity);
                    bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        isUserInteracting = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        setLastSeenHistory();
        if(!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy(){
        if(mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()){
            mCompositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Fetches the detail page on an I/O thread and handles it on the main thread, behind the wait
     * dialog. Both completion and error close the dialog; an error also shows its message.
     */
    private void loadDetails(String url){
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
                        for(int i = 0 ; i < infoList.size() ; i++){
                            String data = infoList.get(i);
                            // Lines are matched case-insensitively. The cut skips the label and
                            // one following character: for Genre(s): Drama the label is 9
                            // characters, so substring(10) gives Drama; for Cast: A, B it is 5, so
                            // substring(6) gives A, B.
                            if(data.toLowerCase().startsWith("genre(s):")){
                                movieInfoHash.put(InfoType.GENRE, data.substring(10).trim());
                            } else if(data.toLowerCase().startsWith("cast:")){
                                movieInfoHash.put(InfoType.CAST, data.substring(6).trim());
                            }
                        }
                        // An empty summary is not stored, so the description line stays hidden.
                        if(movieDetail.infoSummary.length() > 0) {
                            movieInfoHash.put(InfoType.DESCRIPTION, movieDetail.infoSummary);
                        }
                        // Only the header row is redrawn; the episode rows do not depend on these
                        // facts.
                        adapter.notifyItemChanged(0);
                    }
                });

        mCompositeSubscription.add(rxSubscription);
    }

    /**
     * Copies the episode and time of the first history entry with this drama name into the header
     * facts and redraws the header. With no entry nothing changes, so values from an earlier call
     * stay. Any exception, such as a null field refused by the Hashtable, is printed and ignored.
     */
    private void setLastSeenHistory(){
        try {
            HistoryEntity historyData = historyEntityBox.query().equal(HistoryEntity_.dramaName, movieName).build().findFirst();
            if(historyData != null){
                movieInfoHash.put(InfoType.LAST_PLAY_EPISODE, historyData.dramaEpisode);
                movieInfoHash.put(InfoType.LAST_PLAY, historyData.lastModified);
                adapter.notifyItemChanged(0);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts one feed request; a call made while another is running is dropped, not queued. The
     * page number moves before the request is sent: NEW sets it to 1, MORE adds one, and onError
     * takes that back.
     */
    private void queryData(final QueryType queryType){
        if(!isQuerying){
            isQuerying = true;
            if(queryType == QueryType.NEW){
                currentPage = 1;
            } else {
                currentPage++;
            }
            // The small spinner is shown only when the full-screen loading view is not already up.
            if(loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            Subscription rxSubscription = MovieApi.getInstance(this).getMovieById(movieId, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {
                        @Override
                        public void onCompleted() {
                            isQuerying = false;
                            // A success hides the retry and full-screen loading views.
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            // The load-more panel goes; the next end of the list may show it
                            // again.
                            loadMoreLayout.setVisibility(View.GONE);
                            // Lets the adapter's scroll listener signal load-more again.
                            adapter.setLoaded();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The load-more panel goes, and a failed page is asked for again by the
                            // next scroll.
                            loadMoreLayout.setVisibility(View.GONE);
                            adapter.setLoaded();
                            if(queryType == QueryType.MORE){
                                // With page 3 failing, currentPage returns to 2, so the next
                                // scroll asks for page 3 again.
                                currentPage--;
                            }
                            // Only while the first load is still on screen is the retry view shown.
                            // Every error stops the spinner. isQuerying is cleared last, so no
                            // request runs behind the retry view.
                            if(loadingView.getVisibility() == View.VISIBLE){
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
                            if(queryType == QueryType.NEW){
                                // NEW makes episodeList the very list object of this page, so the
                                // removals below shorten channel.itemList as well; the checks read
                                // it first.
                                episodeList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                episodeList.addAll(channel.itemList);
                            }

                            if(channel.itemList.size() > 0){
                                // Trailing "next"/"back" entries are paging links, not episodes
                                int removeCount = 1;
                                // If the last item's description has the back icon and the one
                                // before it has the next icon, both are links and removeCount
                                // becomes 2; otherwise only the last item is examined.
                                RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                                if(channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")){
                                    RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                    if(lastSecondItem.description.contains("icon-next.png")){
                                        removeCount = 2;
                                    }
                                }

                                // The first trailing link decides. With 10 items and removeCount 2
                                // it is the item at index 8; a url holding &page= or a next icon
                                // means more pages follow.
                                RSS.Channel.Item navigationItem = channel.itemList.get(channel.itemList.size() - removeCount);
                                if(navigationItem.enclosure.url.contains("&page=")){
                                    isFinishedLoadMore = false;

                                    // All removeCount links are dropped from the end of
                                    // episodeList, which always ends with this page's items.
                                    for(int i = 0 ; i < removeCount ; i++){
                                        episodeList.remove(episodeList.size() - 1);
                                    }
                                } else if(navigationItem.description.contains("icon-next.png")){
                                    isFinishedLoadMore = false;

                                    for(int i = 0 ; i < removeCount ; i++){
                                        episodeList.remove(episodeList.size() - 1);
                                    }
                                } else if(navigationItem.description.contains("icon-back.png")){
                                    // A lone back link marks the last page: paging stops and just
                                    // that link is dropped.
                                    isFinishedLoadMore = true;
                                    episodeList.remove(episodeList.size() - 1);
                                } else {
                                    // The last item is a real episode, so nothing is removed and
                                    // paging stops.
                                    isFinishedLoadMore = true;
                                }
                            } else {
                                // An empty page also ends paging.
                                isFinishedLoadMore = true;
                            }
                            // Redraws every row, the header too, whose episode count appears only
                            // once paging is finished.
                            adapter.notifyDataSetChanged();
                        }
                    });

            mCompositeSubscription.add(rxSubscription);
        }
    }

    /**
     * Only the toolbar's up arrow is handled, leaving the same way as Back; other items return
     * false so the system can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                killActivity();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    /**
     * A result is set only when the drama is not bookmarked at exit and the caller passed a row
     * position; it carries that position and bookmarkId, which is -1 unless a bookmark was removed
     * on this screen. Otherwise the caller gets the default cancelled result.
     */
    private void killActivity(){
        BookmarkEntity bookmarkEntity = bookmarkEntityBox.query().equal(BookmarkEntity_.dramaName, movieName).build().findFirst();
        if(bookmarkEntity == null && position > -1){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("position", position);
            resultIntent.putExtra("bookmarkId", bookmarkId);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        if(v == retryBtn){
            queryData(QueryType.NEW);
        }
    }

    /**
     * Row 0 is a header built from movieInfoHash and the activity fields; rows 1 to n show
     * episodeList.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private OnLoadMoreListener onLoadMoreListener;

        /**
         * loading blocks repeat load-more signals until setLoaded. With visibleThreshold 1 the
         * signal fires once the last row is on screen: 11 rows with the last visible at 10 gives
         * 11 <= 10 + 1.
         */
        private boolean loading;
        private int lastVisibleItem, totalItemCount;
        private final int HEADER = 0;
        private final int ITEM = 1;
        private int visibleThreshold = 1;

        /**
         * Episode row; a tap maps adapter position p to episodeList element p - 1.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.episode)
            TextView episodeTextView;

            public View itemView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The check skips the header and also the -1 that getAdapterPosition returns
                    // when the row has no position.
                    if(getAdapterPosition() > 0) {
                        RSS.Channel.Item item = episodeList.get(getAdapterPosition() - 1);
                        String movieUrl = item.enclosure.url;
                        String movieType = item.enclosure.type;
                        // Kept in the activity so the player intents built later by loadUrl carry
                        // the tapped episode's title.
                        moviePlayEpisode = item.title;
                        // An RSS enclosure is a nested feed of sources and goes through loadUrl;
                        // any other type is opened at once in the player screen.
                        if(movieType.equalsIgnoreCase("application/rss+xml")){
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
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Header row; its views are looked up by ButterKnife.bind in the constructor.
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

        /**
         * Runs inside onCreate after the views are bound, since it reads recyclerView.
         */
        public CustomAdapter(){
            if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
                final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
            }

            // This listener, separate from the one in onCreate, only raises the load-more signal,
            // and it casts to the linear layout manager set in onCreate.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if(!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)){
                        if(onLoadMoreListener != null){
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }

        public void setLoaded(){
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header; every other position is an episode.
            return position == 0 ? HEADER : ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if(viewType == HEADER){
                View layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_movie_details_header, parent, false);
                holder = new HeaderViewHolders(layoutView);
            } else {
                View layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_episode, parent, false);
                holder = new ItemViewHolders(layoutView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // An index past the list end is printed and the row keeps its old text.
            if(holder instanceof ItemViewHolders) {
                try {
                    RSS.Channel.Item item = episodeList.get(position - 1);

                    ((ItemViewHolders)holder).episodeTextView.setText(item.title);
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                try {
                    // Without a poster the cover keeps whatever the layout or a recycled holder
                    // already shows.
                    if(moviePoster != null && moviePoster.length() > 0) {
                        Picasso.with(activity).load(moviePoster)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((HeaderViewHolders)holder).coverImageView);
                    }

                    // A limit of -1 keeps trailing empty parts: Show - Sub gives Show and Sub, a
                    // name without the separator gives one part and hides the subtitle, and parts
                    // after the second are not shown. A null movieName throws here, and the catch
                    // leaves the rest of the header unbound.
                    String[] nameArray = movieName.split(" - ", -1);
                    ((HeaderViewHolders)holder).titleTextView.setText(nameArray[0]);
                    ((HeaderViewHolders)holder).titleTextView.setTypeface(((HeaderViewHolders)holder).titleTextView.getTypeface(), Typeface.BOLD);
                    if(nameArray.length > 1){
                        ((HeaderViewHolders)holder).subtitleTextView.setText(nameArray[1]);
                        ((HeaderViewHolders)holder).subtitleTextView.setTypeface(((HeaderViewHolders)holder).subtitleTextView.getTypeface(), Typeface.BOLD);
                    } else {
                        ((HeaderViewHolders)holder).subtitleTextView.setVisibility(View.GONE);
                    }

                    ((HeaderViewHolders)holder).castTextView.setVisibility(
                            movieInfoHash.containsKey(InfoType.CAST) ?
                                    View.VISIBLE : View.GONE);
                        // Each fact line is shown only when its key is present and is filled
                        // through a format string from resources.
                        if (movieInfoHash.containsKey(InfoType.CAST)) {
                            ((HeaderViewHolders) holder).castTextView.setText(
                                    String.format(getString(R.string.cast), movieInfoHash.get(InfoType.CAST))
                            );
                        }

                    ((HeaderViewHolders)holder).yearTextView.setVisibility(
                            movieInfoHash.containsKey(InfoType.RELEASE_DATE) ?
                                    View.VISIBLE : View.GONE);
                        if (movieInfoHash.containsKey(InfoType.RELEASE_DATE)) {
                            ((HeaderViewHolders) holder).yearTextView.setText(
                                    String.format(getString(R.string.year), movieInfoHash.get(InfoType.RELEASE_DATE))
                            );
                        }

                    ((HeaderViewHolders)holder).totalEpisodeTextView.setVisibility(
                            movieInfoHash.containsKey(InfoType.TIMES) ?
                                    View.VISIBLE : View.GONE);
                        if (movieInfoHash.containsKey(InfoType.TIMES)) {
                            ((HeaderViewHolders) holder).totalEpisodeTextView.setText(
                                    String.format(getString(R.string.total_episode), movieInfoHash.get(InfoType.TIMES))
                            );
                        }

                    ((HeaderViewHolders)holder).episodeTextView.setVisibility(isFinishedLoadMore ?
                            View.VISIBLE : View.GONE);
                        ((HeaderViewHolders)holder).episodeTextView.setText(String.format(getString(R.string.episode),
                                String.valueOf(episodeList.size())));

                    ((HeaderViewHolders)holder).descriptionTextView.setVisibility(
                            movieInfoHash.containsKey(InfoType.DESCRIPTION) ?
                                    View.VISIBLE : View.GONE);
                        if (movieInfoHash.containsKey(InfoType.DESCRIPTION)) {
                            ((HeaderViewHolders) holder).descriptionTextView.setText(
                                    (String) movieInfoHash.get(InfoType.DESCRIPTION)
                            );
                        }

                    ((HeaderViewHolders)holder).lastPlayEpisodeTextView.setVisibility(
                            movieInfoHash.containsKey(InfoType.LAST_PLAY_EPISODE) ?
                                    View.VISIBLE : View.GONE);
                        // The last-seen episode is shown as the label, a space and the stored
                        // value.
                        if (movieInfoHash.containsKey(InfoType.LAST_PLAY_EPISODE)) {
                            ((HeaderViewHolders) holder).lastPlayEpisodeTextView.setText(
                                    getString(R.string.last_seen_episode) +  " " + String.valueOf(movieInfoHash.get(InfoType.LAST_PLAY_EPISODE))
                            );
                        }

                    ((HeaderViewHolders)holder).lastPlayTextView.setVisibility(
                            movieInfoHash.containsKey(InfoType.LAST_PLAY) ?
                                    View.VISIBLE : View.GONE);
                        if (movieInfoHash.containsKey(InfoType.LAST_PLAY)) {
                            // Only the part before the first space is parsed as yyyy-MM-dd; a
                            // value in another format throws a ParseException, which the catch
                            // prints.
                            String[] lastModified = movieInfoHash.get(InfoType.LAST_PLAY).toString().split(" ");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = dateFormat.parse(lastModified[0]);
                            // CalendarUtil gets the date's epoch milliseconds and the full stored
                            // value; when it returns an empty string the raw date part is shown
                            // instead.
                            String resultDateTime = CalendarUtil.getDayByDate(activity, date.getTime(), (String) movieInfoHash.get(InfoType.LAST_PLAY));
                            if(resultDateTime.length() > 0){
                                ((HeaderViewHolders)holder).lastPlayTextView.setText(
                                        getString(R.string.last_seen) + " " + resultDateTime
                                );
                            } else {
                                ((HeaderViewHolders)holder).lastPlayTextView.setText(
                                        getString(R.string.last_seen) + " " + lastModified[0]
                                );
                            }
                        }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // One more than the episodes, so the header shows even with no episodes.
            return episodeList.size() + 1;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Fetches a nested feed of sources for the tapped episode behind the wait dialog. The first
     * item of type web/html, in list order, is opened in the player at once and no dialog appears;
     * otherwise every item's title is offered in a dialog, and a pick opens the player or, for
     * another RSS feed, calls loadUrl again.
     */
    private void loadUrl(final String url){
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

                        ArrayList<String> itemTitleArrayList = new ArrayList<String>();

                        // A direct web link is played at once; otherwise let the user pick a source
                        for(int i = 0 ; i < channel.itemList.size() ; i++){
                            RSS.Channel.Item item = channel.itemList.get(i);

                            itemTitleArrayList.add(item.title);

                            String movieUrl = item.enclosure.url;
                            if(item.enclosure.type.equalsIgnoreCase("web/html")){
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

                        // Titles were added in the feed's order, so the index picked matches
                        // channel.itemList.
                        String[] items = itemTitleArrayList.toArray(new String[itemTitleArrayList.size()]);

                        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RSS.Channel.Item item = channel.itemList.get(which);

                                String movieUrl = item.enclosure.url;
                                if(item.enclosure.type.equalsIgnoreCase("application/rss+xml")){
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
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                });

        mCompositeSubscription.add(rxSubscription);
    }
}
