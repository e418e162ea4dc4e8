/*
 * Shows one drama channel as a three-column grid that fills page by page, with pull-to-refresh,
 * loading of further pages on scroll, and a retry view after a failure. onViewCreated resets the
 * paging state and starts the first load. queryData runs one request at a time: it fetches a page
 * off the main thread, then replaces or extends the shared item list, drops the feed's trailing
 * navigation entries and decides whether more pages remain. The adapter reads that list, asks for
 * more when the last item is fully visible, and waits for setLoaded before asking again. Tapping a
 * cell opens the details screen.
 */
package com.belvedex.chinesehkdrama.fragment;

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
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.activity.MainActivity;
import com.belvedex.chinesehkdrama.activity.MovieDetailsActivity;
import com.belvedex.chinesehkdrama.api.MovieApi;
import com.belvedex.chinesehkdrama.bean.RSS;
import com.belvedex.chinesehkdrama.interfaces.OnLoadMoreListener;
import com.belvedex.chinesehkdrama.storage.SharedPreferencesStorage;
import com.belvedex.chinesehkdrama.util.DisplayManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TaiwaneseDramaCanFragment extends Fragment implements CustomButtonView.OnClickListener {
    private CompositeSubscription compositeSubscription;

    private MainActivity activity;
    private CustomAdapter adapter;
    private String categoryChannel;
    /**
     * Items the adapter shows. A fresh load replaces this list, a load-more extends it, and after
     * each response its navigation entries are cut off.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.empty_view) View emptyView;
    @BindView(R.id.loading_view) View loadingView;
    @BindView(R.id.retry_view) View retryView;
    @BindView(R.id.retry_btn) CustomButtonView retryBtn;

    @BindView(R.id.swiper) SwipeRefreshLayout swipeRefreshLayout;

    private int totalPage;
    /**
     * Page last requested, starting at 1; a failed load-more steps it back.
     */
    private int currentPage;
    /**
     * True once a response shows no further page, which stops scroll-triggered loads until a
     * pull-to-refresh clears it.
     */
    private boolean isFinishedLoadMore;
    /**
     * True while a request is in flight; queryData ignores calls while it is set, and both
     * onCompleted and onError reset it.
     */
    private boolean isQuerying;

    public TaiwaneseDramaCanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_taiwanese_drama_can, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before the adapter is built, because the adapter's size fields read the
        // screen width through it.
        activity = (MainActivity) getActivity();

        // init variables
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;
        // The channel shown here is the sixth entry of the channel array; queryData does nothing
        // while this is null.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[5];

        retryBtn.setOnClickListener(this);

        // swiper
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // allow loading more pages again
                isFinishedLoadMore = false;

                queryData(QueryType.NEW);
            }
        });

        // The layout manager has to be in place before CustomAdapter is built, because its
        // constructor only adds the scroll listener when it finds a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        adapter = new CustomAdapter();

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the last page is reached, scrolling to the end requests nothing more.
                if (!isFinishedLoadMore) {
                    queryData(QueryType.MORE);
                }
            }
        });

        // Leaves room above the grid for the MaterialViewPager header.
        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // default load
        queryData(QueryType.NEW);
    }

    /**
     * When this page becomes visible, it swaps the activity's logo: a stored LOCALE of 1 picks the
     * _zh drawable and any other value picks the _en one. getActivity is null before the fragment
     * is attached, so the swap is skipped then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Activity activity = getActivity();

            if (activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);

                int locale = SharedPreferencesStorage.getIntValue(activity, "LOCALE");
                if (locale == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_tw_drama_zh));
                }
                else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_tw_drama_en));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels any request still running so its callbacks no longer reach this fragment's
        // views; a view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Starts one page request for categoryChannel. NEW resets to page 1 and later replaces the
     * list, while MORE moves to the next page and appends, so with currentPage 2 a MORE asks for
     * page 3. The call is dropped when the channel is null or a request is already running.
     */
    private void queryData(final QueryType queryType) {
        View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        if (categoryChannel != null) {
            if (!isQuerying) {
                isQuerying = true;

                if (queryType == QueryType.NEW) {
                    currentPage = 1;
                }
                else {
                    currentPage++;
                }

                // show the refresh indicator unless the full loading view is shown
                if (loadingView.getVisibility() != View.VISIBLE) {
                    swipeRefreshLayout.setRefreshing(true);
                }

                // Fetches on an io thread and delivers on the main thread, so the callbacks below
                // may touch views and the list the adapter reads.
                Subscription subscription = MovieApi.getInstance(activity)
                        .getMovieByChannel(categoryChannel, currentPage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) // run at ui thread
                        .subscribe(new Observer<RSS>() {
                            @Override
                            public void onNext(RSS data) {
                                RSS.Channel channel = data.channel;

                                // A fresh load takes the response list itself as the shown list; a
                                // load-more appends to what is already there.
                                if (queryType == QueryType.NEW) {
                                    categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                                }
                                else {
                                    categoryMovieList.addAll(channel.itemList);
                                }

                                // check 'Load More' is existed and then remove
                                if (channel.itemList.size() > 0) {
                                    // The feed can end with navigation entries: either a lone back
                                    // entry, or a next entry followed by a back entry. For a page
                                    // ending next, back, removeCount becomes 2 and item below
                                    // points at the next entry; for a page ending with only a back
                                    // entry it stays 1.
                                    int removeCount = 1;
                                    RSS.Channel.Item item = channel.itemList.get(channel.itemList.size() - 1);

                                    if (channel.itemList.size() > 1 && item.description.contains("icon-back.png")) {
                                        RSS.Channel.Item secondLastItem = channel.itemList.get(channel.itemList.size() - 2);

                                        if (secondLastItem.description.contains("icon-next.png")) {
                                            removeCount = 2;
                                        }
                                    }

                                    // Example: with 20 items where index 18 is next and 19 is
                                    // back, this reads index 18. Its next marker keeps loading
                                    // enabled and removes the last two entries of the shown list,
                                    // which on load-more are the tail of the appended page.
                                    item = channel.itemList.get(channel.itemList.size() - removeCount);

                                    // A paging link in the URL means more pages exist, so the
                                    // removeCount navigation entries are dropped.
                                    if (item.enclosure.url.contains("&page=")) {
                                        isFinishedLoadMore = false;

                                        for (int i = 0; i < removeCount; i++) {
                                            categoryMovieList.remove(categoryMovieList.size() - 1);
                                        }
                                    }
                                    else if (item.description.contains("icon-next.png")) {
                                        isFinishedLoadMore = false;

                                        for (int i = 0; i < removeCount; i++) {
                                            categoryMovieList.remove(categoryMovieList.size() - 1);
                                        }
                                    }
                                    else if (item.description.contains("icon-back.png")) {
                                        // A lone back entry marks the last page, and only that one
                                        // entry is dropped.
                                        isFinishedLoadMore = true;
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                    else {
                                        // A page with no navigation entry is also treated as the
                                        // last page, and nothing is removed.
                                        isFinishedLoadMore = true;
                                    }
                                }
                                else {
                                    // An empty page ends paging.
                                    isFinishedLoadMore = true;
                                }

                                // notify adapter
                                adapter.notifyDataSetChanged();
                            }

                            // Runs after onNext. It hides every loading and retry view, stops the
                            // swipe indicator, and clears the finished subscription while keeping
                            // the composite usable for the next request. It then re-opens both the
                            // scroll trigger and queryData.
                            @Override
                            public void onCompleted() {
                                retryView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);
                                mainLoadingView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);

                                compositeSubscription.clear();
                                adapter.setLoaded();
                                isQuerying = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Re-enables the scroll trigger, and a failed load-more gives its
                                // page number back so the next scroll asks for it again.
                                adapter.setLoaded();
                                if (queryType == QueryType.MORE) {
                                    currentPage--;
                                }

                                if (loadingView.getVisibility() == View.VISIBLE) {
                                    queryData(queryType);

                                    // The retry view replaces the full loading view so the user
                                    // can start again with the retry button.
                                    retryView.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                }

                                mainLoadingView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);

                                // Same reset as onCompleted, so a later refresh, scroll or retry
                                // can start a new request.
                                compositeSubscription.clear();
                                isQuerying = false;
                            }
                        });

                // Kept so onDestroyView can cancel the request.
                compositeSubscription.add(subscription);
            }
        }
    }

    /**
     * Retry shows the full loading view, which also keeps the swipe indicator off in queryData,
     * and reloads from page 1.
     */
    @Override
    public void onClick(View v) {
        if (v == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    /**
     * NEW restarts at page 1 and replaces the list; MORE asks for the following page and appends
     * it.
     */
    public enum QueryType {
        NEW,
        MORE
    }

    /**
     * Grid adapter over the fragment's categoryMovieList. Its loading flag blocks further
     * load-more calls from scrolling until the fragment calls setLoaded after its request ends.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        private int totalItemCount;
        private int visibleThreshold;
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + expectedWidth / 2;

        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View itemView;

            @BindView(R.id.child_title) TextView childTitleTextView;
            @BindView(R.id.child_image) ImageView childImageView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;

                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Builds the details-screen extras from the tapped item. Any exception, such as
                // one from a position that is no longer bound, is printed and the tap does
                // nothing.
                try {
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());

                    String movieCoverUrl = item.description;
                    // The cover URL is cut from the description's src attribute. For a description
                    // like <img src='IMG&w=150&h=84'/>, the text between src=' and the last single
                    // quote is IMG&w=150&h=84, whose size part is then changed to &w=300&h=450.
                    if (movieCoverUrl.length() > 0 && movieCoverUrl.contains("src='")) {
                        movieCoverUrl = movieCoverUrl.substring(movieCoverUrl.indexOf("src='") + 5, movieCoverUrl.lastIndexOf("'"));

                        if (movieCoverUrl.contains("&w=150&h=84")) {
                            movieCoverUrl = movieCoverUrl.replace("&w=150&h=84", "&w=300&h=450");
                        }
                    }
                    else if (movieCoverUrl.length() > 0 && movieCoverUrl.contains("src=")) {
                        // In the double-quoted form it takes the text after src=" up to the last
                        // double quote, without the size change.
                        movieCoverUrl = movieCoverUrl.substring(movieCoverUrl.indexOf("src=\"") + 5, movieCoverUrl.lastIndexOf("\""));
                    }
                    else {
                        // A description with no src at all leaves the cover empty.
                        movieCoverUrl = "";
                    }

                    String movieName = item.title;

                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // The id is everything after ?film= or, failing that, after /info/; both
                    // markers are six characters long, hence the +6. A URL ending ?film=123 gives
                    // 123, and one with neither marker gives an empty id.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    }
                    else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", movieName);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", movieCoverUrl);
                    intent.putExtra("movieUrl", movieUrl);

                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public CustomAdapter() {
            // With a threshold of 1, load-more fires once the last completely visible position
            // reaches the last item.
            visibleThreshold = 1;

            // request more items when scrolled near the end of the list
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Example: with 30 items, a last fully visible position of 29 gives 30 <=
                        // 30 and fires, while 28 gives 30 <= 29 and does not. loading is set even
                        // when no listener is attached, and only setLoaded clears it.
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }

                            loading = true;
                        }
                    }
                });
            }
        }

        /**
         * Called by the fragment when a request completes or fails, which re-enables the scroll
         * trigger.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);
            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolders) {
                try {
                    // Uses the same cover extraction as the click handler; binding is skipped
                    // while the list is empty.
                    if (categoryMovieList.size() > 0) {
                        RSS.Channel.Item item = categoryMovieList.get(position);

                        String movieCoverUrl = item.description;
                        if (movieCoverUrl.length() > 0 && movieCoverUrl.contains("src='")) {
                            movieCoverUrl = movieCoverUrl.substring(movieCoverUrl.indexOf("src='") + 5, movieCoverUrl.lastIndexOf("'"));

                            if (movieCoverUrl.contains("&w=150&h=84")) {
                                movieCoverUrl = movieCoverUrl.replace("&w=150&h=84", "&w=300&h=450");
                            }
                        }
                        else if (movieCoverUrl.length() > 0 && movieCoverUrl.contains("src=")) {
                            movieCoverUrl = movieCoverUrl.substring(movieCoverUrl.indexOf("src=\"") + 5, movieCoverUrl.lastIndexOf("\""));
                        }
                        else {
                            movieCoverUrl = "";
                        }

                        String movieName = item.title;

                        ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                        ((ItemViewHolders) holder).childTitleTextView.setText(movieName.trim() + "\r\n\r\n");

                        // With no cover URL, a recycled cell shows the default cover, not the
                        // poster of the item it showed before.
                        if (movieCoverUrl.length() > 0) {
                            // The placeholder shows the default cover until the poster arrives.
                            Picasso
                                    .with(activity)
                                    .load(movieCoverUrl)
                                    .placeholder(R.drawable.ic_default_cover)
                                    .into(((ItemViewHolders) holder).childImageView);
                        }
                        else {
                            Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                            ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list at call time, so a list replaced by a fresh load is picked
            // up after notifyDataSetChanged.
            return categoryMovieList.size();
        }
    }
}
