/*
 * Shows one feed channel's dramas as a three-column grid, loading pages of RSS items through
 * MovieApi on an io thread and handling the results on the main thread. onViewCreated resets the
 * paging state and wires pull-to-refresh, the retry button and the adapter's scroll trigger, then
 * requests page 1. Every request goes through queryData: NEW reloads page 1 and replaces the list,
 * MORE asks for the next page and appends to it. The isQuerying flag lets only one request run at
 * a time. onNext trims trailing navigation entries and decides whether more pages exist,
 * onCompleted or onError hide the loading views and re-arm the adapter, and tapping a card opens
 * MovieDetailsActivity with values parsed from the item.
 */
package com.galnevia.chinesehkdrama.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class TaiwaneseDramaCanFragment extends Fragment implements
        CustomButtonView.OnClickListener {

    /**
     * NEW restarts at page 1 and replaces the list; MORE asks for currentPage + 1 and appends to
     * it.
     */
    public enum QueryType {NEW, MORE}

    /**
     * Set by casting getActivity() in onViewCreated, so the host must be a MainActivity; queryData
     * also looks up main_loading_view in it.
     */
    private MainActivity activity;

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
     * Page last requested: NEW sets it to 1, MORE adds one, and a failed MORE takes that one away
     * again.
     */
    private int currentPage;
    private int totalPage;
    private String categoryChannel;
    /**
     * Backing list for the adapter. After a NEW response it is the response's own item list, not a
     * copy, so removals made here also shrink channel.itemList.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;

    /**
     * True once a response shows no further page; the load-more listener then does nothing until a
     * pull-to-refresh clears the flag.
     */
    private boolean isFinishedLoadMore;

    /**
     * Holds the running request so onDestroyView can cancel it; it is cleared after each request
     * ends.
     */
    private CompositeSubscription compositeSubscription;

    private CustomAdapter adapter;

    /**
     * Set when a request starts and reset in onCompleted or onError; while it is true, queryData
     * drops every call, so a refresh made during a scroll load is ignored rather than queued.
     */
    private boolean isQuerying;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taiwanese_drama_can, container, false);
        // Fills the @BindView fields, which the code uses from onViewCreated on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity) getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;

        compositeSubscription = new CompositeSubscription();

        categoryMovieList = new ArrayList<>();

        currentPage = 1;
        totalPage = 0;

        // Set category channel
        String[] channelArr = getResources().getStringArray(R.array.category_channel_array);
        // The sixth entry of category_channel_array is the channel passed to every request from
        // this fragment.
        categoryChannel = channelArr[5];

        // Initial View
        retryBtn.setOnClickListener(this);

        // Swipe Refresh Layout
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the end flag lets scrolling load further pages again once page 1 has
                // been reloaded.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // Recycler View
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // The layout manager has to be set before the adapter is built, because the CustomAdapter
        // constructor attaches its scroll trigger only when it finds a GridLayoutManager on
        // recyclerView.
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After the last page has been seen this does nothing, and the adapter's loading
                // flag then stays set until some other request ends and calls setLoaded.
                if(!isFinishedLoadMore) {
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
        // Swaps the logo in the host activity each time this page becomes visible: a stored LOCALE
        // value of 1 picks the _zh drawable and any other value the _en one. The null check skips
        // the swap when the hint arrives while no activity is attached.
        if(isVisibleToUser) {
            Activity activity = getActivity();
            if(activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
                if(SharedPreferencesStorage.getIntValue(activity,"LOCALE") == 1) {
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
        // Unsubscribing stops pending callbacks from touching views after they are gone; a view
        // created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    private void queryData(final QueryType queryType) {
        // Looked up on each call so that onCompleted and onError can hide this activity-level
        // loading view.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);
        // Nothing happens when no channel is set or when a request is already running.
        if (categoryChannel != null && !isQuerying) {
            isQuerying = true;
            if (queryType == QueryType.NEW) {
                currentPage = 1;
            } else {
                currentPage = currentPage + 1;
            }
            // While the full-screen loadingView is showing, which happens after the retry button,
            // the swipe spinner is not shown on top of it.
            if(loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // The network work runs on Schedulers.io() and every Observer callback runs on the
            // main thread, so the callbacks can touch views and the fragment's fields directly.
            Subscription rxSubscription =
                    MovieApi
                            .getInstance(activity)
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
                                    // clear() unsubscribes and removes the finished request but,
                                    // unlike unsubscribe(), leaves the composite able to take the
                                    // next request.
                                    compositeSubscription.clear();
                                    // Re-arms the scroll trigger; it stays disarmed until a
                                    // request ends.
                                    adapter.setLoaded();

                                    isQuerying = false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Re-arms the scroll trigger, and a failed MORE asks for the
                                    // same page again next time.
                                    adapter.setLoaded();
                                    if (queryType == QueryType.MORE) {
                                        currentPage = currentPage - 1;
                                    }
                                    // The retry path shows loadingView; if that request fails, the
                                    // loading view is swapped for the retry view so the user can
                                    // try again.
                                    if(loadingView.getVisibility() == View.VISIBLE) {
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
                                    // Example: a MORE page of 20 items appended to 18 kept from
                                    // page 1 gives 38 entries before trimming.
                                    if (queryType == QueryType.NEW) {
                                        categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                                    } else {
                                        categoryMovieList.addAll(channel.itemList);
                                    }

                                    // An empty page means there are no more pages, and nothing is
                                    // removed.
                                    if (channel.itemList.size() > 0) {
                                        // removeCount is the number of trailing navigation entries
                                        // to drop: 1 by default, 2 when the page ends with a
                                        // "next" entry followed by a "back" entry. Example: a
                                        // 20-item page ending next, back gives removeCount 2, and
                                        // boundaryItem is the entry at index 18.
                                        int removeCount = 1;

                                        // The feed may end with "next" and "back" navigation entries
                                        RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                                        if(lastItem.description.contains("icon-back.png") && channel.itemList.size() > 1) {
                                            RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                            if(lastSecondItem.description.contains("icon-next.png")) {
                                                removeCount = 2;
                                            }
                                        }

                                        // The boundary is the last item, or the "next" entry when
                                        // removeCount is 2; the branches below test it in order.
                                        RSS.Channel.Item boundaryItem = channel.itemList.get(channel.itemList.size() - removeCount);
                                        // An entry linking to another page marks more pages; the
                                        // removeCount navigation entries are dropped.
                                        if (boundaryItem.enclosure.url.contains("&page=")) {
                                            isFinishedLoadMore = false;
                                            for (int i = 0; i < removeCount; i++) {
                                                categoryMovieList.remove(categoryMovieList.size() - 1);
                                            }
                                        }
                                        else if(boundaryItem.description.contains("icon-next.png")) {
                                            isFinishedLoadMore = false;
                                            for (int i = 0; i < removeCount; i++) {
                                                categoryMovieList.remove(categoryMovieList.size() - 1);
                                            }
                                        }
                                        else if(boundaryItem.description.contains("icon-back.png")) {
                                            isFinishedLoadMore = true;
                                            categoryMovieList.remove(categoryMovieList.size() - 1);
                                        }
                                        else {
                                            isFinishedLoadMore = true;
                                        }
                                    } else {
                                        isFinishedLoadMore = true;
                                    }

                                    // The whole grid is redrawn after both a replacement and an
                                    // append.
                                    adapter.notifyDataSetChanged();
                                }
                            });
            compositeSubscription.add(rxSubscription);
        }
    }

    @Override
    public void onClick(View view) {
        // Showing the full-screen loadingView first keeps the swipe spinner hidden in queryData
        // and sends a failure to the retry view.
        if (view == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);

        private OnLoadMoreListener onLoadMoreListener;
        /**
         * True from the moment the scroll trigger fires until setLoaded is called; it stops
         * repeated triggers while the user keeps scrolling.
         */
        private boolean loading;
        private int visibleThreshold = 1;
        private int totalItemCount;

        public CustomAdapter() {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        // Fires when the last completely visible position is within
                        // visibleThreshold of the end. Example: with 30 items, a last visible
                        // position of 29 gives 30 <= 30 and fires, while 28 gives 30 <= 29 and
                        // waits.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so the trigger is disarmed
                            // until setLoaded either way.
                            loading = true;
                        }
                    }
                });
            }
        }

        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // There is only one view type, so every holder inflates category_grid_card_view_row.
            switch (viewType) {
                default: {
                    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);
                    holder = new ItemViewHolders(layoutView);
                    break;
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // Any exception thrown while binding is printed, and the holder keeps whatever it
                // showed before.
                if (holder instanceof ItemViewHolders && categoryMovieList.size() > 0) {
                    ItemViewHolders itemViewHolders = (ItemViewHolders) holder;
                    RSS.Channel.Item item = categoryMovieList.get(position);

                    String movieCover = item.description;
                    // The poster URL is cut from the description: the text between "src='" and the
                    // last single quote, so "<img src='a.jpg'>" gives "a.jpg", and a 150x84 size
                    // query is changed to 300x450. The double-quoted form takes the text between
                    // src=" and the last double quote with no size change.
                    if (movieCover.length() > 0 && movieCover.contains("src='")) {
                        movieCover = movieCover.substring(movieCover.indexOf("src='") + 5, movieCover.lastIndexOf("'"));
                        movieCover = movieCover.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (movieCover.length() > 0 && movieCover.contains("src=")) {
                        movieCover = movieCover.substring(movieCover.indexOf("src=\"") + 5, movieCover.lastIndexOf("\""));
                    } else {
                        movieCover = "";
                    }

                    String movieName = item.title;

                    // Every title is fixed at three lines of height; the text is the trimmed title
                    // followed by two CRLF pairs.
                    itemViewHolders.childTitleTextView.setLines(3);
                    itemViewHolders.childTitleTextView.setText(movieName.trim() + "\r\n" + "\r\n");

                    // An empty URL loads nothing, and the default cover is shown instead.
                    if (movieCover.length() > 0) {
                        Picasso.with(activity)
                                .load(movieCover)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(itemViewHolders.childImageView);
                    } else {
                        // A recycled view must not keep the poster of the item it showed before.
                        Picasso.with(activity).cancelRequest(itemViewHolders.childImageView);
                        itemViewHolders.childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts only the list entries; no footer or loading row is added.
            return categoryMovieList.size();
        }

        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * This field hides the superclass itemView and holds the same view.
             */
            public View itemView;

            @BindView(R.id.child_title)
            TextView childTitleTextView;

            @BindView(R.id.child_image)
            ImageView childImageView;

            public ItemViewHolders(View itemView) {
                super(itemView);

                this.itemView = itemView;

                // Fills childTitleTextView and childImageView through the generated binding class;
                // onBindViewHolder needs both.
                ButterKnife.bind(this, itemView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // getAdapterPosition can return -1 while the adapter is updating; get then
                    // throws, and the catch drops the click.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());
                    String movieCover = item.description;
                    // This is the same poster parsing as in onBindViewHolder, so the two have to
                    // be kept in step.
                    if (movieCover.length() > 0 && movieCover.contains("src='")) {
                        movieCover = movieCover.substring(movieCover.indexOf("src='") + 5, movieCover.lastIndexOf("'"));
                        movieCover = movieCover.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (movieCover.length() > 0 && movieCover.contains("src=")) {
                        movieCover = movieCover.substring(movieCover.indexOf("src=\"") + 5, movieCover.lastIndexOf("\""));
                    } else {
                        movieCover = "";
                    }
                    String movieName = item.title;
                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // movieId is everything after "?film=" or, failing that, after "/info/"; for
                    // example "...?film=123" gives "123", and it stays empty when neither marker
                    // appears.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    }
                    else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    // Passes four string extras to MovieDetailsActivity under these keys, then
                    // fades between the two screens.
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", movieName);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", movieCover);
                    intent.putExtra("movieUrl", movieUrl);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
