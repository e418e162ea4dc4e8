/*
 * Shows a three-column grid of drama items from one paged RSS channel, with pull-to-refresh, a
 * retry button and more pages loaded on scroll. onViewCreated resets the state, builds the adapter
 * and starts the first NEW query. The swipe listener and the retry button restart from page 1, and
 * the adapter's scroll listener asks for the next page. queryData lets only one request run at a
 * time: it fetches on an IO thread, handles results on the main thread, replaces or extends the
 * shared item list and strips paging marker items. The adapter reads that same list to build
 * cells, and a click opens a details screen.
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

public class HKDramaFragment extends Fragment implements CustomButtonView.OnClickListener {
    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    private CustomAdapter adapter;
    private MainActivity activity;
    private CompositeSubscription compositeSubscription;

    /**
     * The adapter reads this field directly, so replacing it on a NEW result takes effect without
     * handing the adapter a new list.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;

    /**
     * One-based page number. A NEW query resets it to 1, each MORE query adds one before the
     * request (2 becomes 3), and a failed MORE query takes that one back.
     */
    private int currentPage;
    private int totalPage;
    private String categoryChannel;
    /**
     * Set true when a page shows no further page, which makes onLoadMore do nothing. It is set
     * false again on pull-to-refresh and when a page has a next marker.
     */
    private boolean isFinishedLoadMore;
    /**
     * True from the start of a request until onCompleted or onError. Any queryData call made in
     * between is ignored.
     */
    private boolean isQuerying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hk_drama, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.activity = (MainActivity) getActivity();
        this.isFinishedLoadMore = false;
        this.isQuerying = false;
        this.compositeSubscription = new CompositeSubscription();
        this.categoryMovieList = new ArrayList<>();
        this.currentPage = 1;
        this.totalPage = 0;
        // Index 1 of the category array is the channel name sent with every request from this
        // fragment.
        this.categoryChannel = this.getResources().getStringArray(R.array.category_channel_array)[1];
        this.retryBtn.setOnClickListener(this);
        this.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first lets load-more work again once the refreshed first page
                // arrives.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 3));
        // This must come after setLayoutManager, because the adapter's constructor adds its scroll
        // listener only when the layout manager is already a GridLayoutManager.
        this.adapter = new CustomAdapter();
        this.adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isFinishedLoadMore) {
                    queryData(QueryType.MORE);
                }
            }
        });
        this.recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setHasFixedSize(true);

        this.queryData(QueryType.NEW);
    }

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
        // unsubscribe
        if (this.compositeSubscription != null && !this.compositeSubscription.isUnsubscribed()) {
            // This stops pending callbacks from touching views after they are destroyed; a view
            // created again starts its own request in onViewCreated.
            this.compositeSubscription.unsubscribe();
        }
    }

    // query video data
    private void queryData(final QueryType queryType) {
        // This view belongs to the activity's layout, not this fragment's. It is hidden when the
        // request ends either way.
        final View mainLoadingView = this.activity.findViewById(R.id.main_loading_view);
        if (this.categoryChannel != null && !this.isQuerying) {
            // detect if it is querying
            this.isQuerying = true;
            if (queryType == QueryType.NEW) {
                this.currentPage = 1;
            } else {
                this.currentPage += 1;
            }
            // The swipe spinner is shown only when the full-screen loading view is not showing, so
            // the two indicators never appear together.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // subscribe feed rss by channel
            Subscription rxSubscription = MovieApi.getInstance(this.activity).getMovieByChannel(this.categoryChannel, this.currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RSS>() {
                        // observeOn delivers this on the main thread, so the list and adapter are
                        // changed on the same thread that draws them.
                        @Override
                        public void onNext(RSS rss) {
                            // query data ok
                            RSS.Channel channel = rss.channel;
                            // retrieve it if new request; append it if load more request
                            if (queryType == QueryType.NEW) {
                                // A NEW result takes the feed's own list in place of the old one.
                                // The cast expects that list to be an ArrayList.
                                categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            } else {
                                categoryMovieList.addAll(channel.itemList);
                            }
                            // page validation
                            if (channel.itemList.size() > 0) {
                                // indexStep counts the trailing paging items. For [a, b, next,
                                // back], indexStep is 2 and indexItem is "next", so both markers
                                // are removed and loading stays open. For [a, b, back], the back
                                // item is removed and loading stops. For [a, b, next], one item is
                                // removed and loading stays open. For [a, b, c], nothing is
                                // removed and loading stops.
                                int indexStep = 1;
                                RSS.Channel.Item lastItem = channel.itemList.get(channel.itemList.size() - 1);
                                if (channel.itemList.size() > 1 && lastItem.description.contains("icon-back.png")) {
                                    RSS.Channel.Item secondLastItem = channel.itemList.get(channel.itemList.size() - 2);
                                    if (secondLastItem.description.contains("icon-next.png")) {
                                        indexStep = 2;
                                    }
                                }
                                RSS.Channel.Item indexItem = channel.itemList.get(channel.itemList.size() - indexStep);
                                // A paging link in the enclosure URL takes precedence over the
                                // icons and, like a next icon, removes indexStep items. Removal
                                // works from the end of categoryMovieList because this page's
                                // items were just appended or assigned there.
                                if (indexItem.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < indexStep; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if (indexItem.description.contains("icon-next.png")) {
                                    isFinishedLoadMore = false;
                                    for (int i = 0; i < indexStep; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                } else if (indexItem.description.contains("icon-back.png")) {
                                    // A back marker with no next marker means this is the last
                                    // page. Only that one marker item is dropped.
                                    isFinishedLoadMore = true;
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                } else {
                                    // No marker on the last item: all items are kept and this is
                                    // treated as the last page.
                                    isFinishedLoadMore = true;
                                }
                            } else {
                                // An empty page ends paging. The list is unchanged for MORE, or
                                // left empty for NEW.
                                isFinishedLoadMore = true;
                            }
                            // A full refresh, because a NEW result may replace every row.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCompleted() {
                            // Hides every loading indicator and re-arms the scroll trigger.
                            // isQuerying is cleared last, after which the next refresh, retry or
                            // load-more can start.
                            retryView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // clear unsubscribes and removes the finished subscription but, unlike
                            // unsubscribe, leaves the set usable for later requests.
                            compositeSubscription.clear();
                            adapter.setLoaded();
                            isQuerying = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Re-arm the scroll trigger, and let the next load-more ask again
                            // for the page that failed.
                            adapter.setLoaded();
                            if (queryType == QueryType.MORE) {
                                currentPage -= 1;
                            }
                            // query failed, show retry view
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                queryData(queryType);
                                retryView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                            // When the full loading view was not showing, as during
                            // pull-to-refresh or load-more, a failure only stops the indicators
                            // and keeps the current list on screen.
                            mainLoadingView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            compositeSubscription.clear();
                            isQuerying = false;
                        }

                    });
            // Kept in the set so that onDestroyView can cancel a request that is still running.
            this.compositeSubscription.add(rxSubscription);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == retryBtn) {
            // Showing the full loading view first keeps the swipe spinner off. It also lets a
            // failure of this request bring the retry view back.
            this.loadingView.setVisibility(View.VISIBLE);
            this.queryData(QueryType.NEW);
        }
    }

    // define query type
    public enum QueryType {
        NEW,
        MORE
    }


    /**
     * An inner class that reads the fragment's item list, activity and recycler view directly.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Half the screen width, with the height 1.5 times that. For example, 1080 px gives 540 by
         * 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * Load-more fires when the count is at most the last completely visible position plus this
         * value. With 30 items and position 29 fully visible, 30 <= 30 triggers it.
         */
        private int visibleThreshold = 1;
        private int totalItemCount;

        public CustomAdapter() {
            // With any other layout manager no scroll listener is added, so more pages are never
            // requested.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        // loading stays true after the trigger, so further scrolling does not fire
                        // again until setLoaded. This holds even when the listener skips the
                        // request because paging has finished.
                        if (!loading && totalItemCount <= (lastItem + visibleThreshold)) {
                            // End has been reached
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
         * Called from both onCompleted and onError, so a failed page can be triggered again by
         * scrolling.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row uses the same card layout and the same holder type.
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_grid_card_view_row, viewGroup, false);
            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ItemViewHolders) {
                try {
                    if (categoryMovieList.size() > 0) {
                        RSS.Channel.Item item = categoryMovieList.get(position);
                        String childImageUrl = item.description;
                        // Finds the image URL in the description's HTML: the text between "src='"
                        // and the last single quote. Thumbnail size values are switched to a
                        // larger poster size, so "<img src='a&w=150&h=84'>" gives "a&w=300&h=450".
                        if (childImageUrl.length() > 0 && childImageUrl.contains("src='")) {
                            childImageUrl = childImageUrl.substring(childImageUrl.indexOf("src='") + 5, childImageUrl.lastIndexOf("'"));
                            childImageUrl = childImageUrl.replace("&w=150&h=84", "&w=300&h=450");
                        } else if (childImageUrl.length() > 0 && childImageUrl.contains("src=")) {
                            // For a description that uses double quotes, the URL is the text from
                            // just after "src=\"" up to the last double quote.
                            childImageUrl = childImageUrl.substring(childImageUrl.indexOf("src=\"") + 5, childImageUrl.lastIndexOf("\""));
                        } else {
                            childImageUrl = "";
                        }
                        String childTitle = item.title;
                        ((ItemViewHolders) viewHolder).childTitleTextView.setLines(3);
                        ((ItemViewHolders) viewHolder).childTitleTextView.setText(childTitle.trim() + "\r\n\r\n");
                        // With no URL found, Picasso is not called and a recycled view shows the
                        // default cover, not the image of the item it showed before.
                        if (childImageUrl.length() > 0) {
                            Picasso.with(activity).load(childImageUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) viewHolder).childImageView);
                        } else {
                            Picasso.with(activity).cancelRequest(((ItemViewHolders) viewHolder).childImageView);
                            ((ItemViewHolders) viewHolder).childImageView.setImageResource(R.drawable.ic_default_cover);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while binding, such as from substring, is printed, and the
                    // cell keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Follows the current shared list, so after the list field is replaced,
            // notifyDataSetChanged shows the new list's size.
            return categoryMovieList.size();
        }

        /**
         * One grid cell. Its fields are filled by the matching _ViewBinding class when
         * ButterKnife.bind runs.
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
                // The whole card responds to clicks, not just the image or the title.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // If the holder has no adapter position, get is called with -1 and throws. The
                    // catch below prints it, so the click does nothing.
                    RSS.Channel.Item item = categoryMovieList.get(this.getAdapterPosition());
                    String childImageUrl = item.description;
                    // The same image URL extraction as in onBindViewHolder, so the details screen
                    // gets the same poster URL the cell loaded.
                    if (childImageUrl.length() > 0 && childImageUrl.contains("src='")) {
                        childImageUrl = childImageUrl.substring(childImageUrl.indexOf("src='") + 5, childImageUrl.lastIndexOf("'"));
                        childImageUrl = childImageUrl.replace("&w=150&h=84", "&w=300&h=450");
                    } else if (childImageUrl.length() > 0 && childImageUrl.contains("src=")) {
                        childImageUrl = childImageUrl.substring(childImageUrl.indexOf("src=\"") + 5, childImageUrl.lastIndexOf("\""));
                    } else {
                        childImageUrl = "";
                    }
                    String childTitle = item.title;
                    String childUrl = item.enclosure.url;
                    String childId = "";
                    // The id is everything after "?film=" or, failing that, after "/info/". For
                    // example, "x?film=123" gives "123". If neither is present, the id is an empty
                    // string.
                    if (childUrl.contains("?film=")) {
                        childId = childUrl.substring(childUrl.indexOf("?film=") + 6);
                    } else if (childUrl.contains("/info/")) {
                        childId = childUrl.substring(childUrl.indexOf("/info/") + 6);
                    }
                    // Passes the title, id, poster URL and enclosure URL under these four keys to
                    // the details screen.
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", childTitle);
                    intent.putExtra("movieId", childId);
                    intent.putExtra("moviePoster", childImageUrl);
                    intent.putExtra("movieUrl", childUrl);
                    startActivity(intent);
                    // Swaps the default activity animation for a fade in and fade out.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
