/*
 * Shows a drama channel's items in a three-column grid, loaded page by page from a feed, with
 * pull-to-refresh, loading more on scroll, and a retry view. onViewCreated resets the paging
 * state, builds the adapter and starts a NEW query. After that, a swipe asks for a NEW query, and
 * the adapter's scroll listener asks for MORE unless the last page has been seen. queryData allows
 * one request at a time through isQuerying. It fills the shared categoryMovieList and strips the
 * feed's trailing Next/Back entries, which decide whether more pages exist. Tapping a grid cell
 * opens MovieDetailsActivity for that item.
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

public class ChineseDramaEnFragment extends Fragment implements CustomButtonView.OnClickListener {

    private MainActivity activity;
    /**
     * Shared with the adapter, which reads its size and items through this field, so replacing the
     * reference in onNext is seen by the grid.
     */
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    /**
     * Set by onNext once a page shows no next-page marker; while true, scrolling asks for no more
     * pages.
     */
    private boolean isFinishedLoadMore;
    private CompositeSubscription compositeSubscription;
    /**
     * The 1-based page number sent with the request; it is the page being fetched or last fetched.
     */
    private int currentPage;
    private int totalPage;
    private String categoryChannel;
    /**
     * True from the moment a request starts until onCompleted or onError, so overlapping scroll or
     * swipe triggers are dropped.
     */
    private boolean isQuerying;

    public enum QueryType {
        NEW, MORE;

        private QueryType() {
        }
    }

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    private CustomAdapter adapter;

    public ChineseDramaEnFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chinese_drama_en, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity) getActivity();

        isFinishedLoadMore = false;
        isQuerying = false;

        compositeSubscription = new CompositeSubscription();
        categoryMovieList = new ArrayList<>();
        currentPage = 1;
        totalPage = 0;

        // Index 2 of the channel array picks the channel this tab loads.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[2];

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // The layout manager must be set before the adapter is built, because the adapter's
        // constructor adds its scroll listener only when it finds a GridLayoutManager here.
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

        queryData(QueryType.NEW);

    }

    /**
     * Changes the shared header logo when this page becomes visible. A stored LOCALE of 1 picks
     * the Chinese logo, and any other value picks the English one. The activity can still be null
     * if the hint arrives before the fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);
                if(SharedPreferencesStorage.getIntValue(activity, "LOCALE") == 1) {
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_en_ch_drama_zh));
                }else{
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
        // A view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * NEW sets the page number to 1 and MORE adds one to it. So MORE after page 2 asks for page 3,
     * and if that fails onError puts the number back to 2. A call made while another request is
     * running does nothing, including page changes.
     */
    private void queryData(final QueryType queryType) {

        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        if (categoryChannel != null && !isQuerying) {

            isQuerying = true;

            if(queryType == QueryType.NEW){
                currentPage = 1;
            }else{
                currentPage++;
            }

            // When the full-screen loading view is already showing, the swipe spinner is not
            // started on top of it.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // The request runs on an IO thread and every callback below runs on the main thread,
            // so they may touch views directly.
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
                            // clear drops the finished subscription but leaves the composite
                            // usable for the next request; unsubscribe would not.
                            compositeSubscription.clear();
                            // Lets the scroll listener fire again for the next page.
                            adapter.setLoaded();
                            isQuerying = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Re-arms the scroll trigger, and a failed MORE gives its page number
                            // back so the next scroll asks for that page again.
                            adapter.setLoaded();
                            if(queryType == QueryType.MORE){
                                currentPage--;
                            }
                            // If the failure happened under the full-screen loading view, that
                            // view is swapped for the retry view.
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
                        public void onNext(RSS moviesResponse) {
                            RSS.Channel channel = moviesResponse.channel;

                            if(queryType == QueryType.NEW){
                                // A NEW page replaces the whole list, and a MORE page is appended.
                                // Either way the page's trailing entries end up at the end of
                                // categoryMovieList, where the removals below expect them.
                                categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                            }else{
                                categoryMovieList.addAll(channel.itemList);
                            }

                            if(channel.itemList.size() > 0) {
                                int removeCount = 1; //Number of pagination items at the end of the list
                                // Works out how many of the page's last entries are paging
                                // controls. Example: if the last entry has the back icon and the
                                // one before it has the next icon, removeCount is 2 and
                                // pageRSSItem is the Next entry. If the last entry has the back
                                // icon but the one before it has no next icon, removeCount stays
                                // 1.
                                RSS.Channel.Item item = channel.itemList.get(channel.itemList.size() - 1);
                                if(channel.itemList.size() > 1 && item.description.contains("icon-back.png")){
                                    item = channel.itemList.get(channel.itemList.size() - 2);
                                    if(item.description.contains("icon-next.png")) {
                                        removeCount = 2;
                                    }
                                }
                                RSS.Channel.Item pageRSSItem = channel.itemList.get(channel.itemList.size() - removeCount);
                                // A page link in the control entry means a later page exists, so
                                // loading may go on.
                                if(pageRSSItem.enclosure.url.contains("&page=")) {
                                    isFinishedLoadMore = false;
                                    //Remove Next button, and Back button if counted
                                    for(int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                // Here Back, we need to remove Back, and Next button
                                }else if(pageRSSItem.description.contains("icon-next.png")){
                                    isFinishedLoadMore = false;
                                    for(int i = 0; i < removeCount; i++) {
                                        categoryMovieList.remove(categoryMovieList.size() - 1);
                                    }
                                }else if(pageRSSItem.description.contains("icon-back.png")){
                                    isFinishedLoadMore = true;
                                    //Remove Back button
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                                }else{
                                    isFinishedLoadMore = true;
                                }
                            }else{
                                // An empty page also ends paging.
                                isFinishedLoadMore = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
            compositeSubscription.add(rxSubscription);
        }
    }

    @Override
    public void onClick(View view) {
        // Shows the full-screen loading view so that both the swipe spinner and a second failure
        // are handled as for the first load, then restarts from page 1.
        if (view == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Half the screen width in pixels, and a height one and a half times that: a 1080 px wide
         * screen gives 540 by 810.
         */
        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + (expectedWidth / 2);

        /**
         * Set when the scroll listener asks for more, and cleared by setLoaded from onCompleted or
         * onError, so one scroll burst triggers one request.
         */
        private boolean loading;
        private int visibleThreshold;
        private int totalItemCount;
        private OnLoadMoreListener onLoadMoreListener;

        public CustomAdapter() {
            // A threshold of 1 fires only when the last item is fully visible.
            visibleThreshold = 1;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = gridLayoutManager.getItemCount();

                        int lastItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        // Example: with 20 items, the last fully visible position 19 gives 20 <=
                        // 20 and fires, while position 18 gives 20 <= 19 and does not.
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

        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View layoutView;

            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_card_view_row, parent, false);

            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // The size check skips binding while the list is empty.
                if (holder instanceof ItemViewHolders && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);

                    // A single-quoted src has its URL cut from after src=' to the last single
                    // quote, and its 150x84 size swapped for 300x450. For example,
                    // src='A&w=150&h=84' becomes A&w=300&h=450. A double-quoted src is cut between
                    // the quotes without resizing. Anything else gives an empty URL.
                    String posterUrl = item.description;
                    if(posterUrl.length() > 0 && posterUrl.contains("src='")) {
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src='") + 5, posterUrl.lastIndexOf("'"));
                        posterUrl = posterUrl.replace("&w=150&h=84", "&w=300&h=450");
                    }else if(posterUrl.length() > 0 && posterUrl.contains("src=")) {
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src=\"") + 5, posterUrl.lastIndexOf("\""));
                    }else{
                        posterUrl = "";
                    }

                    String title = item.title;
                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(title.trim() + "\r\n\r\n");

                    // With no poster URL, a recycled image view shows the default cover, not
                    // the poster of the item it showed before.
                    if(posterUrl.length() > 0) {
                        Picasso.with(activity).load(posterUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).childImageView);
                    }else{
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                        ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's current list, so the count follows any NEW replacement.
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
                itemView.setOnClickListener(this);
            }

            /**
             * Builds the same poster URL as onBindViewHolder and takes the movie id from the item
             * link, as the text after "?film=" or "/info/", each 6 characters long. A link ending
             * in ?film=123 gives 123, and a link with neither marker gives an empty id. If the
             * holder has left the adapter, getAdapterPosition returns -1 and the list lookup
             * throws, which the catch logs.
             */
            @Override
            public void onClick(View view) {
                try {
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());

                    String posterUrl = item.description;
                    if(posterUrl.length() > 0 && posterUrl.contains("src='")){
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src='") + 5, posterUrl.lastIndexOf("'"));
                        posterUrl = posterUrl.replace("&w=150&h=84", "&w=300&h=450");
                    }else if(posterUrl.length() > 0 && posterUrl.contains("src=")){
                        posterUrl = posterUrl.substring(posterUrl.indexOf("src=\"") + 5, posterUrl.lastIndexOf("\""));
                    }else{
                        posterUrl = "";
                    }

                    String title = item.title;
                    String movieId = "";
                    String moviePageLink = item.enclosure.url;
                    if(moviePageLink.contains("?film=")) {
                        movieId = moviePageLink.substring(moviePageLink.indexOf("?film=") + 6);
                    }else if(moviePageLink.contains("/info/")){
                        movieId = moviePageLink.substring(moviePageLink.indexOf("/info/") + 6);
                    }

                    // Passes the name, id, poster and link under these keys to the details screen.
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", title);
                    intent.putExtra("movieId", movieId);
                    intent.putExtra("moviePoster", posterUrl);
                    intent.putExtra("movieUrl", moviePageLink);
                    startActivity(intent);
                    // Replaces the default window animation with a fade for the move to the
                    // details screen.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
