/*
 * Shows one RSS channel's items as a three-column grid of cards, fetching pages through MovieApi
 * with RxJava and appending them as the user scrolls. onViewCreated resets the paging state and
 * requests page 1, pull-to-refresh and the retry button restart from page 1, and the adapter's
 * scroll listener asks for the next page. Every request goes through queryData, where isQuerying
 * lets only one run at a time. onNext merges the items and strips trailing navigation entries to
 * decide whether more pages exist, while onCompleted and onError reset the indicators and flags.
 * Tapping a card opens MovieDetailsActivity with values parsed from that item.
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

public class KoreanDramaCanFragment extends Fragment implements CustomButtonView.OnClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    private MainActivity activity;
    /**
     * Channel passed to getMovieByChannel; queryData does nothing while it is null.
     */
    private String categoryChannel;
    private CompositeSubscription compositeSubscription;
    /**
     * Rows the adapter shows: replaced on a NEW query, appended to on MORE, with trailing
     * navigation items removed.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    private CustomAdapter adapter;

    /**
     * currentPage is the page last requested and starts at 1.
     */
    private int currentPage, totalPage;
    /**
     * isFinishedLoadMore stops scroll-triggered loads once the last page is reached; isQuerying is
     * true from the start of a request until its onCompleted or onError.
     */
    private boolean isFinishedLoadMore, isQuerying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_korean_drama_can, container, false);
        // The @BindView fields are filled here, and onViewCreated relies on them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a MainActivity. The adapter's field initializers read activity, so it
        // has to be set before the adapter is created below.
        activity = (MainActivity) getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;

        // Index 2 of the channel array selects this fragment's channel.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[2];

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the end-of-list flag, so scrolling can load further pages again after
                // page 1 is reloaded.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // The layout manager has to be set before the adapter is built, because the CustomAdapter
        // constructor adds its scroll listener only when it finds a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Past the last page this returns early, and the adapter's loading flag then stays
                // set until the next query finishes and calls setLoaded.
                if (isFinishedLoadMore)
                    return;

                queryData(QueryType.MORE);
            }
        });

        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Initial load of page 1, shown under the full-screen loading view.
        queryData(QueryType.NEW);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time this page becomes visible it sets the shared header logo in the host layout; a
        // stored LOCALE of 1 picks the _zh drawable and any other value the _en one.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            // getActivity() returns null while the fragment is detached, so the logo update is
            // skipped then.
            if (activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
                if (SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_k_drama_zh));
                } else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_k_drama_en));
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
        // Pending requests are cancelled so their callbacks cannot touch views after destruction;
        // a view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * NEW asks for page 1 and replaces the list, and MORE asks for the next page and appends to
     * it. A call made while another request is running, or with no channel, is dropped, so a
     * refresh during a pending load-more is ignored.
     */
    private void queryData(final QueryType queryType) {
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        if (categoryChannel == null || isQuerying) {
            return;
        }
        isQuerying = true;

        if (queryType == QueryType.NEW) {
            currentPage = 1;
        } else {
            // Example: after pages 1 and 2 have loaded, currentPage is 2 and MORE requests page 3.
            currentPage++;
        }

        // While the full-screen loading view is up (the first load or a retry), the swipe spinner
        // stays off, so only one indicator shows.
        if (loadingView.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can update views.
        Subscription rxSubscription = MovieApi.getInstance(activity).getMovieByChannel(categoryChannel, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RSS>() {
                    @Override
                    public void onNext(RSS rss) {
                        RSS.Channel channel = rss.channel;

                        if (queryType == QueryType.NEW) {
                            // For NEW the list becomes the response's own list object, so the
                            // removals below also shorten channel.itemList.
                            categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                        } else {
                            categoryMovieList.addAll(channel.itemList);
                        }

                        if (channel.itemList.size() > 0) {
                            // Counts the trailing navigation items: 2 when the last item mentions
                            // icon-back.png and the one before it icon-next.png, otherwise 1.
                            // Example: 20 titles followed by a next item and a back item give
                            // removeCount 2, the next item is checked, and both are removed,
                            // leaving 20.
                            int removeCount = 1;
                            RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                            if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                RSS.Channel.Item lastSecondItem = channel.itemList.get(channel.itemList.size() - 2);
                                if (lastSecondItem.description.contains("icon-next.png")) {
                                    removeCount = 2;
                                }
                            }

                            RSS.Channel.Item navigationItem = channel.itemList.get(channel.itemList.size() - removeCount);
                            // A "&page=" link in the enclosure means another page follows. The
                            // removeCount trailing items are dropped.
                            if (navigationItem.enclosure.url.contains("&page=")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            } else if (navigationItem.description.contains("icon-next.png")) {
                                isFinishedLoadMore = false;
                                for (int i = 0; i < removeCount; i++) {
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }
                            } else if (navigationItem.description.contains("icon-back.png")) {
                                // Only a back link remains, so this is the last page and just that
                                // one item is removed.
                                isFinishedLoadMore = true;
                                categoryMovieList.remove(categoryMovieList.size() - 1);
                            } else {
                                // The last item is an ordinary title, so nothing is removed and
                                // paging stops.
                                isFinishedLoadMore = true;
                            }
                        } else {
                            // An empty page also ends paging.
                            isFinishedLoadMore = true;
                        }

                        // A full redraw is needed, because the list may have been replaced rather
                        // than appended to.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                        retryView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        mainLoadingView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // clear() unsubscribes and drops the finished subscription but keeps the
                        // composite usable for the next request, unlike unsubscribe() in
                        // onDestroyView.
                        compositeSubscription.clear();
                        // Lets the scroll listener trigger load-more again.
                        adapter.setLoaded();

                        // Reopens queryData for the next request.
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page is asked for again by the next scroll.
                        adapter.setLoaded();
                        // Example: a failed request for page 3 puts currentPage back to 2, so the
                        // next MORE asks for page 3 again.
                        if (queryType == QueryType.MORE) {
                            currentPage--;
                        }

                        // Only a failure while the full-screen loading view is up (the first load
                        // or the retry button) swaps it for the retry view. Every failure stops
                        // the spinners.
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
        // Showing the loading view first stops queryData from turning on the swipe spinner, and a
        // second failure then brings the retry view back.
        if (view == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    /**
     * Binds categoryMovieList to card views and raises load-more through its own scroll listener;
     * its loading flag blocks repeat calls until setLoaded.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Half the screen width, and expectedHeight is 1.5 times that: a 1080 px wide screen gives
         * 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * How close to the last item a fully visible position must be before load-more fires.
         */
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
                        // With 30 items and threshold 1, this fires once position 29, the last
                        // item, is completely visible. loading is set even when no listener is
                        // registered.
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

        /**
         * Both onCompleted and onError call this at the end of each query.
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
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof ItemViewHolders) {
                    // With an empty list, binding does nothing.
                    if (categoryMovieList.size() > 0) {
                        RSS.Channel.Item item = categoryMovieList.get(position);

                        String imageUrl = item.description;
                        // The cover URL is the text in description between src=' and the last
                        // single quote, with the size parameters swapped for larger ones. Example:
                        // src='p.jpg&w=150&h=84' gives p.jpg&w=300&h=450.
                        if (imageUrl.length() > 0 && imageUrl.contains("src='")) {
                            imageUrl = imageUrl.substring(imageUrl.indexOf("src='") + 5, imageUrl.lastIndexOf("'"));
                            imageUrl = imageUrl.replace("&w=150&h=84", "&w=300&h=450");
                        } else if (imageUrl.length() > 0 && imageUrl.contains("src=")) {
                            imageUrl = imageUrl.substring(imageUrl.indexOf("src=\"") + 5, imageUrl.lastIndexOf("\""));
                        } else {
                            imageUrl = "";
                        }
                        // The title gets two trailing line breaks and the view is fixed at three
                        // lines, so every card's title takes the same height whatever its length.
                        String name = item.title;

                        ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                        ((ItemViewHolders) holder).childTitleTextView.setText(name.trim() + "\r\n\r\n");

                        // With no image URL, the holder shows the default cover, not the image it
                        // last showed.
                        if (imageUrl.length() > 0) {
                            // The default cover shows while the image loads.
                            Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).childImageView);
                        } else {
                            Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                            ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while binding a row, such as a null description, is printed, and the
                // row keeps what it showed before.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return categoryMovieList.size();
        }

        /**
         * Card holder; a click opens the details screen for the item at the holder's current
         * adapter position.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

            public View itemView;

            @BindView(R.id.child_title)
            TextView childTitleTextView;
            @BindView(R.id.child_image)
            ImageView childImageView;


            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;

                // Fills childTitleTextView and childImageView through the matching ViewBinding
                // class.
                ButterKnife.bind(this, itemView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // getAdapterPosition returns -1 when the holder is no longer bound; get then
                    // throws, and the catch below ends the click.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());

                    // The poster URL is parsed the same way as in onBindViewHolder.
                    String imageUrl = item.description;
                    if (imageUrl.length() > 0 && imageUrl.contains("src='")) {
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src='") + 5, imageUrl.lastIndexOf("'"));
                        imageUrl = imageUrl.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (imageUrl.length() > 0 && imageUrl.contains("src=")) {
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src=\"") + 5, imageUrl.lastIndexOf("\""));
                    } else {
                        imageUrl = "";
                    }
                    String name = item.title;

                    String movieUrl = item.enclosure.url;
                    String movieId = "";
                    // The movie id is everything after ?film= or /info/ in the enclosure URL, so
                    // ...?film=123 gives 123; with neither marker it stays empty.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    // MovieDetailsActivity receives the name, id, poster URL and enclosure URL
                    // under these four keys.
                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                    movieDetailsIntent.putExtra("movieName", name);
                    movieDetailsIntent.putExtra("movieId", movieId);
                    movieDetailsIntent.putExtra("moviePoster", imageUrl);
                    movieDetailsIntent.putExtra("movieUrl", movieUrl);
                    startActivity(movieDetailsIntent);
                    // Replaces the default activity transition with a fade.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * NEW restarts at page 1 and replaces the list; MORE fetches the next page and appends it.
     */
    public enum QueryType {
        NEW,
        MORE
    }
}
