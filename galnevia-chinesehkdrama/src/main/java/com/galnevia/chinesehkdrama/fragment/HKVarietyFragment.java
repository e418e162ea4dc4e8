/*
 * Shows a three-column grid of feed items for one channel, fetched page by page through MovieApi
 * on an io thread and handled on the main thread. Pull-to-refresh and the retry button reload page
 * 1, and scrolling near the end asks for the next page through the adapter's scroll listener. The
 * fragment and adapter share categoryMovieList, currentPage, isQuerying and isFinishedLoadMore.
 * isQuerying holds off a new request while one is running, and setLoaded re-arms the adapter's
 * scroll trigger once a request ends. Tapping a cell opens MovieDetailsActivity with the title,
 * id, poster and URL taken from that item.
 */
package com.galnevia.chinesehkdrama.fragment;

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
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.activity.MainActivity;
import com.galnevia.chinesehkdrama.activity.MovieDetailsActivity;
import com.galnevia.chinesehkdrama.api.MovieApi;
import com.galnevia.chinesehkdrama.bean.RSS;
import com.galnevia.chinesehkdrama.interfaces.OnLoadMoreListener;
import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;
import com.galnevia.chinesehkdrama.util.DisplayManager;
import com.galnevia.chinesehkdrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HKVarietyFragment extends Fragment implements CustomButtonView.OnClickListener {

    /**
     * NEW restarts from page 1 and replaces the list, while MORE fetches the next page and appends
     * it.
     */
    public enum QueryType {NEW, MORE}

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Channel sent to MovieApi; queryData does nothing while it is null.
     */
    private String categoryChannel;
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CustomAdapter adapter;

    /**
     * Holds the running request so onDestroyView can cancel it.
     */
    private CompositeSubscription compositeSubscription;

    /**
     * Page last requested; it starts at 1 and is moved back by one when a MORE request fails.
     */
    private int currentPage;
    private int totalPage;

    /**
     * True from the start of a request until onCompleted or onError, so overlapping calls to
     * queryData return at once.
     */
    private boolean isQuerying;
    /**
     * Set in onNext from the trailing pagination entries of the last page; while true, scrolling
     * to the end asks for nothing.
     */
    private boolean isFinishedLoadMore;

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hk_variety, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before the adapter is built, because the adapter's size fields read the screen width
        // through this activity.
        activity = (MainActivity) getActivity();

        isFinishedLoadMore = false;
        isQuerying = false;

        compositeSubscription = new CompositeSubscription();

        categoryMovieList = new ArrayList<>();

        currentPage = 1;
        totalPage = 0;
        // The first entry of category_channel_array is the only channel this fragment loads.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[0];

        ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
        // A LOCALE value of 1 picks the _zh logo and any other value the _en logo; the logo view
        // belongs to the activity, not to this fragment.
        if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
            logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_zh));
        }
        else {
            logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_en));
        }

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the end-of-list flag so paging can resume after page 1 is
                // reloaded.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // The layout manager must be set before new CustomAdapter(), because its constructor only
        // attaches the scroll listener when it finds a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the last page is known, the call is skipped, but the adapter still marks
                // itself loading, so the trigger stays off until a later request calls setLoaded.
                if (!isFinishedLoadMore) {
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
        if (isVisibleToUser) {
            Activity activity = getActivity();

            if (activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
                if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_zh));
                }
                else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_en));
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

        // Stops pending callbacks from touching views after they are gone; a view created again
        // starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Starts one page request and updates the list, flags and progress views from its callbacks.
     */
    private void queryData(final QueryType queryType) {
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        if (categoryChannel == null)
            return;

        // Drops calls that come in while a request is running, such as a scroll trigger during a
        // refresh.
        if (isQuerying)
            return;

        isQuerying = true;

        if (queryType == QueryType.NEW) {
            currentPage = 1;
        }
        else {
            currentPage++;
        }

        // The swipe spinner is shown only when the full loading view (shown by retry) is not
        // already on screen.
        if (loadingView.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Network work runs on the io scheduler and the callbacks run on the main thread, so they
        // can touch views directly.
        Subscription rxSubscription = MovieApi.getInstance(activity)
                .getMovieByChannel(categoryChannel, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onCompleted() {
                        retryView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        mainLoadingView.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);

                        // clear unsubscribes the finished request but leaves the composite usable
                        // for later ones, unlike unsubscribe.
                        compositeSubscription.clear();

                        adapter.setLoaded();
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-arms the scroll trigger, and a failed MORE asks for the same page
                        // again next time.
                        adapter.setLoaded();
                        if (queryType == QueryType.MORE) {
                            currentPage--;
                        }

                        // A failure while the full loading view is on screen swaps it for the
                        // retry view.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            queryData(queryType);
                            retryView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }

                        mainLoadingView.setVisibility(View.GONE);

                        swipeRefreshLayout.setRefreshing(false);

                        compositeSubscription.clear();

                        isQuerying = false;
                    }

                    @Override
                    public void onNext(RSS rss) {
                        RSS.Channel channel = rss.channel;

                        // NEW takes the fetched list as the whole list, while MORE appends, so the
                        // entries trimmed below are always the tail of this page.
                        if (queryType == QueryType.NEW) {
                            categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                        }
                        else {
                            categoryMovieList.addAll(channel.itemList);
                        }

                        // Trailing feed entries may be pagination links (next/back icons) rather than titles;
                        // strip them and decide whether more pages remain.
                        if (channel.itemList.size() > 0) {
                            // One trailing entry is removed by default; two are removed when the
                            // page ends with a next icon followed by a back icon.
                            int removeCount = 1;

                            RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                            if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                if (lastSecondItem.description.contains("icon-next.png")) {
                                    removeCount = 2;
                                }
                            }

                            // Example with 20 entries ending in next then back: removeCount is 2
                            // and the boundary is entry 18, the next icon, so both entries are
                            // removed and paging continues.
                            RSS.Channel.Item boundaryItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            if (boundaryItem.enclosure.url.contains("&page=")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            }
                            else if (boundaryItem.description.contains("icon-next.png")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            }
                            else if (boundaryItem.description.contains("icon-back.png")) {
                                // A lone trailing back icon marks the last page, and only that
                                // entry is removed.
                                isFinishedLoadMore = true;
                                categoryMovieList.remove(categoryMovieList.size() - 1);
                            }
                            else {
                                // A page with no pagination entry at its end counts as the last,
                                // and nothing is removed.
                                isFinishedLoadMore = true;
                            }
                        }
                        else {
                            isFinishedLoadMore = true;
                        }

                        // Redraws the whole grid, since a page may replace the list or both add
                        // and remove entries.
                        adapter.notifyDataSetChanged();
                    }
                });

        compositeSubscription.add(rxSubscription);
    }

    @Override
    public void onClick(View view) {
        // Retry shows the full loading view first, so the swipe spinner stays hidden and a second
        // failure brings back the retry view.
        if (view == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    /**
     * Binds categoryMovieList to grid cells and detects when the user has scrolled to the end.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One grid cell; a tap opens the details screen for the item at the cell's current adapter
         * position.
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
            public void onClick(View view) {
                try {
                    // Any failure while parsing or launching is printed and swallowed, so a bad
                    // item only makes the tap do nothing.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());
                    String posterUrl = item.description;
                    // The poster URL is cut from the HTML description: with src='a.jpg&w=150&h=84'
                    // the result is a.jpg&w=300&h=450, the larger size. With a double-quoted src,
                    // the text between the quotes is used unchanged.
                    if (posterUrl.length() > 0 && posterUrl.contains("src='")) {
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src='") + 5, posterUrl.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    }
                    else if (posterUrl.length() > 0 && posterUrl.contains("src=")) {
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src=\"") + 5, posterUrl.lastIndexOf("\""));
                    }
                    else {
                        posterUrl = "";
                    }

                    String movieName = item.title;

                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // The id is everything after "?film=" or "/info/", both six characters long,
                    // so a URL ending in ?film=abc gives abc; any other URL gives an empty id.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    }
                    else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                    movieDetailsIntent.putExtra("movieName", movieName);
                    movieDetailsIntent.putExtra("movieId", movieId);
                    movieDetailsIntent.putExtra("moviePoster", posterUrl);
                    movieDetailsIntent.putExtra("movieUrl", movieUrl);
                    startActivity(movieDetailsIntent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Half the screen width, with a height of one and a half times that; a 1080-pixel screen
         * gives 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * True from the moment the end is reached until setLoaded, so one scroll gesture fires at
         * most one onLoadMore.
         */
        private boolean loading;
        /**
         * Number of cells from the end at which loading starts; with 1, the end is reached when
         * the last cell is fully visible.
         */
        private int visibleThreshold = 1;
        private int totalItemCount;

        public CustomAdapter() {
            // Without a GridLayoutManager no scroll listener is attached, and onLoadMore is never
            // called.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = gridLayoutManager.getItemCount();
                        // Example: 30 items with position 29 fully visible gives 30 <= 29 + 1, so
                        // the next page is requested.
                        int lastItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();

                        if (!loading && (totalItemCount <= (lastItem + visibleThreshold))) {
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
         * Called from both query callbacks to re-arm the scroll trigger after a request ends.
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
            // The title and poster are taken from the item just as in the cell's click handler,
            // and any exception is printed and skipped.
            boolean isItemHolder = holder instanceof ItemViewHolders;

            try {
                if (isItemHolder && categoryMovieList.size() > 0) {

                    RSS.Channel.Item item = categoryMovieList.get(position);

                    String posterUrl = item.description;

                    if (posterUrl.length() > 0 && posterUrl.contains("src='")) {
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src='") + 5, posterUrl.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    }
                    else if (posterUrl.length() > 0 && posterUrl.contains("src=")) {
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src=\"") + 5, posterUrl.lastIndexOf("\""));
                    }
                    else {
                        posterUrl = "";
                    }

                    // The title gets two trailing line breaks and the view is fixed at three
                    // lines, so every cell's title area has the same height.
                    String movieName = item.title;

                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(movieName.trim() + "\r\n" + "\r\n");

                    // No image request is made when no URL could be extracted; a recycled view
                    // then shows the default cover, not the poster of the item it showed before.
                    if (posterUrl.length() > 0) {
                        Picasso.with(activity).load(posterUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).childImageView);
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

        @Override
        public int getItemCount() {
            // Counts every entry left after the pagination entries were trimmed in onNext.
            return categoryMovieList.size();
        }
    }

}
