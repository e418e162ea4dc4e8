/*
 * Shows one channel's items as a three-column poster grid, fetched page by page. queryData asks
 * MovieApi for a page on an IO thread and handles the result on the main thread, where onNext
 * replaces or extends categoryMovieList, trims trailing paging markers and sets isFinishedLoadMore
 * from them. The inner CustomAdapter reads that same list and, through its scroll listener, calls
 * back for the next page; pull-to-refresh and the retry button restart from page one. isQuerying
 * and the adapter's loading flag are cleared only in the request callbacks. Views must be bound in
 * onCreateView before onViewCreated touches them.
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

public class KoreanDramaEnFragment extends Fragment implements CustomButtonView.OnClickListener {
    /**
     * True from the start of a request until its onCompleted or onError; while it is set,
     * queryData starts nothing, so refresh, retry and scrolling cannot overlap requests.
     */
    private boolean isQuerying;
    /**
     * Set in onNext from the page's trailing markers; once it is true, the scroll callback asks
     * for no more pages until a pull-to-refresh clears it.
     */
    private boolean isFinishedLoadMore;
    private CustomAdapter adapter;
    private CompositeSubscription compositeSubscription;
    /**
     * The adapter reads this field directly, so replacing it on a NEW query takes effect at the
     * next notifyDataSetChanged.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private String categoryChannel;
    public enum QueryType {
        NEW,
        MORE
    }
    private MainActivity activity;
    /**
     * One-based page last asked for: NEW sets it to 1, MORE adds one, and a failed MORE takes it
     * back.
     */
    private int currentPage;
    private int totalPage;
    @BindView(R.id.retry_btn) CustomButtonView retryBtn;
    @BindView(R.id.swiper) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading_view) View loadingView;
    @BindView(R.id.retry_view) View retryView;
    @BindView(R.id.empty_view) View emptyView;
    public KoreanDramaEnFragment() {}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_korean_drama_en, container, false);
        // Binds the @BindView fields here, before onViewCreated uses any of them.
        ButterKnife.bind(this, view);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity; queryData looks up main_loading_view in it, and
        // CustomAdapter's field initializers read it, so this must run before the adapter is
        // built.
        activity = (MainActivity) getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;
        // Only the second entry of the channel array is queried by this fragment.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[1];
        retryBtn.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first lets paging resume once page one has loaded again.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });
        // The layout manager must be set before CustomAdapter is built, because its constructor
        // adds the scroll listener only when it finds a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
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
        // The hint may arrive when no activity is attached; the logo changes only when one is.
        Activity activity = getActivity();
        if(activity != null) {
            ImageView logo = (ImageView) activity.findViewById(R.id.logo_white);
            // A LOCALE value of 1 picks the _zh logo; any other value picks the _en logo.
            if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_k_drama_zh));
            } else {
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_k_drama_en));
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
     * Starts one page request unless one is already running. NEW restarts at page 1 and replaces
     * the list; MORE asks for currentPage + 1 and appends. The Observer callbacks run on the main
     * thread, so they can touch views and shared fields without locking.
     */
    private void queryData(final QueryType queryType) {
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);
        if(categoryChannel != null && !isQuerying) {
            isQuerying = true;
            if(queryType == QueryType.NEW) {
                currentPage = 1;
            } else {
                currentPage++;
            }
            // While the full-screen loader is up (first load or retry), the swipe spinner stays
            // off so that only one indicator shows.
            if(loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // We construct an Observable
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
                            // clear, unlike unsubscribe, leaves the composite usable, so later
                            // queries can still be added to it; only onDestroyView unsubscribes it
                            // for good.
                            compositeSubscription.clear();
                            // Lets the scroll listener fire onLoadMore again.
                            adapter.setLoaded();
                            isQuerying = false;
                        }
                        @Override
                        public void onError(Throwable e) {
                            // A failed page is asked for again by the next scroll.
                            adapter.setLoaded();
                            if(queryType == QueryType.MORE) {
                                // Example: a request for page 3 fails, currentPage goes back to 2,
                                // and the next MORE asks for page 3 again.
                                currentPage--;
                            }
                            // A failure during the full-screen first load switches to the retry
                            // view. Every failure stops the spinners.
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
                            if(queryType == QueryType.NEW) {
                                // The cast keeps the response's own list object, so for NEW the
                                // removals below also shorten channel.itemList; the marker checks
                                // read that list before anything is removed.
                                categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                categoryMovieList.addAll(channel.itemList);
                            }
                            // Trailing "next"/"back" paging items are not movies and are dropped from the list
                            if(channel.itemList.size() > 0) {
                                // Counts the trailing paging markers. A page ending [..., next, back]
                                // gives removeCount 2. A page ending [..., back] gives removeCount 1.
                                int removeCount = 1;
                                RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                                // The size check stops a one-item page that ends in a back marker
                                // from reading index -1.
                                if(lastItem.description.contains("icon-back.png") && channel.itemList.size() > 1) {
                                    lastItem = channel.itemList.get(channel.itemList.size() - 2);
                                    if(lastItem.description.contains("icon-next.png")) {
                                        removeCount = 2;
                                    }
                                }
                                // This is the next marker when removeCount is 2, otherwise the
                                // last item.
                                lastItem = channel.itemList.get(channel.itemList.size() - removeCount);
                                // A paging URL or a next icon means more pages follow, so the
                                // markers are removed and paging stays open.
                                if(lastItem.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    for(int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if(lastItem.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    for(int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if(lastItem.description.contains("icon-back.png")) {
                                    // A lone back marker means this is the last page: the marker
                                    // is removed and paging stops.
                                    isFinishedLoadMore = true;
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else {
                                    // No marker was found, so every item is kept and no further
                                    // page is asked for.
                                    isFinishedLoadMore = true;
                                }
                            } else {
                                isFinishedLoadMore = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
            // Registered so onDestroyView can cancel it; a composite that was already unsubscribed
            // there cancels anything added later at once.
            compositeSubscription.add(rxSubscription);
        }
    }
    @Override
    public void onClick(View view) {
        if(view == retryBtn) {
            // Showing the full-screen loader first keeps the swipe spinner off and sends a further
            // failure back to the retry view.
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Half the screen width, with a height of one and a half times that: a 1080 px screen
         * gives 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        /**
         * With a threshold of 1 and 30 items, more is asked for once position 29, the last item,
         * is completely visible.
         */
        private int visibleThreshold = 1;
        private int totalItemCount;
        public CustomAdapter() {
            // Only a GridLayoutManager gets the scroll listener; with any other manager onLoadMore
            // is never called.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        // When no item is completely visible the position is -1, so an empty grid
                        // passes the test (0 <= 0) on any scroll event.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when the listener starts no request; only setLoaded, called
                            // from the request callbacks, clears it, so one scroll past the end
                            // fires at most one load.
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
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);
            return new ItemViewHolders(layoutView);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean isItemHolder = (holder instanceof ItemViewHolders);
            try {
                if(isItemHolder && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);
                    String imageUrl = item.description;
                    if(imageUrl.length() > 0 && imageUrl.contains("src='")) {
                        // Takes the text between the first src=' and the last single quote, then
                        // swaps the size parameters: src='P&w=150&h=84' gives P&w=300&h=450.
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src='") + 5, imageUrl.lastIndexOf("'"));
                        imageUrl = imageUrl.replace("&w=150&h=84", "&w=300&h=450");
                    } else if(imageUrl.length() > 0 && imageUrl.contains("src=")) {
                        // The double-quoted form is cut the same way, without the size swap.
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src=\"") + 5, imageUrl.lastIndexOf("\""));
                    } else {
                        imageUrl = "";
                    }
                    String movieName = item.title;
                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(movieName.trim() + "\r\n\r\n");
                    // With no image URL, a recycled card shows the default cover, not its old
                    // poster.
                    if(imageUrl.length() > 0) {
                        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).childImageView);
                    } else {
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
            return categoryMovieList.size();
        }
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View itemView;
            @BindView(R.id.child_title) TextView childTitleTextView;
            @BindView(R.id.child_image) ImageView childImageView;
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
                    // getAdapterPosition returns -1 when the holder has no adapter position;
                    // get(-1) then throws and the catch below drops the click.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());
                    String imageUrl = item.description;
                    // The poster URL is parsed the same way as in onBindViewHolder, so the details
                    // screen gets the enlarged image.
                    if(imageUrl.length() > 0 && imageUrl.contains("src='")) {
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src='") + 5, imageUrl.lastIndexOf("'"));
                        imageUrl = imageUrl.replace("&w=150&h=84", "&w=300&h=450");
                    } else if(imageUrl.length() > 0 && imageUrl.contains("src=")) {
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src=\"") + 5, imageUrl.lastIndexOf("\""));
                    } else {
                        imageUrl = "";
                    }
                    String movieName = item.title;
                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // The id is everything after ?film= or /info/: a URL ending in ?film=123 gives
                    // 123, and with neither marker it stays empty.
                    if(movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if(movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }
                    // MovieDetailsActivity receives the name, id, poster URL and full item URL
                    // under these keys.
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", movieName);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", imageUrl);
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
