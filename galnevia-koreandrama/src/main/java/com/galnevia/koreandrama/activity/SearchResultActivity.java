/*
 * Lets the user search dramas by keyword and shows the results in a paged grid, with a native ad
 * above it. A button search or a swipe refresh runs querySearchData as a NEW query that replaces
 * the list, and scrolling to the grid's end runs a MORE query that appends to it; isQuerying lets
 * only one request run at a time. Each request body is JSON encrypted with a fresh key that
 * travels with the request, and the reply is decrypted with that same key, parsed with Gson into
 * searchArrayList and drawn by GridViewAdapter. Tapping a cell opens MovieDetailsActivity with
 * that item's name, poster, link and an id cut from the link.
 */
package com.galnevia.koreandrama.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.api.SearchApi;
import com.galnevia.koreandrama.bean.SearchResultBean;
import com.galnevia.koreandrama.storage.SharedPreferencesStorage;
import com.galnevia.koreandrama.util.AESTool;
import com.galnevia.koreandrama.util.NativeAdsManager;
import com.galnevia.koreandrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SearchResultActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {

    @BindView(R.id.adView)
    View adView;

    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;

    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.load_more_layout)
    View loadMoreLayout;

    @BindView(R.id.grid_view)
    GridView gridView;

    /**
     * A {@link SwipeRefreshLayout} to refresh the search results.
     */
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.search_text_input)
    TextInputLayout searchTextInput;

    @BindView(R.id.search_edit_text)
    EditText searchEditText;

    @BindView(R.id.btn_search)
    CustomButtonView searchBtn;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    /**
     * Holds the running request so that onDestroy can cancel it; each request's callbacks clear it
     * when the request ends.
     */
    private CompositeSubscription compositeSubscription;

    /**
     * loadedId is rebuilt on every query. lastCheckDate keeps the lastModified of the first held
     * result after each parsed page and is sent with the next NEW query.
     */
    private String loadedId, editLoadedId, searchKeyword, selectedName, lastCheckDate;

    /**
     * Results shown by the grid, in the order the server sent them; NEW replaces the list and MORE
     * appends to it.
     */
    private ArrayList<SearchResultBean.Data> searchArrayList;

    private JSONArray searchJsonArray;

    private GridViewAdapter adapter;

    private AdLoader adLoader;

    private SearchResultActivity activity;

    /**
     * isFinishedLoadMore stops MORE queries after an empty page, isQuerying blocks a second
     * request while one runs, and isTop tells Back whether the grid shows its first row.
     */
    private boolean isFinishedLoadMore, isQuerying, isTop;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);

        // Kept for the inner listeners and the adapter, which need this activity as a Context.
        activity = this;

        searchArrayList = new ArrayList<>();
        searchJsonArray = new JSONArray();
        searchKeyword = new String();
        selectedName = new String();
        loadedId = new String();
        editLoadedId = new String();
        lastCheckDate = new String();
        // Starting at true means Back on a fresh screen closes it straight away.
        isTop = true;
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();

        // One loader asks for both app install and content ads. Whichever arrives shows its own
        // view and hides the other, but only once the loader has stopped loading.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native)).forAppInstallAd(
                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        try {
                            if (!adLoader.isLoading()) {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                // Show the app install ad.
                                NativeAdsManager.displayAppInstallAd(appInstallAd, nativeAppInstallAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).forContentAd(
                new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if (!adLoader.isLoading()) {
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);
                            // Show the content ad.
                            NativeAdsManager.displayContentAd(contentAd, nativeContentAdView);
                        }
                    }
                }
        ).withAdListener(new AdListener() {
            // Failures and clicks need no handling, so the ad views keep the visibility they
            // already had.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClicked() {
            }
        }).build();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own title TextView shows the screen name, so the default title is turned
        // off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.search_video));

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh runs the current keyword again as a first page and allows
                        // paging again.
                        isFinishedLoadMore = false;
                        querySearchData(QueryType.NEW);
                    }
                }
        );

        retryBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With a threshold of 0, a MORE query starts once the last item is on screen: 10
                // as the first visible item with 6 visible out of 16 gives 16 >= 16. The zero
                // check keeps an empty grid from querying before any search, and querySearchData
                // ignores the many repeat calls that scrolling makes while a request runs.
                final int threshold = 0;
                int lastItem = firstVisibleItem + visibleItemCount;
                // Back scrolls to the top first while the grid is scrolled down.
                isTop = firstVisibleItem == 0;
                if (lastItem + threshold >= totalItemCount && totalItemCount != 0 && !isFinishedLoadMore) {
                    querySearchData(QueryType.MORE);
                }
            }
        });

        // The dialog is indeterminate and cannot be cancelled by the user.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for a fresh ad each time the screen comes back, unless a load is still running.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the request keeps its callbacks from touching views after the activity is
        // gone.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }


    /**
     * NEW starts from the first page and replaces the results; MORE asks for the page after the
     * results already held and appends it.
     */
    public enum QueryType {
        NEW,
        MORE
    }


    /**
     * Builds the request for the given type, sends it on an IO thread and handles the reply on the
     * main thread. It returns at once while another query runs, so the scroll listener can call it
     * freely. isQuerying is cleared only in onCompleted or onError.
     */
    private void querySearchData(final QueryType queryType) {
        if (!isQuerying) {
            isQuerying = true;
            // A button search already shows the full loading view, so the swipe spinner appears
            // only for refreshes and paging.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            try {
                // Cleared so that MORE builds its id list from scratch instead of adding to the
                // previous request's ids.
                loadedId = new String();

                JSONObject sendJsonObject = new JSONObject();
                if (queryType == QueryType.NEW) {
                    // A new search pages again, whatever the previous one reached.
                    isFinishedLoadMore = false;
                    sendJsonObject.put("loadedId", loadedId);
                    sendJsonObject.put("lastCheckDate", lastCheckDate);
                    sendJsonObject.put("actionType", "QUERY_PUBLIC");
                } else if (queryType == QueryType.MORE) {
                    String lastDateTime = new String();
                    // Lists the ids of the last 100 held results, starting from the end, and takes
                    // the lastModified of the very last one. With ids a, b and c held, loadedId
                    // becomes 'c','b','a' and lastDateTime is the lastModified of c.
                    for (int count = 1; searchArrayList.size() >= count && count <= 100; count++) {
                        SearchResultBean.Data data = searchArrayList.get(searchArrayList.size() - count);
                        if (loadedId.length() > 0) {
                            loadedId += ",";
                        }
                        loadedId += "'" + data.id + "'";
                        if (count == 1) {
                            lastDateTime = data.lastModified;
                        }
                    }
                    // With no result held, lastDateTime stays empty and the request goes out with
                    // no loadedId, lastCheckDate or actionType.
                    if (lastDateTime.length() > 0) {
                        sendJsonObject.put("loadedId", loadedId);
                        sendJsonObject.put("lastCheckDate", lastDateTime);
                        sendJsonObject.put("actionType", "PUBLIC_LOAD_MORE");
                    }
                }
                // The keyword, category and type are sent with every query type.
                sendJsonObject.put("searchKeyword", searchKeyword);
                sendJsonObject.put("categoryKeyword", "KOREAN");
                sendJsonObject.put("type", "SEARCH_VIDEO");

                // The same key must decrypt this request's reply in onNext, so each request keeps
                // its own key.
                byte[] secretKey = AESTool.generateKey();
                // Base64.DEFAULT ends its output with a line break, which trim removes before the
                // key is sent as a request argument.
                final String secretKeyString = Base64.encodeToString(secretKey, Base64.DEFAULT).trim();
                byte[] encryptedData = AESTool.encryptAES(sendJsonObject.toString(), secretKey).getBytes("UTF-8");
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/octet-stream"), encryptedData);

                // Sends the key, the language code "en", the stored USERNAME value, the servlet
                // URL and the encrypted body.
                Subscription rxSubscription =
                        SearchApi.getInstance(this).searchMovie(secretKeyString, "en", SharedPreferencesStorage.getStringValue(this, "USERNAME"), SearchApi.SEARCH_URL + "/servlet/AppDramaServlet", requestBody)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ResponseBody>() {
                                    @Override
                                    public void onCompleted() {
                                        // onCompleted follows a successful onNext, so it only
                                        // resets the progress views and frees the query lock.
                                        retryView.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        swipeRefreshLayout.setRefreshing(false);
                                        compositeSubscription.clear();
                                        isQuerying = false;
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();

                                        // Only a button search shows the loading view, so a failed
                                        // button search ends on the retry view, while failed
                                        // paging or refresh leaves the grid as it was.
                                        if (loadingView.getVisibility() == View.VISIBLE) {
                                            querySearchData(queryType);

                                            retryView.setVisibility(View.VISIBLE);
                                            loadingView.setVisibility(View.GONE);
                                        }

                                        swipeRefreshLayout.setRefreshing(false);
                                        compositeSubscription.clear();
                                        // Freed last, so that a later scroll, refresh or search
                                        // can query again.
                                        isQuerying = false;
                                    }

                                    @Override
                                    public void onNext(ResponseBody response) {
                                        try {
                                            // The reply body is text decrypted with this request's
                                            // key, which gives the JSON object read below.
                                            String jsonString = AESTool.decryptAES(new String(response.bytes(), "UTF-8"), secretKey);
                                            JSONObject jsonObject = new JSONObject(jsonString);
                                            // A missing or empty data field is treated as the end
                                            // of the results.
                                            if (!jsonObject.isNull("data") && jsonObject.getString("data").length() > 0) {

                                                // The server sends "data" as a JSON string that
                                                // holds an array. It is put back as that array so
                                                // Gson sees a real one: "data":"[{...}]" becomes
                                                // "data":[{...}] and "[]" becomes [], with the
                                                // field values unchanged.
                                                jsonString = jsonObject.put("data", new JSONArray(jsonObject.getString("data"))).toString();

                                                // Lenient parsing lets Gson accept JSON that is
                                                // slightly off strict syntax.
                                                Gson gson = new GsonBuilder().setLenient().create();
                                                SearchResultBean searchResultBean = gson.fromJson(jsonString, SearchResultBean.class);
                                                // An empty or missing page stops further paging
                                                // until a swipe refresh or a new search clears the
                                                // flag.
                                                if (searchResultBean.dataList == null || searchResultBean.dataList.size() == 0) {
                                                    isFinishedLoadMore = true;
                                                }

                                                // NEW replaces the list with the parsed page (an
                                                // empty one when it is missing), and MORE appends
                                                // the page to it.
                                                if (queryType == QueryType.NEW) {
                                                    // Gson builds List fields as ArrayList, so the cast
                                                    // holds.
                                                    searchArrayList = searchResultBean.dataList != null ? (ArrayList<SearchResultBean.Data>) searchResultBean.dataList : new ArrayList<SearchResultBean.Data>();
                                                } else {
                                                    searchArrayList.addAll(searchResultBean.dataList);
                                                }

                                                if (searchArrayList.size() > 0) {
                                                    // The first held result's lastModified becomes the
                                                    // lastCheckDate sent with the next NEW query.
                                                    lastCheckDate = searchArrayList.get(0).lastModified;
                                                }

                                                // The grid is shown or hidden only on NEW, so a MORE
                                                // page leaves it as it was; the empty view follows
                                                // whether any result is held.
                                                if (searchArrayList.size() > 0) {
                                                    if (queryType == QueryType.NEW) {
                                                        retryView.setVisibility(View.GONE);
                                                        gridView.setVisibility(View.VISIBLE);
                                                    }
                                                    emptyView.setVisibility(View.GONE);
                                                } else {
                                                    if (queryType == QueryType.NEW) {
                                                        retryView.setVisibility(View.GONE);
                                                        gridView.setVisibility(View.GONE);
                                                    }
                                                    emptyView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                isFinishedLoadMore = true;
                                                // A new search without data has no results, not
                                                // those of the previous keyword.
                                                if (queryType == QueryType.NEW) {
                                                    searchArrayList = new ArrayList<>();
                                                    gridView.setVisibility(View.GONE);
                                                    emptyView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A parse failure leaves the list and views as they
                                            // were, and the grid is still redrawn below.
                                            e.printStackTrace();
                                        }

                                        // This runs after every reply, parsed or not, so the grid
                                        // always matches searchArrayList.
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                // Added here so that onDestroy can cancel it while it runs.
                compositeSubscription.add(rxSubscription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; other items return false and fall to the default handling.
        boolean isSelected = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                break;
            default:
                isSelected = false;
        }

        return isSelected;
    }

    @Override
    public void onBackPressed() {
        // isTop is set at once, so a second Back closes the screen even while the scroll is still
        // running.
        if (!isTop) {
            gridView.smoothScrollToPosition(0);
            isTop = true;
        } else {
            killActivity();
        }
    }

    /**
     * Closes the screen with the same fade used when opening a details screen.
     */
    private void killActivity() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * With no focused view there is no window token to hide the keyboard from, so nothing happens.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus
        View v = getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // Retry and search act the same way and read the keyword again from the field.
        if (view == retryBtn || view == searchBtn) {
            searchTextInput.setError("");
            searchKeyword = searchEditText.getText().toString().trim();

            // An empty or blank keyword only shows the field error and sends nothing.
            if (searchKeyword.length() == 0) {
                searchTextInput.setError(getString(R.string.error_field_required));
                searchEditText.requestFocus();
            } else {
                hideKeyboard();
                // Showing the loading view makes querySearchData skip the swipe spinner and lets a
                // failure switch to the retry view.
                loadingView.setVisibility(View.VISIBLE);
                searchJsonArray = new JSONArray();
                querySearchData(QueryType.NEW);
            }
        }

    }

    /**
     * Reads searchArrayList directly, so the notifyDataSetChanged after each reply is what
     * refreshes the grid.
     */
    public class GridViewAdapter extends BaseAdapter {

        //GridViewAdapter Constructor
        GridViewAdapter() {

        }

        @Override
        public int getCount() {
            return searchArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in, and its title,
            // image and click are set again on each bind.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.category_grid_card_view_row, parent, false);
            }

            TextView childTitleTextView = (TextView) convertView.findViewById(R.id.child_title);
            ImageView childImageView = (ImageView) convertView.findViewById(R.id.child_image);

            // With no results held, the row is returned as it is, without new data.
            int size = searchArrayList.size();
            try {
                if (size > 0) {
                    //Getting the search result at the given position.
                    SearchResultBean.Data data = searchArrayList.get(position);
                    final String movieName = data.dramaName, moviePoster = data.image, movieUrl = data.link;
                    String movieId = "";

                    //Displaying movie data
                    childTitleTextView.setLines(3);
                    childTitleTextView.setText(movieName.trim() + "\r\n\r\n");
                    // An empty poster link loads no image.
                    if (moviePoster.length() > 0) {
                        Picasso.with(activity).load(moviePoster).placeholder(R.drawable.ic_default_cover).into(childImageView);
                    }

                    // Both markers are six characters long, so the id is whatever follows them. A
                    // link ending in ?film=42 gives 42, one ending in /info/42 also gives 42, and
                    // any other link gives an empty id.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    final String boundMovieId = movieId;
                    // The listener is set on every bind, so a recycled cell opens the item it
                    // shows now.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The details screen gets the name, the cut id, the poster link and
                            // the full link as extras.
                            Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                            movieDetailsIntent.putExtra("movieName", movieName);
                            movieDetailsIntent.putExtra("movieId", boundMovieId);
                            movieDetailsIntent.putExtra("moviePoster", moviePoster);
                            movieDetailsIntent.putExtra("movieUrl", movieUrl);
                            startActivity(movieDetailsIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


}
