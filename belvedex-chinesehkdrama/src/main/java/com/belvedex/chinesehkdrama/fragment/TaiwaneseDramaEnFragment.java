/*
 * Shows one drama channel's movies in a three-column grid, loaded page by page from MovieApi over
 * RxJava, and opens a detail screen when a cell is tapped. onViewCreated sets up the state and
 * issues the first NEW query; pull-to-refresh and the retry button also issue NEW queries. The
 * adapter's scroll listener issues MORE queries until isFinishedLoadMore is set. queryData runs
 * one request at a time through isQuerying, and the adapter's loading flag blocks further scroll
 * triggers until onCompleted or onError calls setLoaded. Each response's trailing navigation
 * entries decide whether another page exists and are then removed from the shared
 * categoryMovieList that the adapter reads.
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

public class TaiwaneseDramaEnFragment extends Fragment implements CustomButtonView.OnClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.loading_view)
    View loadingView;
    private MainActivity activity;
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CustomAdapter adapter;
    /**
     * Page number of the last request, starting at 1; NEW resets it and MORE advances it by one.
     */
    private int currentPage;
    private int totalPage;
    // Rxjava
    private CompositeSubscription compositeSubscription;
    private String categoryChannel;
    /**
     * Once true, scroll-triggered loads stop until a pull-to-refresh sets it back to false.
     */
    private boolean isFinishedLoadMore;
    /**
     * True while a request is in flight; queryData returns at once while it is set.
     */
    private boolean isQuerying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taiwanese_drama_en, container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity)getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;

        // Rxjava
        compositeSubscription = new CompositeSubscription();

        // list variable
        categoryMovieList = new ArrayList<>();

        currentPage = 1;
        totalPage = 0;

        // get current movie category channel
        String[] channelArrays = getResources().getStringArray(R.array.category_channel_array);
        // Takes the fifth entry of the channel array; an array shorter than five throws here.
        categoryChannel = channelArrays[4];

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging so a refreshed first page can be followed by more pages.
                isFinishedLoadMore = false;

                queryData(QueryType.NEW);
            }
        });

        // The layout manager must be set before the adapter is built, because the CustomAdapter
        // constructor only attaches its scroll listener when it finds a GridLayoutManager here.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Stops requests for pages past the last one the server reported.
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
            final Activity activity = getActivity();
            if (activity != null) {
                ImageView logoImageView = (ImageView)activity.findViewById(R.id.logo_white);
                // A stored LOCALE value of 1 picks one logo drawable; any other value, including
                // none stored, picks the other.
                if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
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

        // clear disposable; a view created again starts its own request in onViewCreated
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    private void queryData(final QueryType queryType) {
        View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        // Drops overlapping requests, so a scroll, refresh or retry during a load is ignored
        // rather than queued.
        if (categoryChannel == null || isQuerying)
            return;

        isQuerying = true;

        // NEW always starts again from page 1. MORE asks for the next page, which onError steps
        // back if the request fails.
        if (queryType == QueryType.NEW) {
            currentPage = 1;
        } else {
            currentPage = currentPage + 1;
        }

        // display swipe refresh view
        if (loadingView.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Load the movies of the current channel page
        Subscription rxSubscription = MovieApi.getInstance(activity)
                .getMovieByChannel(categoryChannel, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onNext(RSS rss) {
                        RSS.Channel channel = rss.channel;

                        // NEW replaces the list with the response, and MORE appends to it. Either
                        // way the new page ends up at the tail, which the trimming below depends
                        // on.
                        if (queryType == QueryType.NEW) {
                            categoryMovieList = (ArrayList<RSS.Channel.Item>)channel.itemList;
                        } else {
                            categoryMovieList.addAll(channel.itemList);
                        }

                        if (channel.itemList.size() > 0) {
                            // removeCount is how many trailing navigation entries to strip: 1 by
                            // default, or 2 when the page ends with a next entry followed by a
                            // back entry.
                            int removeCount = 1;
                            RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            // Example: a 20-item page whose item 19 has icon-back and item 18 has
                            // icon-next gives removeCount 2, so pageRSSItem below is item 18.
                            if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                RSS.Channel.Item secondLastItem = channel.itemList.get(channel.itemList.size() - 2);
                                if (secondLastItem.description.contains("icon-next.png")) {
                                    removeCount++;
                                }
                            }

                            // if contian another page data
                            RSS.Channel.Item pageRSSItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            // A link carrying &page= means more pages follow. The trailing
                            // navigation entries, one or two, are dropped from the list.
                            if (pageRSSItem.enclosure.url.contains("&page=")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            } else {
                                // With no page link, an icon-next entry still counts as a sign
                                // that another page follows.
                                if (pageRSSItem.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    // Drops the next entry and, when counted, the back entry after
                                    // it. For example, a count of 2 removes the last two items.
                                    for (int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if (pageRSSItem.description.contains("icon-back.png")) {
                                    isFinishedLoadMore = true;
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else {
                                    // No navigation entry at all: the page is kept whole and
                                    // paging stops.
                                    isFinishedLoadMore = true;
                                }
                            }
                        } else {
                            // finished load more if equal zero
                            isFinishedLoadMore = true;
                        }

                        // update recycler loading
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                        // hiding swipe refresh view
                        retryView.setVisibility(View.GONE);
                        // Hides both full-screen loaders, so the first page replaces them with the
                        // grid.
                        loadingView.setVisibility(View.GONE);
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // clear disposable
                        compositeSubscription.clear();
                        // This re-arms the scroll trigger, as onError does too.
                        adapter.setLoaded();
                        // Cleared last, so a new query can start only after all the views have
                        // been reset.
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // re-arm the scroll trigger; a failed load-more asks for the same page
                        // next time
                        adapter.setLoaded();
                        // Undoes the page increment made in queryData, so the next MORE asks for
                        // the same page.
                        if (queryType == QueryType.MORE) {
                            currentPage = currentPage - 1;
                        }
                        // show retry view
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            queryData(queryType);
                            retryView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // clear disposable
                        compositeSubscription.clear();
                        isQuerying = false;
                    }
                });
        // Registering the subscription lets onDestroyView cancel a request still in flight.
        compositeSubscription.add(rxSubscription);
    }

    @Override
    public void onClick(View view) {
        if (view == retryBtn) {
            // Showing the full-screen loader first also stops queryData from starting the swipe
            // spinner.
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    public enum QueryType {
        NEW, MORE
    }

    /**
     * Reads categoryMovieList from the fragment, so it always shows the list the latest response
     * produced. Its scroll listener asks for more pages through onLoadMoreListener.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Target cell size is half the screen width, with a height 1.5 times that; a 1080px screen
         * gives 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity)/2;
        private int expectedHeight = expectedWidth + expectedWidth/2;
        private OnLoadMoreListener onLoadMoreListener;
        // The minimum amount of items to have below your current scroll position  before loading more.
        private int visibleThreshold = 1;
        private int totalItemCount;
        /**
         * True from a scroll trigger until setLoaded, so reaching the end fires onLoadMore only
         * once per load.
         */
        private boolean loading;

        public CustomAdapter() {
            // It only attaches to a GridLayoutManager; with any other layout manager no scroll
            // listener is added and more pages never load.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();

                        // Fires when the last fully visible position is within visibleThreshold of
                        // the end. With 30 items, position 29 gives 30 <= 30 and triggers, while
                        // position 28 gives 30 <= 29 and does not.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so later scrolls still do
                            // nothing until setLoaded.
                            loading = true;
                        }
                    }
                });
            }
        }

        /**
         * Called by queryData's onCompleted and onError so the next scroll to the end can trigger
         * a load again.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);
            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean isItemHolder = holder instanceof ItemViewHolders;

            try {
                // Guards the call to get for an empty list; any other failure while binding is
                // caught below and leaves the cell as it was.
                if (isItemHolder && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);

                    String image = item.description;
                    // Takes the text between src=' and the last single quote, then swaps the
                    // thumbnail size for a larger one. For example, <img src='P&w=150&h=84'/>
                    // gives P&w=300&h=450.
                    if (image.length() > 0 && image.contains("src='")) {
                        image = image.substring(image.indexOf("src='") + 5, image.lastIndexOf("'"));
                        image = image.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (image.length() > 0 && image.contains("src=")) {
                        // Double-quoted form: takes the text between src=" and the last double
                        // quote, with no size change.
                        image = image.substring(image.indexOf("src=\"") + 5, image.lastIndexOf("\""));
                    } else {
                        image = "";
                    }

                    String title = item.title;
                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(title.trim() + "\r\n\r\n");
                    // With no image found, a recycled view shows the default cover, not what it
                    // last showed.
                    if (image.length() > 0) {
                        Picasso.with(activity)
                                .load(image)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((ItemViewHolders) holder).childImageView);
                    } else {
                        // Cancelling any pending load first stops an earlier image from arriving
                        // late into the reused view.
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                        ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The adapter counts the fragment's current list, so after a NEW response replaces
            // that list, notifyDataSetChanged is enough to show it.
            return categoryMovieList.size();
        }

        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View itemView;
            @BindView(R.id.child_title)
            TextView childTitleTextView;
            @BindView(R.id.child_image)
            ImageView childImageView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // Binding fills childTitleTextView and childImageView through the generated
                // ViewBinding class.
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // With no adapter position (-1), get throws and the catch below swallows it,
                    // so the tap does nothing.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());

                    // Same poster extraction as onBindViewHolder, so the details screen receives
                    // the larger image address shown in the grid.
                    String image = item.description;
                    if (image.length() > 0 && image.contains("src='")) {
                        image = image.substring(image.indexOf("src='") + 5, image.lastIndexOf("'"));
                        image = image.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (image.length() > 0 && image.contains("src=")) {
                        image = image.substring(image.indexOf("src=\"") + 5, image.lastIndexOf("\""));
                    } else {
                        image = "";
                    }

                    String title = item.title;
                    String url = item.enclosure.url;

                    String movieId = "";
                    // The movie id is everything after ?film= or /info/, both 6 characters long; a
                    // url ending in ?film=123 gives 123. Any other url leaves the id empty.
                    if (url.contains("?film=")) {
                        movieId = url.substring(url.indexOf("?film=") + 6);
                    } else if (url.contains("/info/")) {
                        movieId = url.substring(url.indexOf("/info/") + 6);
                    }

                    // Open the movie details
                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                    // MovieDetailsActivity reads the four extras under these keys: movieName,
                    // movieId, moviePoster and movieUrl.
                    movieDetailsIntent.putExtra("movieName", title);
                    movieDetailsIntent.putExtra("movieId", movieId);
                    movieDetailsIntent.putExtra("moviePoster", image);
                    movieDetailsIntent.putExtra("movieUrl", url);
                    startActivity(movieDetailsIntent);
                    // Replaces the default window animation with a fade for this transition.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
