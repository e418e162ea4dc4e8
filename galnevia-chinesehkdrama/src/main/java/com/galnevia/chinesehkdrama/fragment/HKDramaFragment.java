/*
 * Loads a paged RSS movie list for one channel and shows it in a three-column grid that can
 * refresh and scroll without end. A pull-to-refresh asks for page 1 and replaces the list (NEW),
 * and scrolling near the end asks for the next page and appends it (MORE). Both go through
 * queryData, which lets only one request run at a time, fetches on an io thread and handles
 * results on the main thread. There, onNext strips the trailing navigation entries and decides
 * whether more pages exist, and onCompleted or onError hide the loading indicators and unlock both
 * the adapter and queryData. The adapter reads the fragment's categoryMovieList directly, and a
 * tap on a cell opens the details screen for that item.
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

public class HKDramaFragment extends Fragment implements CustomButtonView.OnClickListener {
    /**
     * NEW sets currentPage to 1 and replaces the list with the response, while MORE adds one to
     * currentPage and appends to the list.
     */
    public enum QueryType {
        NEW,
        MORE
    }

    private MainActivity activity;
    private CompositeSubscription compositeSubscription;
    private CustomAdapter adapter;
    /**
     * Set from the start of a request until onCompleted or onError, and queryData ignores any call
     * made while it is set.
     */
    private boolean isQuerying;
    /**
     * Set by onNext from how the last page ends; while it is set the scroll trigger asks for no
     * more pages, and a pull-to-refresh clears it.
     */
    private boolean isFinishedLoadMore;
    private int currentPage;
    private int totalPage;
    private String categoryChannel;
    /**
     * Shared with the adapter, which reads this field on each count and bind, so a NEW response
     * can swap the whole list object without rebuilding the adapter.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.empty_view)
    View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hk_drama, container, false);
        // The bound fields must exist before onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = (MainActivity) getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;
        // Takes the second entry of the channel array; queryData does nothing while this is null.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[1];

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // The layout manager has to be set before the adapter is built, because the adapter's
        // constructor only adds its scroll listener when it finds a GridLayoutManager here.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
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

        // First load, started from page 1.
        queryData(QueryType.NEW);
    }

    /**
     * Runs as the pager shows or hides this page and, whatever isVisibleToUser is, sets the shared
     * logo: the Chinese logo when LOCALE is 1, and the English one for any other value. It does
     * nothing while the fragment has no activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Activity activity = getActivity();
        if (activity != null) {
            ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
            if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_drama_zh));
            } else {
                logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_drama_en));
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
        // Cancels a pending request so its callbacks cannot touch views after they are gone. A
        // view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    private void queryData(final QueryType type) {
        // Held as a final local so the callbacks below can hide it after this method has returned.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);
        if (categoryChannel != null && !isQuerying) {
            isQuerying = true;
            if (type == QueryType.NEW) {
                currentPage = 1;
            } else {
                currentPage++;
            }
            // When the full-screen loading view is up (first load or retry) it is the only
            // indicator, and the swipe spinner is shown only otherwise.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // Each request's subscription is kept in compositeSubscription so that onDestroyView
            // can cancel it.
            Subscription rxSubscription = MovieApi.getInstance(activity).getMovieByChannel(categoryChannel, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onNext(RSS rss) {
                        RSS.Channel channel = rss.channel;
                        if (type == QueryType.NEW) {
                            // Replaces the list reference with the response's own list, so the
                            // removals below change that list.
                            categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                        } else {
                            categoryMovieList.addAll(channel.itemList);
                        }
                        if (channel.itemList.size() > 0) {
                            // Trailing "next"/"back" navigation entries are not movies and get stripped
                            int removeCount = 1;
                            RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                            // A page ending in [..., next, back] has removeCount 2, so
                            // boundaryItem is the "next" entry. A page ending in just "back"
                            // (or holding only "back") has removeCount 1.
                            if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                if (lastSecondItem.description.contains("icon-next.png")) {
                                    removeCount = 2;
                                }
                            }
                            // For example, a MORE page of 20 entries ending in next and back has
                            // removeCount 2, so the combined list loses those 2 and keeps 18
                            // entries from this page.
                            RSS.Channel.Item boundaryItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            // A trailing item whose URL carries "&page=" is a pager link: drop the
                            // navigation entries and keep loading.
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
                                // With no navigation entry at the end, every entry is kept and
                                // this counts as the last page.
                                isFinishedLoadMore = true;
                            }
                        } else {
                            isFinishedLoadMore = true;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                        retryView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // clear drops the finished subscription but leaves the composite usable
                        // for the next request; only unsubscribe, in onDestroyView, would shut it
                        // down.
                        compositeSubscription.clear();
                        adapter.setLoaded();
                        // Reset last, after the views and the adapter flag are back in their idle
                        // state.
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-arms the scroll trigger, and a failed MORE asks for the same page
                        // again next time.
                        adapter.setLoaded();
                        if (type == QueryType.MORE) {
                            currentPage--;
                        }
                        // Only when the full-screen loading view is showing does a failure swap it
                        // for the retry view; failures during refresh or paging just stop the
                        // spinner.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            queryData(type);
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
    }

    @Override
    public void onClick(View view) {
        if (view == retryBtn) {
            // Showing the loading view first keeps the swipe spinner hidden during the retry and
            // lets a repeated failure bring the retry view back.
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Cell size is half the screen width, with a height of one and a half times that: on a
         * 1080 px screen this gives 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * Set when the scroll trigger fires and cleared by setLoaded from onCompleted or onError.
         * When the listener skips a request because the list is finished, the flag stays set until
         * a later request completes.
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
                        // For example, with 30 items and a threshold of 1, the trigger fires once
                        // the last fully visible position reaches 29, since 30 <= 29 + 1.
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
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
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // With an empty list nothing is bound.
                if (holder instanceof ItemViewHolders && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);
                    String movieImg = item.description;
                    // Single-quoted src: the URL runs to the last quote, and the small size
                    // parameters are swapped for larger ones, so "img.jpg?id=7&w=150&h=84" becomes
                    // "img.jpg?id=7&w=300&h=450".
                    if (movieImg.length() > 0 && movieImg.contains("src='")) {
                        movieImg = movieImg.substring(movieImg.indexOf("src='") + 5, movieImg.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    } else if (movieImg.length() > 0 && movieImg.contains("src=")) {
                        // Double-quoted src: the URL runs to the last double quote and keeps its
                        // size.
                        movieImg = movieImg.substring(movieImg.indexOf("src=\"") + 5, movieImg.lastIndexOf("\""));
                    } else {
                        movieImg = "";
                    }
                    String movieName = item.title;
                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(movieName.trim() + "\r\n\r\n");
                    // With no image URL, a recycled view drops the poster of the item it showed
                    // before and shows the default cover.
                    if (movieImg.length() > 0) {
                        // Picasso shows the default cover while the poster loads into this
                        // recycled view.
                        Picasso.with(activity).
                            load(movieImg).
                            placeholder(R.drawable.ic_default_cover).
                            into(((ItemViewHolders) holder).childImageView);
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
            @BindView(R.id.child_title)
            TextView childTitleTextView;
            @BindView(R.id.child_image)
            ImageView childImageView;

            /**
             * The holder binds its own views and handles taps on the whole cell.
             */
            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // getAdapterPosition is -1 while the holder is not bound to a position, so get
                    // throws and the catch below swallows the tap.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());
                    String movieImg = item.description;
                    if (movieImg.length() > 0 && movieImg.contains("src='")) {
                        movieImg = movieImg.substring(movieImg.indexOf("src='") + 5, movieImg.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    } else if (movieImg.length() > 0 && movieImg.contains("src=")) {
                        movieImg = movieImg.substring(movieImg.indexOf("src=\"") + 5, movieImg.lastIndexOf("\""));
                    } else {
                        movieImg = "";
                    }
                    String movieName = item.title;
                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // The movie id is everything after the marker, so a URL ending "?film=123"
                    // gives "123"; it stays empty when neither marker is found.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }
                    // The poster URL is extracted the same way as in onBindViewHolder, and the
                    // details screen receives it as moviePoster along with the name, id and
                    // original URL.
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", movieName);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", movieImg);
                    intent.putExtra("movieUrl", movieUrl);
                    startActivity(intent);
                    // Swaps the default activity transition for a fade in and a fade out.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
