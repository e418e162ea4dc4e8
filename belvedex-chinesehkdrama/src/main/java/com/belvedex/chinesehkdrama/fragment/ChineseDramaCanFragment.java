/*
 * Shows the items of one fixed channel from MovieApi as a three-column grid of cards, and opens
 * MovieDetailsActivity when a card is tapped. queryData fetches a page off the main thread and
 * handles it on the main thread. A NEW query replaces categoryMovieList from page 1, and a MORE
 * query appends the next page. Pull-to-refresh and the retry button start NEW queries, while the
 * inner adapter, which reads the same list, starts MORE queries from its scroll listener until
 * isFinishedLoadMore is set. isQuerying lets only one request run at a time.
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

/**
 * <p>
 * A {@link Fragment} subclass.
 */
public class ChineseDramaCanFragment extends Fragment implements CustomButtonView.OnClickListener {
    /**
     * NEW reloads from page 1 and replaces the list; MORE asks for currentPage + 1 and appends the
     * result.
     */
    public enum QueryType {
        NEW,
        MORE
    }

    private MainActivity activity;

    private CompositeSubscription compositeSubscription;

    private CustomAdapter adapter;
    private ArrayList<RSS.Channel.Item> categoryMovieList;
    /**
     * Page number of the latest request, starting at 1; a MORE query raises it before the request,
     * and a failed MORE query lowers it again.
     */
    private int currentPage;
    /**
     * Becomes true once a response shows no further page, either because it had no items or
     * because no next-page marker ends it; the load-more listener then ignores scroll triggers
     * until a refresh clears it.
     */
    private boolean isFinishedLoadMore;
    /**
     * Set before a request starts and cleared in onCompleted or onError, so queryData calls made
     * while a request runs are dropped, not queued.
     */
    private boolean isQuerying;
    private String categoryChannel;
    private int totalPage;

    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    public ChineseDramaCanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chinese_drama_can, container, false);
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

        // The fourth channel of the array is the only one this fragment loads.
        categoryChannel = getResources().getStringArray(R.array.category_channel_array)[3];

        retryBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The end marker is cleared first so that a refreshed list can page again even if
                // the earlier load reached the last page.
                isFinishedLoadMore = false;
                queryData(QueryType.NEW);
            }
        });

        // The layout manager must be set before the adapter is built, because the CustomAdapter
        // constructor attaches its scroll listener only when it finds a GridLayoutManager here.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CustomAdapter();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the end is reached the trigger is ignored, but the adapter's loading flag
                // stays set until the next response calls setLoaded.
                if (!isFinishedLoadMore)
                    queryData(QueryType.MORE);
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
            // The hint can arrive while no activity is attached, so the activity is looked up here
            // with a null check instead of reading the field set in onViewCreated.
            Activity activity = getActivity();

            if (activity != null) {
                ImageView logoImageView = (ImageView) activity.findViewById(R.id.logo_white);// find the imageview in the activity

                // Only a stored index of 1 picks the Chinese logo; every other value picks the
                // English one.
                int defaultLocaleIndex = SharedPreferencesStorage.getIntValue(activity, "LOCALE");

                if (defaultLocaleIndex == 1){ // zh
                    logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_can_ch_drama_zh));
                }
                else{ // en(0)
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

        // Stops pending requests so their callbacks do not touch views after they are gone; a
        // view created again starts its own request in onViewCreated.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    private void queryData(final QueryType queryType) {
        final View mainLoadingView = activity.findViewById(R.id.main_loading_view);

        // A running request's callbacks re-arm scrolling, so dropping this call loses no trigger
        // for good.
        if(this.categoryChannel == null || isQuerying)
            return;

        isQuerying = true;

        // Example: after pages 1 and 2 were loaded, a MORE call requests page 3, while a NEW call
        // goes back to page 1.
        if (queryType == QueryType.NEW) {
            currentPage = 1;
        } else
            currentPage++;

        // The pull-to-refresh spinner is shown only when the full-screen loading view is not
        // already showing, such as after the retry button.
        if (loadingView.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // The request runs on the io scheduler and every callback below runs on the main thread,
        // so they can touch views and the adapter directly.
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
                        // clear() drops finished subscriptions but keeps the composite usable for
                        // the next request. unsubscribe() in onDestroyView would not.
                        compositeSubscription.clear();

                        // The scroll trigger is re-armed only after the whole response has been
                        // handled, so scrolling during the request cannot ask for the same page
                        // twice.
                        adapter.setLoaded();
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-arms the scroll trigger, and a failed load-more gives its page
                        // number back so the next scroll asks for that page again.
                        adapter.setLoaded();
                        if (queryType == QueryType.MORE)
                            currentPage--;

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
                    public void onNext(RSS rss) {
                        RSS.Channel channel = rss.channel;

                        // MORE appends after the entries already shown, so the trailing markers
                        // removed below always belong to this page.
                        if (queryType == QueryType.NEW) {
                            categoryMovieList = (ArrayList<RSS.Channel.Item>) channel.itemList;
                        } else {
                            categoryMovieList.addAll(channel.itemList);
                        }

                        if(channel.itemList.size() > 0){
                            // trailing "back"/"next" navigation items are not movies
                            int removeCount = 1;
                            RSS.Channel.Item item = channel.itemList.get(channel.itemList.size() - 1);

                            // Example: a page ending with a next entry and then a back entry gives
                            // removeCount 2 and checks the next entry; a page ending with only a
                            // back entry keeps removeCount 1 and checks that entry.
                            if(item.description.contains("icon-back.png") && channel.itemList.size() > 1){
                                item = channel.itemList.get(channel.itemList.size() - 2);
                                if(item.description.contains("icon-next.png"))
                                    removeCount = 2;
                            }

                            // This entry's link or icon decides whether another page exists.
                            item = channel.itemList.get(channel.itemList.size() - removeCount);

                            // A link carrying "&page=" means more pages follow. The removeCount
                            // trailing entries are dropped here.
                            if (item.enclosure.url.contains("&page=")){
                                isFinishedLoadMore = false;
                                for(int i = 0; i < removeCount; i++)
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                            }
                            else if (item.description.contains("icon-next.png")){
                                isFinishedLoadMore = false;
                                for(int i = 0; i < removeCount; i++)
                                    categoryMovieList.remove(categoryMovieList.size() - 1);
                            }
                            else if (item.description.contains("icon-back.png")){
                                // In this branch removeCount is 1, because a next entry before the
                                // back entry would have matched the branch above; only the back
                                // entry is dropped and paging stops.
                                isFinishedLoadMore = true;
                                categoryMovieList.remove(categoryMovieList.size() - 1);

                            }
                            else{
                                // The last entry is an ordinary item, so nothing is removed and no
                                // further page is requested.
                                isFinishedLoadMore = true;
                            }
                        }
                        else {// no items returned
                            isFinishedLoadMore = true;
                        }

                        adapter.notifyDataSetChanged();

                    }
                });

        compositeSubscription.add(rxSubscription);
    }

    @Override
    public void onClick(View v) {
        // Showing the full-screen loading view also keeps the swipe spinner hidden for this reload
        // from page 1.
        if (v == retryBtn) {
            loadingView.setVisibility(View.VISIBLE);
            queryData(QueryType.NEW);
        }
    }

    /**
     * Adapter over the fragment's categoryMovieList. It must be created after onViewCreated has
     * set activity and the recycler's layout manager, because its field initialisers and its
     * constructor read them.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int expectedWidth = DisplayManager.getScreenWidthInPX(activity) / 2;
        private int expectedHeight = expectedWidth + expectedWidth / 2;

        /**
         * True from a scroll trigger until the next response calls setLoaded, so one approach to
         * the end fires onLoadMore only once.
         */
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;
        private int totalItemCount;
        private int visibleThreshold = 1;

        public CustomAdapter() {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();

                        // Fires when the last fully visible position is within visibleThreshold of
                        // the end. Example: with 30 items and last fully visible position 29, 30
                        // <= 30 asks for a load; at position 27, 30 <= 28 does nothing.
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
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final boolean isItemHolder = holder instanceof ItemViewHolders;

            try {
                if (isItemHolder && categoryMovieList.size() > 0) {
                    RSS.Channel.Item item = categoryMovieList.get(position);

                    String imageUrl = item.description;

                    // The poster URL is cut out of the description HTML. With single quotes it is
                    // the text between src=' and the last single quote, with 150x84 size
                    // parameters swapped for 300x450; with double quotes it is the text between
                    // src=" and the last double quote.
                    if (imageUrl.length() > 0 && imageUrl.contains("src='")){
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src='") + 5, imageUrl.lastIndexOf("'"))
                                .replace("&w=150&h=84", "&w=300&h=450");
                    }
                    else if (imageUrl.length() > 0 && imageUrl.contains("src=")){
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src=\"") + 5, imageUrl.lastIndexOf("\""));
                    }
                    else
                        imageUrl = "";

                    // The title view is fixed at three lines so every card's text area has the
                    // same height.
                    final String name = item.title;

                    ((ItemViewHolders) holder).childTitleTextView.setLines(3);
                    ((ItemViewHolders) holder).childTitleTextView.setText(name.trim() + "\r\n\r\n");

                    // With no URL found, Picasso is not called and a recycled view shows the
                    // default cover, not the poster of the item it showed before.
                    if (imageUrl.length() > 0) {
                        // The default cover stays in place until the poster has loaded into this
                        // recycled view.
                        Picasso.with(activity)
                                .load(imageUrl)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(((ItemViewHolders) holder).childImageView);
                    }
                    else {
                        Picasso.with(activity).cancelRequest(((ItemViewHolders) holder).childImageView);
                        ((ItemViewHolders) holder).childImageView.setImageResource(R.drawable.ic_default_cover);
                    }

                }
            } catch (Exception e) {
                // A failure while binding one cell, such as quote positions that give an invalid
                // substring range, is printed instead of thrown, so one bad entry does not stop
                // the list.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list after onNext has removed its trailing navigation entries.
            return categoryMovieList.size();
        }

        /**
         * Card holder whose title and image fields are filled by ButterKnife in the constructor;
         * the whole card is the click target.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View itemView;
            @BindView(R.id.child_title) TextView childTitleTextView;
            @BindView(R.id.child_image) ImageView childImageView;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // getAdapterPosition can return NO_POSITION (-1) while the adapter is
                    // updating; get then throws, and the catch below drops the tap.
                    RSS.Channel.Item item = categoryMovieList.get(getAdapterPosition());

                    String imageUrl = item.description;

                    // Uses the same extraction as onBindViewHolder, so the details screen gets the
                    // same poster URL as the card.
                    if (imageUrl.length() > 0 && imageUrl.contains("src='")) {
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src='") + 5, imageUrl.lastIndexOf("'"))
                                .replace("&w=150&h=84", "&w=300&h=450");
                    } else if (imageUrl.length() > 0 && imageUrl.contains("src=")) {
                        imageUrl = imageUrl.substring(imageUrl.indexOf("src=\"") + 5, imageUrl.lastIndexOf("\""));
                    } else
                        imageUrl = "";

                    final String name = item.title;
                    final String movieUrl = item.enclosure.url;
                    String movieId = "";

                    // The id is everything after ?film= or /info/ in the link, so a link ending in
                    // ?film=123 gives 123; any other link gives an empty id.
                    if (movieUrl.contains("?film="))
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    else if (movieUrl.contains("/info/"))
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);

                    // The details screen receives the name, id, poster URL and full link as string
                    // extras, and the fade animations replace the default transition.
                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    intent.putExtra("movieName", name);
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
