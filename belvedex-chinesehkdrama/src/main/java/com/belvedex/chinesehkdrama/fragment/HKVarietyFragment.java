/*
 * Shows a three-column, paged grid of RSS channel items for the first configured category channel,
 * fetched through MovieApi on an IO thread and delivered on the main thread. queryData is the
 * single entry point for fresh loads (view creation, swipe refresh, retry click) and for next-page
 * loads (the adapter's scroll trigger). isQuerying lets only one request run at a time, and
 * isFinishedLoadMore stops paging once a page shows no forward link. Trailing navigation entries
 * are stripped from each page before the adapter, which reads the same list field, is notified.
 * Tapping a cell parses a poster link and id from its item and opens the details screen.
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

public class HKVarietyFragment extends Fragment implements CustomButtonView.OnClickListener {

    /**
     * NEW restarts at page 1 and replaces the list; MORE advances one page and appends to it.
     */
    public enum QueryType {NEW, MORE}

    private MainActivity activity;
    private String categoryChannel;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * isFinishedLoadMore makes the load-more listener do nothing. isQuerying is set when a request
     * starts and cleared in onCompleted or onError, so calls made in between are ignored.
     */
    private boolean isFinishedLoadMore, isQuerying;
    /**
     * currentPage is the page of the latest request: MORE increments it before sending, and a
     * failed MORE takes it back.
     */
    private int currentPage, totalPage;
    /**
     * Backing data of the adapter; a NEW response replaces the reference, a MORE response appends
     * to it.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CustomAdapter adapter;

    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    /**
     * Holds the in-flight request; it is cleared after each finished request and unsubscribed in
     * onDestroyView.
     */
    private CompositeSubscription compositeSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hk_variety, container, false);
        // Fills the @BindView fields from rootView; onViewCreated uses them right away.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //### Bind with Activity ###
        activity = (MainActivity) getActivity();

        //### Prepare ###
        isFinishedLoadMore = false;
        // State is reset each time the view is created, so a recreated view starts again from page
        // 1 with an empty list.
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;
        // Only the first entry of the channel array is ever queried.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[0];

        //### Set Logo ###
        ImageView imageView = ((ImageView) activity.findViewById(R.id.logo_white));
        // The logo view lives in the activity's layout. A LOCALE value of 1 picks the zh logo; any
        // other value picks the en one.
        if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_zh));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_en));
        }

        //### Set Event ###
        retryBtn.setOnClickListener(this);

        //### Set Recycler View ###
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is re-enabled before reloading page 1, because an earlier last-page
                // result may have turned it off.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });
        // This must come before the adapter is created: the adapter's constructor reads the layout
        // manager and only adds its scroll listener for a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After the last page, scroll triggers are ignored until a refresh resets the
                // flag.
                if (!isFinishedLoadMore) {
                    queryData(QueryType.MORE);
                }
            }
        });
        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        //### Load Data ###
        queryData(QueryType.NEW);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Sets the logo again each time the fragment becomes visible. getActivity() is null before
        // the fragment is attached, hence the check.
        if (isVisibleToUser) {

            //### Bind with Activity ###
            Activity activity = getActivity();

            //### Bind View ###
            if (activity != null) {

                //### Logo ###
                ImageView imageView = ((ImageView) activity.findViewById(R.id.logo_white));
                if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_zh));
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_hk_variety_en));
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

        // Stops pending requests so their callbacks no longer reach this fragment's views once
        // they are destroyed; a view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    // ****************************************************************************************************
    // SECTION: LOAD DATA
    // ****************************************************************************************************

    private void queryData(final QueryType queryType) {

        // Found in the activity layout and hidden when the request ends, whether it succeeds or
        // fails.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        // With no channel, or with a request still running, the call does nothing: no page change
        // and no spinner.
        if (categoryChannel != null && !isQuerying) {

            isQuerying = true;

            if (queryType == QueryType.NEW) {
                currentPage = 1;
            } else {
                currentPage += 1;
            }
            // The swipe spinner is shown only when the full-screen loading view is hidden, so two
            // indicators never show at once.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // Network work runs on the IO scheduler, and callbacks arrive on the main thread, so
            // they can touch views directly.
            Subscription subscription = MovieApi.getInstance(activity).getMovieByChannel(categoryChannel, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {

                        @Override
                        public void onNext(RSS rss) {

                            RSS.Channel channel = rss.channel;
                            if (queryType == QueryType.NEW) {
                                // NEW swaps in the response's own list, so earlier pages are
                                // dropped; the adapter reads this field and sees the new list.
                                categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                categoryMovieList.addAll(channel.itemList);
                            }

                            //### Check Load More ###
                            if (channel.itemList.size() > 0) {

                                // A page may end in navigation entries. With [..., A, next, back],
                                // where next has "icon-next.png" and back has "icon-back.png",
                                // backIndexCount is 2 and both are removed later. With [..., A,
                                // back] it stays 1.
                                int backIndexCount = 1;
                                RSS.Channel.Item backPageRSSItem = channel.itemList.get(channel.itemList.size() - 1);
                                // The size check keeps get(size - 2) in range for a one-item page.
                                if (channel.itemList.size() > 1 && backPageRSSItem.description.contains("icon-back.png")) {

                                    RSS.Channel.Item nextPageRSSItem = channel.itemList.get(channel.itemList.size() - 2);
                                    if (nextPageRSSItem.description.contains("icon-next.png")) {
                                        backIndexCount = 2;
                                    }
                                }
                                // The next-link entry when both links are present; otherwise the
                                // last entry.
                                RSS.Channel.Item pageRSSItem = channel.itemList.get(channel.itemList.size() - backIndexCount);
                                // An enclosure url with "&page=" marks a paging link, so more
                                // pages remain; the paging entries counted above are dropped.
                                if (pageRSSItem.enclosure.url.contains("&page=")) {
                                    // The removals run on the whole list after the append, so they
                                    // take off exactly this page's trailing entries.
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < backIndexCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if (pageRSSItem.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < backIndexCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if (pageRSSItem.description.contains("icon-back.png")) {
                                    // A back link with no forward link marks the last page: paging
                                    // stops and only that one entry is removed.
                                    isFinishedLoadMore = true;
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else {
                                    // No navigation entry at the end: the last item is a real
                                    // item, so it is kept and paging stops.
                                    isFinishedLoadMore = true;
                                }
                            } else {
                                // An empty page ends paging.
                                isFinishedLoadMore = true;
                            }
                            // The adapter is notified only after the navigation entries are gone,
                            // so they are never shown as cells.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCompleted() {
                            // On success, onCompleted follows onNext. It hides every indicator,
                            // re-arms the adapter's scroll trigger and releases isQuerying last.
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // clear() removes the finished subscription, so the composite holds at
                            // most the current request.
                            compositeSubscription.clear();
                            adapter.setLoaded();
                            isQuerying = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Re-arms the scroll trigger; a failed load-more gives its page number
                            // back, so the next scroll asks for the same page again.
                            adapter.setLoaded();
                            if (queryType == QueryType.MORE) {
                                currentPage -= 1;
                            }
                            // A visible full-screen loading view means a first load or a retry
                            // click failed, so the retry view takes its place. A failed refresh or
                            // load-more only stops the spinner.
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                queryData(queryType);
                                retryView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            compositeSubscription.clear();
                            // Released last, after every view has been updated.
                            isQuerying = false;
                        }
                    });
            compositeSubscription.add(subscription);
        }
    }

    // ****************************************************************************************************
    // SECTION: EVENT HANDLER
    // ****************************************************************************************************

    @Override
    public void onClick(View view) {
        // The full-screen loading view is shown first, so queryData skips the swipe spinner and a
        // failure shows the retry view again.
        if (view == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    // ****************************************************************************************************
    // SECTION: CLASS
    // ****************************************************************************************************

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Set when the scroll trigger fires and cleared by setLoaded from the fragment's request
         * callbacks, so one scroll burst fires onLoadMore only once.
         */
        private boolean loading;
        private int expectedWidth, expectedHeight, visibleThreshold, totalItemCount;
        private OnLoadMoreListener onLoadMoreListener;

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

        public CustomAdapter() {

            // Half the screen width, with a height 1.5 times that: a 1080 px wide screen gives 540
            // by 810.
            expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
            expectedHeight = expectedWidth + expectedWidth / 2;
            visibleThreshold = 1;

            // With any other layout manager, no scroll listener is added and load-more never
            // fires.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastScrollPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        // With 30 items (positions 0 to 29) and a threshold of 1, it fires once
                        // position 29 is completely visible, since 30 <= 29 + 1. When nothing is
                        // fully visible the position is -1 and it does not fire.
                        if (!loading && totalItemCount <= lastScrollPosition + visibleThreshold) {

                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even if the listener ignored the call (last page or a running
                            // query). It stays set until the fragment's next request ends and
                            // calls setLoaded.
                            loading = true;
                        }
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            boolean isItemViewHolder = holder instanceof ItemViewHolders;
            try {
                // Skips binding while the list is empty.
                if (isItemViewHolder && categoryMovieList.size() > 0) {

                    //### Bind with Data ###
                    RSS.Channel.Item rssItem = categoryMovieList.get(position);

                    // For a single-quoted src, the link is the text between "src='" and the last
                    // single quote, with the thumbnail size swapped: <img
                    // src='p.jpg?id=7&w=150&h=84'/> becomes p.jpg?id=7&w=300&h=450.
                    String posterLink = rssItem.description;
                    if (posterLink.length() > 0 && posterLink.contains("src='")) {
                        posterLink = posterLink.substring(posterLink.indexOf("src='") + 5, posterLink.lastIndexOf("'"));
                        posterLink = posterLink.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (posterLink.length() > 0 && posterLink.contains("src=")) {
                        // A double-quoted src is taken between the quotes as is, with no size
                        // swap.
                        posterLink = posterLink.substring(posterLink.indexOf("src=\"") + 5, posterLink.lastIndexOf("\""));
                    } else {
                        posterLink = "";
                    }
                    String movieTitle = rssItem.title;

                    //### Set Display ###
                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(movieTitle.trim() + "\r\n\r\n");
                    // Picasso only loads when a link was found; otherwise a recycled cell shows
                    // the default cover, not the poster of the item it showed before.
                    if (posterLink.length() > 0) {
                        Picasso.with(activity)
                                .load(posterLink)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((ItemViewHolders) holder).childImageView);
                    } else {
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                        ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            } catch (Exception ex) {
                // Any failure while binding is printed, and the cell keeps whatever it showed
                // before.
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so the count follows the list even after a NEW
            // response replaces it.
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

                ButterKnife.bind(this, itemView);
                // The whole cell is clickable, not just the image or title.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                try {

                    //### Bind and Check Data ###
                    RSS.Channel.Item rssItem = categoryMovieList.get(getAdapterPosition());

                    // Same parsing as in onBindViewHolder, so the details screen gets the same
                    // resized poster link the cell loaded.
                    String posterLink = rssItem.description;
                    if (posterLink.length() > 0 && posterLink.contains("src='")) {
                        posterLink = posterLink.substring(posterLink.indexOf("src='") + 5, posterLink.lastIndexOf("'"));
                        posterLink = posterLink.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (posterLink.length() > 0 && posterLink.contains("src=")) {
                        posterLink = posterLink.substring(posterLink.indexOf("src=\"") + 5, posterLink.lastIndexOf("\""));
                    } else {
                        posterLink = "";
                    }
                    String title = rssItem.title;
                    String movieId = "", movieUrl = rssItem.enclosure.url;
                    // movieId is everything after "?film=" or "/info/" (6 characters each) to the
                    // end of the url, and stays empty when neither is present.
                    if (movieUrl.contains("?film=")) {
                        // For example, a url ending in "?film=ab12" gives the id "ab12".
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    //### Go to Movie Details ###
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    // All four extras are strings; movieId and moviePoster may be empty when
                    // parsing found nothing.
                    intent.putExtra("movieName", title);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", posterLink);
                    intent.putExtra("movieUrl", movieUrl);
                    startActivity(intent);
                    // Replaces the default activity transition with a fade for this navigation.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
