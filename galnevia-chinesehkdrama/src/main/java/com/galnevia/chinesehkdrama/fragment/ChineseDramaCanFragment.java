/*
 * Shows one drama category feed as a three-column grid, with pull-to-refresh, loading more pages
 * on scroll, and a retry view. onViewCreated resets the paging state, takes a channel name from a
 * resource array, sets up the adapter and starts the first NEW query. queryData fetches one page
 * on an IO thread and handles it on the main thread: onNext replaces or extends the list and trims
 * trailing navigation entries, while onCompleted and onError hide the indicators and release the
 * isQuerying guard and the adapter's loading flag. Tapping a cell opens the details screen with
 * the item's title, id, poster and link.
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

public class ChineseDramaCanFragment extends Fragment implements CustomButtonView.OnClickListener {
    @BindView(R.id.swiper)              SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.retry_view)          View retryView;
    @BindView(R.id.loading_view)        View loadingView;
    @BindView(R.id.empty_view)          View emptyView;
    @BindView(R.id.recycler_view)       RecyclerView recyclerView;
    @BindView(R.id.retry_btn)           CustomButtonView retryBtn;

    private MainActivity activity;
    /**
     * isFinishedLoadMore stops further MORE queries once a page shows no next-page marker;
     * isQuerying allows only one request at a time.
     */
    private boolean isFinishedLoadMore, isQuerying;
    private String categoryChannel;
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CompositeSubscription compositeSubscription;
    private CustomAdapter adapter;
    /**
     * currentPage starts at 1; NEW resets it to 1, and MORE raises it before the request is sent.
     */
    private int currentPage, totalPage;

    public ChineseDramaCanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chinese_drama_can, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;
        // Takes the element at index 3, so the array needs at least four entries.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[3];
        retryBtn.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the end flag lets a refresh page through the feed again after it was
                // exhausted.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter must be created after the layout manager is set, because its constructor
        // attaches the scroll trigger only when it finds a GridLayoutManager.
        adapter = new CustomAdapter();

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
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

        // Runs only when the page becomes visible while attached, and swaps the shared header logo
        // in the activity according to the stored locale.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
                if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {//Ch
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_ch_drama_zh));
                } else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_ch_drama_en));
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

        // Stops pending feed callbacks from touching views after they are destroyed; a view
        // created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    private void queryData(final QueryType queryType) {
        // Looked up before the guard, so activity must already be set by onViewCreated.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        // A call made while a request is running is dropped, not queued; for example, pulling to
        // refresh during a load-more does nothing.
        if (categoryChannel == null || isQuerying) {
            return;
        }

        isQuerying = true;

        // For example, after pages 1–3 a MORE requests page 4, while NEW goes back to page 1.
        if (queryType == QueryType.NEW) {
            currentPage = 1;
        } else {
            currentPage++;
        }

        // The pull spinner is used only when the full-screen loading view is hidden, so only one
        // indicator shows at a time.
        if (loadingView.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Work runs on the IO scheduler and callbacks on the main thread, so the observer can
        // touch views.
        Subscription rxSubscription = MovieApi.getInstance(activity)
                .getMovieByChannel(categoryChannel, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onNext(RSS rss) {

                        RSS.Channel channel = rss.channel;
                        // NEW adopts the response's list object itself, so later MORE pages are
                        // appended to that same list.
                        if (queryType == QueryType.NEW) {
                            categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                        } else {
                            categoryMovieList.addAll((ArrayList<RSS.Channel.Item>) channel.itemList);
                        }

                        // A page ends with one or two navigation entries. If the last entry has
                        // the back icon and the one before it has the next icon, both are dropped
                        // (removeCount 2), and the entry before the back one is tested; otherwise
                        // only the last entry is tested. An "&page=" link or a next icon means
                        // another page exists. A lone back icon means the last page, with one
                        // entry removed. Anything else is kept and paging stops. Removal works
                        // from the end of the list, because the new page was just put there.
                        if (channel.itemList.size() > 0) {
                            int removeCount = 1;
                            RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                            if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                if (lastSecondItem.description.contains("icon-next.png")) {
                                    removeCount = 2;
                                }
                            }

                            RSS.Channel.Item boundaryItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            if (boundaryItem.enclosure.url.contains("&page=")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            } else if (boundaryItem.description.contains("icon-next.png")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            } else if (boundaryItem.description.contains("icon-back.png")) {
                                isFinishedLoadMore = true;
                                categoryMovieList.remove(categoryMovieList.size() - 1);
                            } else {
                                isFinishedLoadMore = true;
                            }
                        } else {
                            // An empty page ends paging.
                            isFinishedLoadMore = true;
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted hides every indicator, including the activity's main loading
                        // view.
                        retryView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        // clear() removes finished subscriptions but keeps the composite usable
                        // for the next query; unsubscribe() in onDestroyView would make later adds
                        // cancel at once.
                        compositeSubscription.clear();
                        adapter.setLoaded();
                        // Released last, so the guard stays up through the cleanup.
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

                        // A failure while the full-screen loading view is showing, on the first
                        // load or after retry, swaps that view for the retry view.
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
                });

        compositeSubscription.add(rxSubscription);
    }

    @Override
    public void onClick(View view) {
        // Showing the loading view first keeps the pull spinner off, and if the query fails the
        // retry view comes back.
        if (view == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    public enum QueryType {
        NEW,
        MORE
    }

    /**
     * An inner adapter that reads the fragment's categoryMovieList and recyclerView directly, so
     * those must exist before it is built.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnLoadMoreListener onLoadMoreListener;
        private int totalItemCount, expectedWidth, expectedHeight, visibleThreshold;
        private boolean loading;

        public CustomAdapter() {
            // Example: a 1080 px wide screen gives 540 × 810, a 2:3 cell.
            expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
            expectedHeight = expectedWidth + expectedWidth / 2;
            visibleThreshold = 1;

            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Fires when the last fully visible position plus the threshold reaches
                        // the item count. For example, with 30 items and position 29 visible, 30
                        // <= 30 triggers it. loading is then set so that later scroll events do
                        // nothing until setLoaded, even if no listener is set.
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
         * Called from both onCompleted and onError to re-arm the scroll trigger.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only one view type exists, so every row is an ItemViewHolders.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);
            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean isItemHolder = holder instanceof ItemViewHolders;

            try {
                // Any exception while binding is printed and swallowed, leaving the cell with its
                // previous contents.
                if (isItemHolder && categoryMovieList.size() > 0) {
                    RSS.Channel.Item movie = categoryMovieList.get(position);
                    String picUrl = movie.description;
                    // The poster URL is the text between the first src=' and the last single
                    // quote. Its 150×84 size parameters are swapped for 300×450 to request a
                    // larger image. The double-quote form is taken as is. With no src, the default
                    // cover is shown.
                    if (picUrl.length() > 0 && picUrl.contains("src='")) {
                        picUrl = picUrl.substring(picUrl.indexOf("src='") + 5, picUrl.lastIndexOf("'"));
                        picUrl = picUrl.replace("&w=150&h=84","&w=300&h=450");
                    } else if (picUrl.length() > 0 && picUrl.contains("src=")) {
                        picUrl = picUrl.substring(picUrl.indexOf("src=\"") + 5, picUrl.lastIndexOf("\""));
                    } else {
                        picUrl = "";
                    }

                    String title = movie.title;
                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(title.trim() + "\r\n\r\n");

                    if (picUrl.length() > 0) {
                        Picasso.with(activity)
                                .load(picUrl)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((ItemViewHolders) holder).childImageView);
                    } else {
                        // Cancelling a pending load stops an older poster from landing on this
                        // recycled view after the default cover is set.
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                        ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list, so it must be notified after every
            // change made in onNext.
            return categoryMovieList.size();
        }

        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.child_title) TextView childTitleTextView;
            @BindView(R.id.child_image) ImageView childImageView;

            public View itemView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);
                // The whole card is the click target.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // If the holder has left the adapter, the position is -1 and the lookup
                    // throws; the catch below absorbs that.
                    RSS.Channel.Item movie = categoryMovieList.get(getAdapterPosition());
                    String picUrl = movie.description;
                    // Same poster extraction as in onBindViewHolder; change both together so the
                    // details screen gets the same URL.
                    if (picUrl.length() > 0 && picUrl.contains("src='")) {
                        picUrl = picUrl.substring(picUrl.indexOf("src='") + 5, picUrl.lastIndexOf("'"));
                        picUrl = picUrl.replace("&w=150&h=84","&w=300&h=450");
                    } else if (picUrl.length() > 0 && picUrl.contains("src=")) {
                        picUrl = picUrl.substring(picUrl.indexOf("src=\"") + 5, picUrl.lastIndexOf("\""));
                    } else {
                        picUrl = "";
                    }

                    String title = movie.title;
                    String movieLink = movie.enclosure.url;
                    String movieId = "";

                    // The id is everything after the marker. For example, "x?film=ab&c" gives
                    // "ab&c". A link with neither marker gives an empty id.
                    if (movieLink.contains("?film=")) {
                        movieId = movieLink.substring(movieLink.indexOf("?film=") + 6);
                    } else if (movieLink.contains("/info/")) {
                        movieId = movieLink.substring(movieLink.indexOf("/info/") + 6);
                    }

                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", title);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", picUrl);
                    intent.putExtra("movieUrl", movieLink);
                    startActivity(intent);
                    // Replaces the default activity transition with a fade.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
