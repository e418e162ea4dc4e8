/*
 * Shows one paged RSS feed of dramas as a three-column grid, loads further pages on demand and
 * opens a details screen on tap. onViewCreated sets up state and the adapter, then queryData
 * fetches page 1; pull-to-refresh and the retry button restart at page 1, while scrolling to the
 * grid's end asks for the next page. Each request runs on an IO thread, and its callbacks on the
 * main thread fill categoryMovieList, which the adapter reads directly, and strip the feed's
 * trailing navigation entries to decide whether more pages exist. isQuerying lets only one request
 * run at a time.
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

public class ChineseDramaEnFragment extends Fragment implements CustomButtonView.OnClickListener{

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    private CustomAdapter adapter;
    private MainActivity activity;

    private String categoryChannel;
    /**
     * Becomes true once a page shows no further paging link; the load-more listener then stops
     * asking for pages until a refresh clears it.
     */
    private boolean isFinishedLoadMore;
    /**
     * 1-based number of the last page requested.
     */
    private int currentPage;
    private int totalPage;
    /**
     * Set when a request starts and cleared in onError or onCompleted; queryData ignores calls
     * while it is set, so overlapping refresh and load-more triggers are dropped, not queued.
     */
    private boolean isQuerying;

    private CompositeSubscription compositeSubscription;
    /**
     * Shared with CustomAdapter, which reads it for item count, binding and clicks.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;

    /**
     * NEW restarts at page 1 and replaces the list; MORE requests the following page and appends
     * to it.
     */
    public enum QueryType {
        NEW,
        MORE
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chinese_drama_en, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity)getActivity();
        isFinishedLoadMore = false;
        isQuerying = false;

        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;
        // The third entry of the channel array selects the feed this fragment lists; queryData
        // does nothing while it is null.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[2];

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // Must come before the adapter is built, because CustomAdapter's constructor only attaches
        // its scroll listener when the layout manager is already a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the last page was already seen the query is skipped, yet the adapter still
                // marks itself loading, so no further triggers fire until a later request ends and
                // calls setLoaded.
                if(!isFinishedLoadMore) queryData(QueryType.MORE);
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
        if(isVisibleToUser){
            // The hint can be set while no activity is attached, so the logo is only swapped when
            // one is.
            Activity act = getActivity();
            if(act != null) {
                ImageView logoImageView = (ImageView) act.findViewById(R.id.logo_white);
                // A stored LOCALE of 1 picks ic_en_ch_drama_zh for the header logo; any other
                // value picks ic_en_ch_drama_en.
                int locale = SharedPreferencesStorage.getIntValue(act, "LOCALE");
                if (locale == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_ch_drama_zh));
                } else {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_ch_drama_en));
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
        // Stops in-flight requests so their callbacks don't touch views after destroy. A view
        // created again starts its own request in onViewCreated.
        if(compositeSubscription != null && !compositeSubscription.isUnsubscribed()){
            compositeSubscription.unsubscribe();
        }
    }

    private void queryData(final QueryType queryType) {
        // This view belongs to the activity's layout; both callbacks hide it.
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);
        if(categoryChannel != null && !isQuerying) {
            isQuerying = true;

            // Example: after pages 1 and 2 a MORE asks for page 3, while a NEW always asks for
            // page 1 again.
            if(queryType == QueryType.NEW) currentPage = 1;
            else currentPage++;

            // While the full-screen loading view is up, as on a first load or retry, the swipe
            // spinner stays off so only one indicator shows.
            if(loadingView.getVisibility() != View.VISIBLE) swipeRefreshLayout.setRefreshing(true);

            Subscription rxSubscription = MovieApi.getInstance(activity).getMovieByChannel(categoryChannel, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {
                        @Override
                        public void onNext(RSS rss) {
                            RSS.Channel channel = rss.channel;

                            // NEW keeps the response's list object itself, so the removals below
                            // also shorten channel.itemList; MORE appends, leaving this page's
                            // entries at the end, where the trimming removes them.
                            if(queryType == QueryType.NEW) categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            else categoryMovieList.addAll((ArrayList<RSS.Channel.Item>) channel.itemList);

                            // Trailing "next"/"back" navigation entries are not movies; drop them and detect the last page
                            if(channel.itemList.size() > 0) {
                                // By default only the last entry is treated as navigation.
                                int removeCount = 1;
                                RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                                // The size check keeps the second-last lookup in range.
                                if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                    RSS.Channel.Item secondLastItem = channel.itemList.get(channel.itemList.size() - 2);
                                    if(secondLastItem.description.contains("icon-next.png")) removeCount = 2;
                                }

                                // Example: a page ending [..., next, back] gives removeCount 2 and
                                // examines "next". A page ending [..., back] examines "back"
                                // itself.
                                RSS.Channel.Item boundaryItem = channel.itemList.get(channel.itemList.size() - removeCount);
                                // A paging link in the examined entry means more pages remain.
                                // The removeCount navigation entries are dropped.
                                if (boundaryItem.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    for(int i = 0; i < removeCount; i++) categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else if (boundaryItem.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    for(int i = 0; i < removeCount; i++) categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else if (boundaryItem.description.contains("icon-back.png")) {
                                    // A back entry with no paging link marks the last page, and
                                    // only that one entry is removed; any other final entry is
                                    // kept as a movie and also ends paging.
                                    isFinishedLoadMore = true;
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }else isFinishedLoadMore = true;
                            }else isFinishedLoadMore = true;

                            // Redraws the whole grid, since NEW may have swapped the list and
                            // trimming changed its end.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Re-arms the scroll trigger, and a failed MORE asks for the same page
                            // again next time.
                            adapter.setLoaded();
                            // Example: a MORE for page 3 fails, currentPage drops back to 2, and
                            // the next MORE requests 3.
                            if(queryType == QueryType.MORE) currentPage--;

                            // A visible loading view means this was a first load or retry, so on
                            // failure it is swapped for the retry view.
                            if(loadingView.getVisibility() == View.VISIBLE) {
                                queryData(queryType);
                                retryView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }

                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // clear() unsubscribes and removes held subscriptions but leaves the
                            // composite usable for the next request. unsubscribe() in onDestroyView
                            // would not.
                            compositeSubscription.clear();
                            // Cleared last, after the views are reset, so the next query may
                            // start.
                            isQuerying = false;
                        }

                        @Override
                        public void onCompleted() {
                            // On success this runs after onNext and hides every loading indicator
                            // along with the retry view.
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            compositeSubscription.clear();

                            // Re-arms the scroll trigger only after onNext has updated the list.
                            adapter.setLoaded();
                            isQuerying = false;
                        }
                    });

            // Kept in the composite so onDestroyView can cancel it.
            compositeSubscription.add(rxSubscription);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryBtn) {
            // With the loading view shown, queryData keeps the swipe spinner off, and if this
            // attempt fails onError brings the retry view back.
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    /**
     * Binds each entry of categoryMovieList to a poster card and calls the load-more listener when
     * the last item is fully in view.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnLoadMoreListener onLoadMoreListener;
        /**
         * True from a load-more trigger until setLoaded; blocks repeat triggers while a page
         * loads.
         */
        private boolean loading;
        private int totalItemCount;
        /**
         * Example: a 1080 px wide screen gives a width of 540 and a height of 540 + 270 = 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);
        private int visibleThreshold = 1;

        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        public CustomAdapter() {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();

                        // Example: with 30 items and last fully visible position 29, 30 <= 29 + 1
                        // holds and the listener fires; at position 28 it does not.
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

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout;

            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);

            return new ItemViewHolders(layout);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            try {
                if(holder instanceof ItemViewHolders) {
                    if(categoryMovieList.size() > 0) {
                        RSS.Channel.Item item = categoryMovieList.get(position);
                        String poster = item.description;

                        // Example: "<img src='p.jpg?a&w=150&h=84'/>" yields "p.jpg?a&w=300&h=450",
                        // the text between the first src=' and the last single quote, with the
                        // size parameters replaced.
                        if (poster.length() > 0 && poster.contains("src='")) {
                            poster = poster.substring(poster.indexOf("src='") + 5, poster.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                        } else if (poster.length() > 0 && poster.contains("src=")) {
                            // The double-quoted form takes the text between src=" and the last
                            // double quote, with the size left unchanged.
                            poster = poster.substring(poster.indexOf("src=\"") + 5, poster.lastIndexOf("\""));
                        } else {
                            poster = "";
                        }
                        String movieName = item.title;

                        ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                        ((ItemViewHolders) holder).childTitleTextView.setText(movieName.trim() + "\r\n\r\n");

                        if(poster.length() > 0) {
                            Picasso.with(activity).load(poster)
                                    .placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).childImageView);
                        } else {
                            // A recycled view must not keep the poster of the item it showed before.
                            Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                            ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                        }
                    }
                }
            }catch(Exception e){
                // A failure while binding is printed, and the card keeps whatever was set before
                // it.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return categoryMovieList.size();
        }

        /**
         * Holds a card's image and title, bound by ButterKnife, and opens the details screen for
         * its entry on tap.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.child_image)
            ImageView childImageView;
            @BindView(R.id.child_title)
            TextView childTitleTextView;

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
                    // If the holder is no longer bound, getAdapterPosition returns NO_POSITION,
                    // the lookup throws into the catch below, and the tap is ignored.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());
                    String poster = item.description;

                    // The poster is derived the same way as in onBindViewHolder.
                    if (poster.length() > 0 && poster.contains("src='")) {
                        poster = poster.substring(poster.indexOf("src='") + 5, poster.lastIndexOf("'")).replace("&w=150&h=84", "&w=300&h=450");
                    } else if (poster.length() > 0 && poster.contains("src=")) {
                        poster = poster.substring(poster.indexOf("src=\"") + 5, poster.lastIndexOf("\""));
                    } else {
                        poster = "";
                    }
                    String movieName = item.title;
                    String movieUrl = item.enclosure.url;
                    String movieId = "";

                    // Example: a URL ending "?film=123" gives the id "123", and one with
                    // "/info/abc" gives "abc"; any other URL leaves the id empty.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                    movieDetailsIntent.putExtra("movieName", movieName);
                    movieDetailsIntent.putExtra("movieId", movieId);
                    movieDetailsIntent.putExtra("moviePoster", poster);
                    movieDetailsIntent.putExtra("movieUrl", movieUrl);
                    startActivity(movieDetailsIntent);
                    // A fade replaces the default transition into the details screen.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
