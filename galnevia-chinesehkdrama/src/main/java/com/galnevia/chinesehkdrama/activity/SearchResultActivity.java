/*
 * Searches the server for videos matching a typed keyword and shows them in a paged grid, with an
 * AdMob native ad above the grid. The search and retry buttons read the keyword and start a NEW
 * query, a swipe refresh reruns it as NEW, and scrolling to the last cell asks for MORE.
 * querySearchData builds a JSON request, encrypts it with a fresh AES key, posts it through
 * SearchApi, then decrypts the reply on the main thread. It fills searchArrayList and tells
 * GridViewAdapter to redraw. The isQuerying flag lets one request run at a time, and
 * isFinishedLoadMore stops MORE requests once a page comes back empty.
 */
package com.galnevia.chinesehkdrama.activity;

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
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.api.SearchApi;
import com.galnevia.chinesehkdrama.bean.SearchResultBean;
import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;
import com.galnevia.chinesehkdrama.util.AESTool;
import com.galnevia.chinesehkdrama.util.NativeAdsManager;
import com.galnevia.chinesehkdrama.view.CustomButtonView;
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
     * Kept for the adapter, which needs a Context to inflate cells and to load images with
     * Picasso.
     */
    private SearchResultActivity activity;
    private ProgressDialog progressDialog;
    private GridViewAdapter adapter;

    /**
     * Holds the subscription of the running request. onCompleted and onError clear it, and
     * onDestroy unsubscribes it so a late reply is not delivered to a destroyed screen.
     */
    private CompositeSubscription compositeSubscription;

    /**
     * Loads native ads for the home ad unit. The listeners built in onCreate show whichever ad
     * type arrives in adView.
     */
    private AdLoader adLoader;

    @BindView(R.id.grid_view)
    GridView gridView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.adView)
    View adView;
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.load_more_layout)
    View loadMoreLayout;
    @BindView(R.id.search_text_input)
    TextInputLayout searchTextInput;
    @BindView(R.id.search_edit_text)
    EditText searchEditText;
    @BindView(R.id.btn_search)
    CustomButtonView searchBtn;

    /**
     * Items now shown in the grid; GridViewAdapter reads this list directly. It is replaced on NEW
     * and appended to on MORE, always in onNext on the main thread before notifyDataSetChanged.
     */
    private ArrayList<SearchResultBean.Data> searchArrayList;

    /**
     * Comma-separated quoted ids, rebuilt at the start of each query: empty for NEW, the last
     * items' ids for MORE.
     */
    private String loadedId;
    private String editLoadedId;
    /**
     * lastModified of the first list item after each reply with data, sent with the next NEW
     * request. Empty until then.
     */
    private String lastCheckDate;

    /**
     * Trimmed text from the search field. A swipe refresh before any search sends it empty.
     */
    private String searchKeyword;

    private String selectedName;


    private org.json.JSONArray searchJsonArray;
    /**
     * Written by onScroll and read by onBackPressed to decide between scrolling up and closing.
     */
    private boolean isTop;

    /**
     * Set once a reply brings no items. While set, reaching the bottom of the grid starts no MORE
     * request.
     */
    private boolean isFinishedLoadMore;
    /**
     * True from the start of a request until onCompleted or onError. Calls to querySearchData
     * while it is set are dropped, not queued.
     */
    private boolean isQuerying;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        ButterKnife.bind(this);
        activity = this;

        searchArrayList = new ArrayList<>();

        searchJsonArray = new org.json.JSONArray();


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

                            // The ad is shown only once the loader has no loads left. It replaces
                            // the content ad view, so at most one of the two ad views is visible.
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
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {


                        // The same rule as for app-install ads, with the visibility of the two
                        // views swapped.
                        if (!adLoader.isLoading()) {
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);


                            NativeAdsManager.displayContentAd(ad, nativeContentAdView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClicked() {

                    }
                })
                .build();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.search_video));

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A pull-to-refresh that arrives while a request is running is dropped by isQuerying. The
        // spinner then stays on until that request ends and onCompleted or onError turns it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFinishedLoadMore = false;
                querySearchData(QueryType.NEW);
            }
        });

        // Both buttons go to onClick, which treats them the same way.
        retryBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);


        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int threshold = 0;
                // Index one past the last visible cell. For example, with 10 first, 6 visible and
                // 16 in total, lastItem is 16 >= 16, so MORE is requested. With threshold 0 this
                // happens only once the last cell is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;

                // Back scrolls to the top first while the grid is scrolled down.
                isTop = firstVisibleItem == 0;

                // onScroll fires repeatedly while the bottom is visible; isQuerying keeps this to
                // one request. The totalItemCount check stops an empty grid from asking for more.
                if ((lastItem + threshold) >= totalItemCount && totalItemCount != 0) {
                    //it is time to Load More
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


        // Each return to the foreground requests a fresh ad unless one is still loading.
        if (!adLoader.isLoading()) {

            adLoader.loadAd(new AdRequest.Builder().build());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }


    /**
     * Sends one search request and applies the reply. NEW replaces the grid, and MORE asks for the
     * page after the items already held. The swipe spinner is shown only when the full-screen
     * loading view is not, so the two never appear together.
     */
    private void querySearchData(QueryType queryType) {
        if (!isQuerying) {
            isQuerying = true;

            if (loadingView.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
            }

            //actionType:[QUERY_PUBLIC, PUBLIC_LOAD_MORE]
            //loadedId:에서 '%id%'
            //searchKeyword:에서 %검색명%(동적으로)



            try {
                // Cleared so that NEW sends an empty loadedId and MORE rebuilds it from the
                // current list.
                loadedId = new String();

                JSONObject sendJsonObject = new JSONObject();
                if (queryType == QueryType.NEW) {
                    // A new search may page again, whatever the previous one reached.
                    isFinishedLoadMore = false;

                    sendJsonObject.put("loadedId", loadedId);// 처음에는 텅빈스트링
                    sendJsonObject.put("lastCheckDate", lastCheckDate);// new일때는 lastCheckDate 위에서 셋한것 보내고
                    sendJsonObject.put("actionType", "QUERY_PUBLIC");


                } else if (queryType == QueryType.MORE) {

                    // Collects ids of up to 100 items, walking back from the end of the list. For
                    // example, ids 2,3,4,8,9 give '9','8','4','3','2'. lastDateTime comes from the
                    // last item. With an empty list the loop does not run. The request then has no
                    // loadedId, lastCheckDate or actionType.
                    String lastDateTime = new String();
                    int count = 1;
                    while (searchArrayList.size() >= count && count <= 100) {
                        SearchResultBean.Data data = searchArrayList.get(searchArrayList.size() - count);
                        if (loadedId.length() > 0) {
                            loadedId = loadedId + ",";
                        }

                        loadedId = loadedId + "\'" + data.id + "\'";
                        if (count == 1) {
                            lastDateTime = data.lastModified; // last item of the loaded list
                        }
                        count++;
                    }

                    if (lastDateTime.length() > 0) {
                        sendJsonObject.put("loadedId", loadedId);//'8','4','3','2'
                        sendJsonObject.put("lastCheckDate", lastDateTime);
                        sendJsonObject.put("actionType", "PUBLIC_LOAD_MORE");
                    }

                }

                // The keyword, category and request type go into every request, NEW or MORE alike.
                sendJsonObject.put("searchKeyword", searchKeyword);
                sendJsonObject.put("categoryKeyword", "CHINESE");
                sendJsonObject.put("type", "SEARCH_VIDEO");


                // A new key for each request. Its Base64 form travels with the call, and the raw
                // bytes are captured by the observer so that the reply is decrypted with the same
                // key. trim removes the trailing line break that Base64.DEFAULT adds.
                byte[] rxKey = AESTool.generateKey();
                String rxStrKey = Base64.encodeToString(rxKey, Base64.DEFAULT).trim();

                String encryptedSendJsonString = AESTool.encryptAES(sendJsonObject.toString(), rxKey);

                // The encrypted text is posted as raw UTF-8 bytes, not as JSON.
                byte[] encSendJson = encryptedSendJsonString.getBytes("UTF-8");
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), encSendJson);


                // The network call runs on the IO scheduler and the callbacks on the main thread,
                // which lets onNext and the rest touch views directly. The stored USERNAME
                // preference is sent with the call.
                Subscription rxSubscription = SearchApi.getInstance(this).searchMovie(rxStrKey, "en", SharedPreferencesStorage.getStringValue(this, "USERNAME"), SearchApi.SEARCH_URL + "/servlet/AppDramaServlet", body).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody responseBody) {

                                try {
                                    // The whole body is read as one UTF-8 string before
                                    // decryption.
                                    String receivedEncryptedString = new String(responseBody.bytes(), "UTF-8");

                                    String decJsonString = AESTool.decryptAES(receivedEncryptedString, rxKey);


                                    JSONObject jsonObject = new JSONObject(decJsonString);

                                    // The server sends "data" as a JSON string holding an array.
                                    // It is put back as that array so Gson can map it. An empty
                                    // array sent as "[]" becomes [], and the field values keep
                                    // their escaped quotes and backslashes.
                                    if (!jsonObject.isNull("data") && jsonObject.getString("data").length() > 0) {
                                        decJsonString = jsonObject.put("data", new JSONArray(jsonObject.getString("data"))).toString();

                                        // Lenient parsing accepts loosely formed JSON.
                                        Gson parser = new GsonBuilder().setLenient().create();
                                        SearchResultBean searchResultBean = parser.fromJson(decJsonString, SearchResultBean.class);

                                        // A missing or empty page ends paging for this keyword
                                        // until the next NEW query or refresh.
                                        if (searchResultBean.dataList == null || searchResultBean.dataList.size() == 0) {
                                            isFinishedLoadMore = true;
                                        }
                                        if (queryType == QueryType.NEW) {
                                            // A null page leaves an empty list, never null.
                                            searchArrayList = searchResultBean.dataList != null ? (ArrayList) searchResultBean.dataList : new ArrayList<SearchResultBean.Data>();
                                        } else {
                                            searchArrayList.addAll(searchResultBean.dataList);
                                        }

                                        // Index 0 is taken after the list is replaced or extended,
                                        // so lastCheckDate follows the first item.
                                        if (searchArrayList.size() > 0) {
                                            lastCheckDate = searchArrayList.get(0).lastModified;
                                        }

                                        // Only a NEW query switches the retry view and grid. A
                                        // MORE reply only updates the empty view, since the grid
                                        // is already showing.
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
                                            emptyView.setVisibility(View.VISIBLE); // show no records error msg
                                        }


                                    } else {

                                        // A reply without a data field also ends paging, and the
                                        // views keep their current visibility.
                                        isFinishedLoadMore = true;
                                        // A new search with no data drops the previous keyword's
                                        // results.
                                        if (queryType == QueryType.NEW) {
                                            searchArrayList = new ArrayList<>();
                                        }

                                    }

                                } catch (Exception e) {
                                    // Decryption or parse errors are only logged. The grid is
                                    // still redrawn from whatever list is held.
                                    e.printStackTrace();
                                }

                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCompleted() {

                                retryView.setVisibility(View.GONE);

                                loadingView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                compositeSubscription.clear();

                                isQuerying = false;
                            }

                            @Override
                            public void onError(Throwable e) {

                                Toast.makeText(SearchResultActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();

                                if(loadingView.getVisibility() == View.VISIBLE) {
                                    querySearchData(queryType);
                                    retryView.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                }
                                swipeRefreshLayout.setRefreshing(false);
                                compositeSubscription.clear();

                                isQuerying = false;
                            }
                        });
                compositeSubscription.add(rxSubscription);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }


    }

    /**
     * NEW starts a search from scratch, and MORE asks for the items after those already loaded.
     */
    public enum QueryType {
        NEW, MORE;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                isConsumed = true;
                break;
            default:
                break;
        }

        return isConsumed;
    }


    @Override
    public void onBackPressed() {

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
     * Does nothing when no view has focus, since the keyboard needs a focused view's window token
     * to be hidden.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {


        if (view == retryBtn || view == searchBtn) {
            searchTextInput.setError("");

            searchKeyword = searchEditText.getText().toString().trim();

            if (searchKeyword.length() == 0) {
                searchTextInput.setError(getString(R.string.error_field_required));
                searchEditText.requestFocus();
            } else {
                hideKeyboard();

                loadingView.setVisibility(View.VISIBLE);
                searchJsonArray = new org.json.JSONArray();
                querySearchData(QueryType.NEW);
            }
        }


    }


    /**
     * Binds searchArrayList into grid cells, reading the activity's list at draw time. Item ids
     * are the positions.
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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled cells are reused. Their title and click listener are set again on each
            // bind, so no cell keeps an earlier item's click target.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.category_grid_card_view_row, viewGroup, false);
            }

            TextView childTitleTextView = (TextView) view.findViewById(R.id.child_title);
            ImageView childImageView = (ImageView) view.findViewById(R.id.child_image);


            int len = searchArrayList.size();

            try {
                if (len > 0) {
                    SearchResultBean.Data data = searchArrayList.get(position);
                    final String movieName = data.dramaName;

                    String imageUrl = data.image;
                    final String movieUrl = data.link;

                    // Fixes the title height at three lines whatever the length of the name, so
                    // cells line up.
                    childTitleTextView.setLines(3);
                    childTitleTextView.setText(movieName.trim()+"\r\n\r\n");

                    if (imageUrl.length() > 0) {
                        //image placeholder set

                        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(childImageView);
                    }


                    // The movie id is the text after "?film=" or "/info/". Both markers are 6
                    // characters, hence the + 6; for example "a/info/42" gives "42". A link with
                    // neither marker gives an empty id. "?film=" is checked first.
                    String parsedMovieId = "";
                    if (movieUrl.contains("?film=")) {
                        parsedMovieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        parsedMovieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);

                    }

                    final String movieId = parsedMovieId;

                    // The listener captures this position's name, id, poster and link when the
                    // cell is bound.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent redirectIntent = new Intent(activity, MovieDetailsActivity.class);
                            redirectIntent.putExtra("movieName", movieName);
                            redirectIntent.putExtra("movieId", movieId);
                            redirectIntent.putExtra("moviePoster", imageUrl);
                            redirectIntent.putExtra("movieUrl", movieUrl);

                            startActivity(redirectIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }
    }

}
