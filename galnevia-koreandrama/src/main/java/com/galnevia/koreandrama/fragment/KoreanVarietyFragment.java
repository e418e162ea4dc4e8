/*
 * Shows a three-column grid of items for one channel, fetched page by page through MovieApi, and
 * opens a details screen for a tapped item. onViewCreated resets the paging state, sets the
 * locale-based logo, wires pull-to-refresh and scroll-driven loading, and starts the first query.
 * queryData lets only one request run at a time through isQuerying. Its observer replaces the list
 * or appends to it, strips trailing navigation entries and decides whether more pages exist. The
 * adapter's scroll listener asks for more only while its loading flag is clear, and the observer
 * clears that flag through setLoaded when a request ends.
 */
package com.galnevia.koreandrama.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.activity.MainActivity;
import com.galnevia.koreandrama.activity.MovieDetailsActivity;
import com.galnevia.koreandrama.api.MovieApi;
import com.galnevia.koreandrama.bean.RSS;
import com.galnevia.koreandrama.interfaces.OnLoadMoreListener;
import com.galnevia.koreandrama.storage.SharedPreferencesStorage;
import com.galnevia.koreandrama.util.DisplayManager;
import com.galnevia.koreandrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class KoreanVarietyFragment extends Fragment implements CustomButtonView.OnClickListener {

    private String categoryChannel;
    /**
     * Items shown by the adapter, which reads this field on every call, so replacing the reference
     * takes effect after notifyDataSetChanged.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CustomAdapter adapter;
    private int totalPage;
    /**
     * Page of the request in flight, or of the last one loaded; it starts at 1.
     */
    private int currentPage;
    /**
     * True from the start of a request until onCompleted or onError, so overlapping refresh,
     * load-more or retry calls are dropped.
     */
    private boolean isQuerying;
    /**
     * Set once a response shows no further page; it stops load-more until a refresh resets it.
     */
    private boolean isFinishedLoadMore;
    private MainActivity activity;
    /**
     * Holds the request in flight so onDestroyView can cancel it.
     */
    private CompositeSubscription compositeSubscription;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    /**
     * NEW restarts at page 1 and replaces the list; MORE asks for the next page and appends it.
     */
    public enum QueryType {NEW, MORE}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_korean_variety, container, false);

        // Assigns the @BindView fields from the inflated view; onViewCreated uses them, so this
        // must come first.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The adapter constructor and queryData both read this field, so it is set before either
        // runs.
        activity = (MainActivity)getActivity();

        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;

        // The first entry of the channel array is the only channel queried here; queryData does
        // nothing while this is null.
        categoryChannel = (getResources().getStringArray(R.array.category_channel_array))[0];

        //change action bar title
        ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
        // A stored LOCALE of 1 selects the _zh logo, and any other value selects the _en logo.
        if(SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
            logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_korean_variety_zh));
        }
        else {
            logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_korean_variety_en));
        }

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh makes paging possible again even after a last page was reached.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter constructor reads recyclerView's layout manager to attach its scroll
        // listener, so the GridLayoutManager must be set on the line above first.
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After the last page, scrolling to the end sends no request.
                if(isFinishedLoadMore == false) {
                    queryData(QueryType.MORE);
                }
            }
        });
        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        queryData(QueryType.NEW);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Puts this page's logo back when the page becomes visible; getActivity can be null before
        // the fragment is attached, hence the check.
        if(isVisibleToUser) {
            Activity activity = getActivity();
            if(activity != null) {
                //change action bar title
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
                if(SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_korean_variety_zh));
                }
                else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_korean_variety_en));
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops pending requests so their callbacks no longer update views after they are
        // destroyed; a view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The load is triggered when the last fully visible position is within this many items of
         * the end.
         */
        private final int visibleThreshold;
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;
        private int expectedWidth;
        private int expectedHeight;
        private int totalItemCount;

        public CustomAdapter() {
            // A cell target is half the screen width, and its height is 1.5 times that. For
            // example, a 1080 px wide screen gives 540 by 810.
            expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
            expectedHeight = expectedWidth + (expectedWidth / 2);
            visibleThreshold = 1;

            if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // For example, with 20 items and position 19 fully visible, 20 <= 19 + 1
                        // holds and a load is asked for. An empty list also qualifies, since no
                        // visible item gives -1 and 0 <= 0.
                        totalItemCount = gridLayoutManager.getItemCount();

                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // The flag is set even without a listener, and it stays set until
                            // setLoaded, so further scrolling sends no duplicate request.
                            loading = true;
                        }
                    }
                });
            }
        }

        /**
         * Called when a request completes or fails, to allow the next scroll-triggered load.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                    category_grid_card_view_row, parent, false);
            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            boolean isItemHolder = holder instanceof ItemViewHolders;

            try {
                // Positions come from getItemCount, which is the list size, so the guard only
                // skips binding an empty list.
                if (isItemHolder && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);

                    String moviePoster = item.description;
                    if(moviePoster.length() > 0 && moviePoster.contains("src='")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src='") + 5, moviePoster.lastIndexOf("'"));
                        moviePoster = moviePoster.replace("&w=150&h=84", "&w=300&h=450");
                    }
                    else if(moviePoster.length() > 0 && moviePoster.contains("src=")) {
                        // For the double-quoted form, the URL runs from after src=" to the last
                        // double quote. A description with neither form gives an empty URL.
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src=\"") + 5, moviePoster.lastIndexOf("\""));
                    }
                    else {
                        moviePoster = "";
                    }

                    String movieName = item.title;

                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(movieName.trim() + "\r\n\r\n");

                    // With no poster URL, no image is loaded and a recycled cell shows the
                    // default cover, not its old poster.
                    if(moviePoster.length() > 0) {
                        Picasso.with(activity)
                                .load(moviePoster)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((ItemViewHolders) holder).childImageView);
                    }
                    else {
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                        ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            }
            catch (Exception e){
                // Any parsing or binding error is printed, and the cell keeps whatever it showed
                // before.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return categoryMovieList.size();
        }

        /**
         * Its two views are assigned by the generated ViewBinding class when ButterKnife.bind runs
         * in the constructor.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.child_title)
            TextView childTitleTextView;

            @BindView(R.id.child_image)
            ImageView childImageView;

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
                    // The position can be -1 while a layout is pending; get then throws, the
                    // exception is caught below, and the tap does nothing.
                    RSS.Channel.Item item = categoryMovieList.get(this.getAdapterPosition());
                    String moviePoster = item.description;
                    // This is the same poster extraction as in onBindViewHolder, so the details
                    // screen gets the URL the grid shows.
                    if(moviePoster.length() > 0 && moviePoster.contains("src='")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src='") + 5, moviePoster.lastIndexOf("'"));
                        moviePoster = moviePoster.replace("&w=150&h=84", "&w=300&h=450");
                    }
                    else if(moviePoster.length() > 0 && moviePoster.contains("src=")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src=\"") + 5, moviePoster.lastIndexOf("\""));
                    }
                    else {
                        moviePoster = "";
                    }
                    String movieName = item.title;
                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    if(movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    }
                    else if(movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", movieName);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", moviePoster);
                    intent.putExtra("movieUrl", movieUrl);
                    startActivity(intent);

                    // Called right after startActivity so the fade applies to this transition.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void queryData(final QueryType queryType) {
        // Looked up on every call because it belongs to the activity's layout, not this
        // fragment's.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        if(categoryChannel == null || isQuerying){
            return;
        }

        isQuerying = true;

        // MORE moves the page forward before the request, and onError moves it back if the request
        // fails.
        if(queryType == QueryType.NEW) {
            currentPage = 1;
        }
        else {
            currentPage += 1;
        }

        // The pull-to-refresh spinner is shown only when the full-area loading view is not, so the
        // two indicators never show together.
        if(loadingView.getVisibility() != View.VISIBLE){
            swipeRefreshLayout.setRefreshing(true);
        }

        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // below can touch views directly.
        Subscription subscription = MovieApi.getInstance(activity).getMovieByChannel(
                categoryChannel,
                currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onCompleted() {
                        retryView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing unsubscribes and drops the finished request, so the set holds
                        // at most the one in flight.
                        compositeSubscription.clear();
                        adapter.setLoaded();
                        // The guard is released last, after every view and flag update, so a new
                        // query starts from a settled state.
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page is asked for again by the next scroll.
                        adapter.setLoaded();
                        if(queryType == QueryType.MORE) {
                            currentPage -= 1;
                        }

                        if(loadingView.getVisibility() == View.VISIBLE) {
                            queryData(queryType);

                            // After a failed full-area load, the retry button replaces the loading
                            // view.
                            retryView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        compositeSubscription.clear();
                        isQuerying = false;
                    }

                    @Override
                    public void onNext(final RSS rss) {
                        RSS.Channel channel = rss.channel;

                        if(queryType == QueryType.NEW) {
                            // The cast needs the parsed itemList to be an ArrayList at runtime;
                            // the list is then used as is, not copied.
                            categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                        }
                        else {
                            // The appended page sits at the tail, so the removals below trim only
                            // entries from this response.
                            categoryMovieList.addAll(channel.itemList);
                        }

                        if(channel.itemList.size() > 0){
                            // trailing "next"/"back" navigation entries are not movies
                            int removeCount = 1;
                            RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                            // A trailing "back" counts with a "next" only when at least two
                            // entries exist, which keeps the index at size - 2 valid.
                            if(lastItem.description.contains("icon-back.png") && channel.itemList.size() > 1){
                                lastItem = channel.itemList.get(channel.itemList.size() - 2);
                                if(lastItem.description.contains("icon-next.png")){
                                    removeCount = 2;
                                }
                            }

                            // Checks the entry before any trailing "back". For example, 20 entries
                            // ending "next", "back" give removeCount 2, so entry 19 ("next") is
                            // checked.
                            lastItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            // A "&page=" link means more pages follow; the removeCount trailing
                            // entries are dropped.
                            if(lastItem.enclosure.url.contains("&page=")){
                                // For example, a page of 20 entries ending with "next" and "back"
                                // keeps 18 items and leaves paging open.
                                isFinishedLoadMore = false;
                                for(int i=0 ; i<removeCount ; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            }
                            else if(lastItem.description.contains("icon-next.png")){
                                isFinishedLoadMore = false;
                                for(int i=0 ; i<removeCount ; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            }
                            else if(lastItem.description.contains("icon-back.png")){
                                // A lone trailing "back" marks the last page; only that one entry
                                // is dropped.
                                isFinishedLoadMore = true;
                                categoryMovieList.remove(categoryMovieList.size() - 1);
                            }
                            else{
                                // With no navigation entry at the end, every entry is kept and
                                // paging stops.
                                isFinishedLoadMore = true;
                            }
                        }
                        else{
                            // An empty page also ends paging.
                            isFinishedLoadMore = true;
                        }

                        // This runs after the list reference may have been replaced; it is enough
                        // because the adapter reads the field on every call.
                        adapter.notifyDataSetChanged();
                    }
                });

        // Kept so onDestroyView can cancel the request; the callbacks clear it on completion.
        compositeSubscription.add(subscription);
    }

    @Override
    public void onClick(View v) {
        // Retry shows the full-area loading view and reloads from page 1.
        if(v == retryBtn){
            loadingView.setVisibility(View.VISIBLE);

            queryData(QueryType.NEW);
        }
    }
}
