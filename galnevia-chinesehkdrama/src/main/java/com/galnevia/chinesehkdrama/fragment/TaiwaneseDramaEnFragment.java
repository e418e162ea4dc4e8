/*
 * Shows one drama category as a three-column grid that pages in results from a channel feed.
 * onViewCreated sets up state and views, then starts the first request through queryData.
 * queryData fetches a page through MovieApi on an IO thread and delivers it on the main thread,
 * where onNext replaces or extends categoryMovieList and strips trailing navigation entries to
 * decide whether more pages exist. Swipe refresh, the retry button and the adapter's scroll
 * listener all lead to queryData, and isQuerying keeps it to one request at a time. Tapping a cell
 * opens MovieDetailsActivity with the item's title, id, poster and URL.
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

/**
 * Holds data for Taiwanese Drama (EN) category.
 */

public class TaiwaneseDramaEnFragment extends Fragment implements CustomButtonView.OnClickListener{
   /**
    * NEW reloads from page 1 and replaces the list; MORE fetches the following page and appends
    * it.
    */
   public enum QueryType {
        NEW,
        MORE
    }
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    /**
     * Backing list for the adapter; after a NEW page it is the very list object the feed returned.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CustomAdapter adapter;
    /**
     * Set true in onNext when a page carries no marker for a following page; while true, the
     * scroll trigger starts no MORE request.
     */
    private boolean isFinishedLoadMore;
    /**
     * True from the start of a request until onCompleted or onError, so overlapping triggers are
     * dropped.
     */
    private boolean isQuerying;
    /**
     * Page number sent to the API; starts at 1.
     */
    private int currentPage;
    private int totalPage;
    private CompositeSubscription compositeSubscription;
    private String categoryChannel;
    private MainActivity activity;

    public TaiwaneseDramaEnFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_taiwanese_drama_en, container, false);
        // Fills the @BindView fields; onViewCreated and queryData rely on them being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize variables
        activity = (MainActivity) getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;

        // Retrieve category channel from string array
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[4];

        // Initialize views
        retryBtn.setOnClickListener(this);

        // Setup Swipe Refresh Layout colour
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Setup listener of swipe refresh layout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This method performs the actual data-refresh operation.
                // The method calls setRefreshing(false) when it's finished.
                isFinishedLoadMore = false;
                // Clearing the flag first lets a pulled refresh reopen paging even after the last
                // page was reached.
                queryData(QueryType.NEW);
            }
        });

        // Three columns. The layout manager must be set before the adapter is built, since the
        // adapter's constructor reads it to attach its scroll listener.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Construction also reads activity for the cell size, so activity must already be set
        // above.
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the last page has been seen, scrolling to the end starts nothing; the
                // adapter's loading flag then stays set until the next request ends.
                if(!isFinishedLoadMore)
                    queryData(QueryType.MORE);
            }
        });

        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Initial load of page 1.
        queryData(QueryType.NEW);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            // The hint can arrive while the fragment is not attached, when getActivity returns
            // null.
            if(activity != null){
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);

                int locale = SharedPreferencesStorage.getIntValue(activity, "LOCALE");
                // A stored LOCALE of 1 selects the "_zh" logo drawable; any other value, including
                // an unset one, selects the "_en" drawable.
                if (locale == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_tw_drama_zh));
                } else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_tw_drama_en));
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
        // Cancels any pending request so no callback touches views after destruction. A view
        // created again starts its own request in onViewCreated.
        if(compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Starts a request for the next page (MORE) or for page 1 (NEW). While a request is in flight,
     * further calls are ignored. currentPage changes only when a request actually starts, and a
     * failed MORE steps it back.
     */
    private void queryData(final QueryType queryType) {
        // Looked up on each call; both callbacks hide it when the request ends.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);
        // Subscriptions are kept in compositeSubscription so onDestroyView can cancel a pending
        // request.
        if(categoryChannel != null && !isQuerying) {
            isQuerying = true;

            // currentPage changes only after the isQuerying check passed, so a dropped call leaves
            // the page number unchanged.
            if (queryType == QueryType.NEW) {
                currentPage = 1;
            } else {
                currentPage++;
            }

            // Show the refresh indicator unless the loading view is visible
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // The feed is fetched on an IO thread and the observer runs on the main thread, so its
            // callbacks can touch views directly.
            Subscription rxSubscription = MovieApi.getInstance(activity).getMovieByChannel(categoryChannel, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {
                        @Override
                        public void onCompleted() {
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);

                            // clear rather than unsubscribe keeps the composite usable for the
                            // next request's add.
                            compositeSubscription.clear();
                            // A completed request re-enables scroll-triggered loading; so does a
                            // failed one, in onError.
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

                            // If the full-screen loading view was showing (for example after the
                            // retry button), the failure swaps it for the retry view; otherwise
                            // only the spinner stops.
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
                        public void onNext(RSS result) {
                            RSS.Channel channel = result.channel;

                            if (queryType == QueryType.NEW) {
                                // The list is now the feed's own object, so the removals below
                                // also shrink channel.itemList; every size check on itemList
                                // therefore runs before any removal.
                                categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                categoryMovieList.addAll(channel.itemList);
                            }

                            // An empty page means there is nothing more to load.
                            if (channel.itemList.size() > 0) {
                                RSS.Channel.Item item;
                                int removeCount = 1;
                                // The feed may end with navigation items rather than dramas. If
                                // the last item shows "icon-back.png" and the one before it shows
                                // "icon-next.png", removeCount becomes 2, so both trailing items are
                                // treated as navigation. Example: in 22 items ending "next, back",
                                // removeCount = 2 and items 21 and 22 are removed.
                                item = channel.itemList.get(channel.itemList.size() - removeCount);
                                if (channel.itemList.size() > 1 && item.description.contains("icon-back.png")) {
                                    // Get the second-to-last item
                                    item = channel.itemList.get(channel.itemList.size() - (removeCount + 1));
                                    if (item.description.contains("icon-next.png")) {
                                        removeCount++;
                                    }
                                }

                                // Classifies the navigation item found above. The "&page=" and
                                // "icon-next.png" branches remove removeCount items; the "icon-back.png"
                                // branch removes exactly one.
                                item = channel.itemList.get(channel.itemList.size() - removeCount);
                                // A page link in the URL of that item marks a following page:
                                // paging stays open and the removeCount navigation items are
                                // dropped.
                                if (item.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if (item.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    // Remove as many trailing items as removeCount
                                    for (int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }

                                } else if (item.description.contains("icon-back.png")) {
                                    // A back marker with no next marker ends paging; only the back
                                    // item is dropped.
                                    isFinishedLoadMore = true;
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else
                                    isFinishedLoadMore = true;
                            } else {
                                isFinishedLoadMore = true;
                            }

                            // Redraws the whole grid, since NEW may have replaced the list and
                            // MORE appended to it.
                            adapter.notifyDataSetChanged();
                        }
                    });

            compositeSubscription.add(rxSubscription);
        }
    }

    @Override
    public void onClick(View v) {
        // Showing the loading view before the request keeps the swipe spinner hidden, and lets
        // onError bring the retry view back if this attempt also fails.
        if(v == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 1;
        private int totalItemCount;
        /**
         * Set when the scroll trigger fires and cleared only through setLoaded, so repeated scroll
         * events during a request fire once.
         */
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;

        /**
         * Half the screen width, with the height one and a half times that; a 1080 px wide screen
         * gives 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);

        public CustomAdapter() {
            if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        // Example: with 21 items, a fully visible last index of 20 gives 21 <= 21
                        // and fires; a last index of 19 gives 21 <= 20 and does not.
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
         * Called from both request callbacks, so the next scroll to the end can fire again.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_grid_card_view_row, viewGroup, false);

            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            try {
                // The size check skips binding while the list is empty.
                if(viewHolder instanceof ItemViewHolders && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);

                    String moviePoster = item.description;
                    // A poster URL is cut from the item's HTML description between the opening src
                    // quote and the last quote in the string. Example: "<img
                    // src='p.jpg?id=7&w=150&h=84'/>" yields "p.jpg?id=7&w=150&h=84", and the
                    // replace then asks for "&w=300&h=450" instead.
                    if(moviePoster.length() > 0 && moviePoster.contains("src='")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src='") + 5,
                                moviePoster.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    } else if(moviePoster.length() > 0 && moviePoster.contains("src=")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src=\"") + 5,
                                moviePoster.lastIndexOf("\""));
                    }else {
                        // An empty result makes the cell show the default cover below.
                        moviePoster = "";
                    }

                    // The title is trimmed and drawn on a fixed three lines, so every cell in a
                    // row has the same text height.
                    String movieName = item.title;
                    ((ItemViewHolders) viewHolder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) viewHolder).childTitleTextView.setText(movieName.trim() + "\r\n\r\n");

                    if(moviePoster.length() > 0) {
                        // The placeholder shows until the download finishes or if it fails.
                        Picasso
                                .with(activity)
                                .load(moviePoster)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((ItemViewHolders) viewHolder).childImageView);
                    } else {
                        // A recycled view must not keep the poster of the item it showed before.
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) viewHolder).childImageView);
                        ((ItemViewHolders) viewHolder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            } catch (Exception e) {
                // Any exception from a malformed item is printed and binding stops there, so the
                // cell may keep content it showed before.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return  categoryMovieList.size();
        }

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
                    // getAdapterPosition is -1 while the holder is not attached to a position; get
                    // then throws and the catch below ignores the click.
                    RSS.Channel.Item item = categoryMovieList.get(this.getAdapterPosition());

                    // Same poster extraction as in onBindViewHolder, so the details screen
                    // receives the URL the grid shows.
                    String moviePoster = item.description;
                    if (moviePoster.length() > 0 && moviePoster.contains("src='")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src='") + 5,
                                moviePoster.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    } else if (moviePoster.length() > 0 && moviePoster.contains("src=")) {
                        moviePoster = moviePoster.substring(moviePoster.indexOf("src=\"") + 5,
                                moviePoster.lastIndexOf("\""));
                    }else {
                        moviePoster = "";
                    }

                    String movieName = item.title;
                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // The id is the text after "?film=" or "/info/" (both six characters long).
                    // Example: a URL ending "?film=123" gives "123"; if neither marker appears,
                    // the id stays empty.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                    movieDetailsIntent.putExtra("movieName", movieName);
                    movieDetailsIntent.putExtra("movieId", movieId);
                    movieDetailsIntent.putExtra("moviePoster", moviePoster);
                    movieDetailsIntent.putExtra("movieUrl", movieUrl);
                    startActivity(movieDetailsIntent);
                    // Swaps the default activity transition for a cross-fade.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
