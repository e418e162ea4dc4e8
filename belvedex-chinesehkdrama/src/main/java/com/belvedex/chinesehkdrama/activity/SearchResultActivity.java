/*
 * Searches a remote drama catalogue for a typed keyword and shows the hits as a paged grid of
 * poster cards, with a native ad above it. The search and retry buttons store the keyword and call
 * querySearchData with NEW. Pull-to-refresh also sends NEW, and scrolling to the end of the grid
 * sends MORE. querySearchData builds a JSON request, encrypts it with a fresh AES key and sends it
 * through SearchApi on an IO thread; on the main thread it decrypts the reply, maps it with Gson,
 * and replaces or extends searchArrayList, which GridViewAdapter reads. isQuerying lets only one
 * request run at a time, and isFinishedLoadMore stops paging once a page comes back empty.
 */
package com.belvedex.chinesehkdrama.activity;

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
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.api.SearchApi;
import com.belvedex.chinesehkdrama.bean.SearchResultBean;
import com.belvedex.chinesehkdrama.storage.SharedPreferencesStorage;
import com.belvedex.chinesehkdrama.util.AESTool;
import com.belvedex.chinesehkdrama.util.NativeAdsManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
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

    /**
     * Holds this instance so the adapter's inner code can use it as a Context.
     */
    private SearchResultActivity activity;
    private CompositeSubscription compositeSubscription;
    /**
     * isFinishedLoadMore stops scroll-triggered paging once a response brings no more rows; a new
     * search or a pull-to-refresh clears it. isQuerying is true from request start until
     * onCompleted or onError.
     */
    private boolean isFinishedLoadMore, isQuerying;
    /**
     * True while the grid's first visible row is row 0; onBackPressed uses it to decide between
     * scrolling up and closing.
     */
    private boolean isTop;
    /**
     * Rows the grid shows: NEW replaces the list and MORE appends to it, and the list also
     * supplies the ids and date for the next MORE request.
     */
    private ArrayList<SearchResultBean.Data> searchArrayList;
    private GridViewAdapter adapter;
    /**
     * searchKeyword is the trimmed text from the last accepted button click, and every later
     * request sends it, including refresh and paging.
     */
    private String searchKeyword, selectedName;
    private JSONArray searchJsonArray;
    /**
     * loadedId is rebuilt on each request; lastCheckDate holds the lastModified of row 0 of the
     * latest non-empty results and is sent with NEW.
     */
    private String loadedId, editLoadedId, lastCheckDate;
    private ProgressDialog progressDialog;

    /**
     * Requests one native ad, and the listeners below show whichever of the two ad formats
     * arrives.
     */
    private AdLoader adLoader;

    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.adView)
    View adView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.grid_view)
    GridView gridView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.load_more_layout)
    View loadMoreLayout;
    @BindView(R.id.search_text_input)
    TextInputLayout searchTextInput;
    @BindView(R.id.search_edit_text)
    EditText searchEditText;
    @BindView(R.id.btn_search)
    CustomButtonView searchBtn;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);

        activity = this;
        searchArrayList = new ArrayList<>();
        searchJsonArray = new JSONArray();
        searchKeyword = new String();
        selectedName = new String();
        loadedId = new String();
        editLoadedId = new String();
        lastCheckDate = new String();

        isTop = true;
        isFinishedLoadMore = false;
        isQuerying = false;
        compositeSubscription = new CompositeSubscription();

        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        try {
                            // The ad is shown only when the loader has no request pending. Both
                            // formats share adView, and showing one hides the other, so only one
                            // format is visible.
                            if (!adLoader.isLoading()) {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                NativeAdsManager.displayAppInstallAd(ad, nativeAppInstallAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        if (!adLoader.isLoading()) {
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);
                            NativeAdsManager.displayContentAd(ad, nativeContentAdView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                }).build();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView titleText = (TextView) toolbar.findViewById(R.id.title);
        titleText.setText(getString(R.string.search_video));

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets paging resume after a refresh; querySearchData clears it
                // again for NEW.
                isFinishedLoadMore = false;
                querySearchData(QueryType.NEW);
            }
        });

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
                // With threshold 0, paging starts once the last row is on screen; for example,
                // first 6 + visible 6 = 12 >= total 12 sends MORE.
                int threshold = 0;
                int lastItem = firstVisibleItem + visibleItemCount;
                // Back scrolls to the top first while the grid is scrolled down.
                isTop = firstVisibleItem == 0;
                // totalItemCount != 0 keeps an empty grid from paging. onScroll fires many times
                // per scroll, and the isQuerying check inside querySearchData drops every call
                // made while a request runs.
                if (lastItem + threshold >= totalItemCount && totalItemCount != 0) {
                    if (!isFinishedLoadMore) {
                        querySearchData(QueryType.MORE);
                    }
                }
            }
        });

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

        // A new ad is requested on each resume unless one is still loading, so coming back to the
        // screen can swap the ad.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a pending response from reaching views after the activity is
        // destroyed.
        if (compositeSubscription != null) {
            if (!compositeSubscription.isUnsubscribed()) {
                compositeSubscription.unsubscribe();
            }
        }
    }

    /**
     * Sends one search request: NEW asks for the first page of searchKeyword, and MORE asks for
     * rows beyond those already in searchArrayList. It returns at once while another request runs;
     * isQuerying is set here and cleared in onCompleted or onError.
     */
    private void querySearchData(final QueryType queryType) {
        if (!isQuerying) {
            isQuerying = true;
            // The pull spinner appears only when the full-screen loading view is hidden, so a
            // button search shows one indicator and a scroll or refresh shows the spinner.
            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }
            try {
                // Reset so the ids come only from this request's loop; NEW sends it empty.
                loadedId = new String();
                String lastCheckDateStr = new String();
                JSONObject sendJsonObject = new JSONObject();
                if (queryType == QueryType.NEW) {
                    // A new search pages again from its first page.
                    isFinishedLoadMore = false;
                    sendJsonObject.put("loadedId", loadedId);
                    // This is the stored date from the previous results, not one taken from the
                    // new search.
                    sendJsonObject.put("lastCheckDate", lastCheckDate);
                    sendJsonObject.put("actionType", "QUERY_PUBLIC");
                } else if (queryType == QueryType.MORE) {
                    lastCheckDateStr = new String();
                    // Walks back from the end of the list for at most 100 items, building a quoted
                    // comma-separated list such as 'c','b','a'. The date is taken from the last
                    // item in the list.
                    for (int count = 1; searchArrayList.size() >= count; count++) {
                        // With 150 rows, count 1 reads index 149 and count 100 reads index 50, so
                        // only the last 100 ids are sent.
                        if (count <= 100) {
                            SearchResultBean.Data data = searchArrayList.get(searchArrayList.size() - count);
                            if (loadedId.length() > 0) {
                                loadedId += ",";
                            }
                            loadedId += "'" + data.id + "'";
                            if (count == 1) {
                                lastCheckDateStr = data.lastModified;
                            }
                        } else {
                            break;
                        }
                    }
                    // If the list is empty or the last row's date is empty, none of the three
                    // paging keys are put, and the request carries only the keys below.
                    if (lastCheckDateStr.length() > 0) {
                        sendJsonObject.put("loadedId", loadedId);
                        sendJsonObject.put("lastCheckDate", lastCheckDateStr);
                        sendJsonObject.put("actionType", "PUBLIC_LOAD_MORE");
                    }
                }
                // These three keys go into every request, NEW or MORE.
                sendJsonObject.put("searchKeyword", searchKeyword);
                sendJsonObject.put("categoryKeyword", "CHINESE");
                sendJsonObject.put("type", "SEARCH_VIDEO");

                // A new key is made for each request. Its Base64 text is the first argument to
                // searchMovie, and the same bytes decrypt the reply in onNext. Base64.DEFAULT ends
                // the text with a newline, which trim removes.
                byte[] secretKey = AESTool.generateKey();
                final String secretKeyString = Base64.encodeToString(secretKey, Base64.DEFAULT).trim();

                // The encrypted string is sent as UTF-8 bytes in an octet-stream body.
                byte[] sendEncryptValue = AESTool.encryptAES(sendJsonObject.toString(), secretKey).getBytes("UTF-8");
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), sendEncryptValue);

                // The network call runs on an IO thread and the callbacks run on the main thread,
                // so onNext and the others can change views.
                Subscription subscription = SearchApi.getInstance(this)
                        .searchMovie(secretKeyString,
                                "en",
                                SharedPreferencesStorage.getStringValue(this, "USERNAME"),
                                SearchApi.SEARCH_URL + "/servlet/AppDramaServlet",
                                requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String responseJson = AESTool.decryptAES(new String(responseBody.bytes(), "UTF-8"), secretKey);
                                    JSONObject jsonObject = new JSONObject(responseJson);
                                    // A missing, null or empty data field counts as the end of the
                                    // results and is handled in the else branch.
                                    if (!jsonObject.isNull("data") && jsonObject.getString("data").length() > 0) {
                                        // The data field arrives as a quoted string holding a JSON
                                        // array. It is put back as that array, with the field
                                        // values unchanged, so Gson can map it to dataList.
                                        responseJson = jsonObject.put("data", new JSONArray(jsonObject.getString("data"))).toString();
                                        Gson gson = new GsonBuilder().setLenient().create();
                                        SearchResultBean searchResultBean = gson.fromJson(responseJson, SearchResultBean.class);
                                        // An empty page ends paging, but its result is still
                                        // merged below.
                                        if (searchResultBean.dataList == null || searchResultBean.dataList.size() == 0) {
                                            isFinishedLoadMore = true;
                                        }
                                        // The results list is replaced on NEW (by an empty one if
                                        // the list is missing) and appended to on MORE.
                                        if (queryType == QueryType.NEW) {
                                            searchArrayList = searchResultBean.dataList == null ? new ArrayList<SearchResultBean.Data>()
                                                    : (ArrayList<SearchResultBean.Data>) searchResultBean.dataList;
                                        } else {
                                            searchArrayList.addAll(searchResultBean.dataList);
                                        }
                                        if (searchArrayList.size() > 0) {
                                            // The date comes from row 0 of the whole list, not
                                            // from the page just loaded.
                                            lastCheckDate = searchArrayList.get(0).lastModified;
                                        }
                                        if (searchArrayList.size() > 0) {
                                            // For MORE only the empty view changes; the grid and
                                            // retry views keep the state the last NEW left.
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
                                        // A new search with no data shows no results, not the
                                        // previous keyword's.
                                        if (queryType == QueryType.NEW) {
                                            searchArrayList = new ArrayList<>();
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This runs even when parsing threw, so the grid redraws from
                                // whatever searchArrayList now holds.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCompleted() {
                                // Hides the retry and loading views and frees isQuerying so the
                                // next scroll or search can send a request.
                                retryView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                // clear unsubscribes and drops the finished subscription, so the
                                // set does not grow with each request.
                                compositeSubscription.clear();
                                isQuerying = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(SearchResultActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                                if (loadingView.getVisibility() == View.VISIBLE) {
                                    querySearchData(queryType);
                                    retryView.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                }
                                // The spinner stops and isQuerying is freed whether or not the
                                // loading view was shown.
                                swipeRefreshLayout.setRefreshing(false);
                                compositeSubscription.clear();
                                isQuerying = false;
                            }
                        });
                compositeSubscription.add(subscription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen the same way Back does at the top, with a fade.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                killActivity();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // While scrolled down, Back scrolls to the top instead of closing. isTop is set at once,
        // and onScroll keeps updating it as the grid moves.
        if (!isTop) {
            gridView.smoothScrollToPosition(0);
            isTop = true;
        } else {
            killActivity();
        }
    }

    private void killActivity() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if a view has focus:
        View currentFocusedView = this.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons run the same steps. A blank keyword shows the required-field error and
        // sends nothing; otherwise the keyboard hides, the loading view appears (which makes
        // querySearchData skip the pull spinner), and a NEW search starts.
        if (view == retryBtn) {
            searchTextInput.setError("");
            searchKeyword = searchEditText.getText().toString().trim();
            if (searchKeyword.length() == 0) {
                searchTextInput.setError(getString(R.string.error_field_required));
                searchEditText.requestFocus();
            } else {
                hideKeyboard();
                loadingView.setVisibility(View.VISIBLE);

                searchJsonArray = new JSONArray();
                querySearchData(QueryType.NEW);
            }
        } else if (view == searchBtn) {
            searchTextInput.setError("");
            searchKeyword = searchEditText.getText().toString().trim();
            if (searchKeyword.length() == 0) {
                searchTextInput.setError(getString(R.string.error_field_required));
                searchEditText.requestFocus();
            } else {
                hideKeyboard();
                loadingView.setVisibility(View.VISIBLE);

                searchJsonArray = new JSONArray();
                querySearchData(QueryType.NEW);
            }
        }
    }

    /**
     * Builds one card per entry in searchArrayList, reusing convertView when the grid passes one
     * in. Each card gets a click listener that opens MovieDetailsActivity for its row.
     */
    public class GridViewAdapter extends BaseAdapter {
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.category_grid_card_view_row, parent, false);
            }
            TextView childTitleTextView = (TextView) convertView.findViewById(R.id.child_title);
            ImageView childImageView = (ImageView) convertView.findViewById(R.id.child_image);
            // The size check skips binding when the list is empty.
            final int size = searchArrayList.size();
            try {
                if (size > 0) {
                    final SearchResultBean.Data data = searchArrayList.get(position);
                    final String movieName = data.dramaName;
                    final String imageUrl = data.image;
                    final String movieUrl = data.link;
                    // The height is fixed at three lines, and two line breaks follow the name, so
                    // names of one to three lines fill the same card height.
                    childTitleTextView.setLines(3);
                    childTitleTextView.setText(movieName.trim() + "\r\n" + "\r\n");
                    // Only a non-empty URL is loaded, and Picasso shows the default cover while it
                    // loads.
                    if (imageUrl.length() > 0) {
                        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(childImageView);
                    }
                    String movieId = "";
                    // The id is the text after the first "?film=", else after "/info/", else
                    // empty; for example "x?film=42" gives "42" and "a/info/b7" gives "b7".
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + "?film=".length());
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + "/info/".length());
                    }
                    final String selectedMovieId = movieId;
                    // The listener is replaced on each bind, so a recycled card opens the row it
                    // shows now.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                            movieDetailsIntent.putExtra("movieName", movieName);
                            movieDetailsIntent.putExtra("movieId", selectedMovieId);
                            movieDetailsIntent.putExtra("moviePoster", imageUrl);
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

    /**
     * NEW replaces the results with the first page; MORE appends the next page.
     */
    public enum QueryType {NEW, MORE}
}
