/*
 * Shows the saved bookmarks from the ObjectBox store in a grid, along with a native ad,
 * pull-to-refresh and a retry view. Reading and deleting run in AsyncTasks. In each task,
 * doInBackground touches only the store and records any failure in errorMessage. onPostExecute
 * then updates bookmarkList, the adapter and the loading, empty and retry views on the main
 * thread. Tapping a cell opens MovieDetailsActivity for a result; a RESULT_OK reply carrying a
 * position and a bookmark id deletes that bookmark from the store, then from the list. Each new
 * query or delete cancels the previous task of its kind.
 */
package com.belvedex.chinesehkdrama.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity_;
import com.belvedex.chinesehkdrama.util.NativeAdsManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookmarkActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {

    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.retry_view)
    View retryView;
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.grid_view)
    GridView gridView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.adView)
    View adView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Outer instance, kept so the inner adapter and tasks can pass it as a Context.
     */
    private BookmarkActivity activity;
    /**
     * Backing list of the grid, touched only on the main thread. A successful query replaces it
     * wholesale, and a delete shrinks it in place.
     */
    private List<BookmarkEntity> bookmarkList;
    private GridViewAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Latest task of each kind, kept so queryBookmark, deleteBookmark and onDestroy can cancel it.
     */
    private AsyncTask queryBookmarkAsyncTask;
    private AsyncTask deleteBookmarkAsyncTask;

    /**
     * Links startActivityForResult in the grid's click listener to the check in onActivityResult.
     */
    private final int REQUEST_CODE = 99;

    private BoxStore boxStore;
    private Box<BookmarkEntity> bookmarkEntityBox;

    /**
     * Built once in onCreate. Its callbacks read adLoader itself, which is assigned before any
     * load is requested in onResume.
     */
    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);
        ButterKnife.bind(this);

        activity = this;
        bookmarkList = new ArrayList<>();

        // Either ad format may arrive. Each callback shows the shared adView with the matching ad
        // view and hides the other one, but only once isLoading reports that the request has
        // finished.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        try {

                            if (!adLoader.isLoading()) {

                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);

                                NativeAdsManager.displayAppInstallAd(nativeAppInstallAd, nativeAppInstallAdView);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                        if (!adLoader.isLoading()) {

                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);

                            NativeAdsManager.displayContentAd(nativeContentAd, nativeContentAdView);

                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {}

                    @Override
                    public void onAdClicked() {}
                }).build();

        // Same store instance that App built at startup; the box gives typed access to
        // BookmarkEntity rows.
        boxStore = ((App)getApplication()).getBoxStore();
        bookmarkEntityBox = boxStore.boxFor(BookmarkEntity.class);

        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.bookmark));

        retryBtn.setOnClickListener(this);

        // Refresh view
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                // The query starts 500 ms later on the main thread. Its onPreExecute then sees
                // isRefreshing as true and keeps the full-screen loading view hidden, leaving the
                // swipe spinner as the only progress sign.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        queryBookmark();
                    }
                }, 500);
            }
        });

        // Not cancelable by back press or outside touch. DeleteBookmarkResultTask shows it before
        // the delete and dismisses it in a finally block.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // Initial load. onPreExecute leaves loadingView as the layout set it here, because it only
        // turns the loader on when the retry view is visible.
        queryBookmark();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests a fresh ad on every resume unless one is already loading, so returning from
        // MovieDetailsActivity can replace the current ad.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling means a task that finishes after destruction runs onCancelled instead of
        // onPostExecute, so it never updates this activity's views.
        if (queryBookmarkAsyncTask != null) {
            queryBookmarkAsyncTask.cancel(true);
        }

        if (deleteBookmarkAsyncTask != null) {
            deleteBookmarkAsyncTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    /**
     * overridePendingTransition must follow finish directly to replace the default exit animation
     * with a fade.
     */
    private void killActivity() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Cancelling the old task means only the newest query's onPostExecute can replace
     * bookmarkList.
     */
    private void queryBookmark() {

        if (queryBookmarkAsyncTask != null) {
            queryBookmarkAsyncTask.cancel(true);
        }

        queryBookmarkAsyncTask = new QueryBookmarkResultTask();
        queryBookmarkAsyncTask.execute();
    }

    /**
     * position indexes bookmarkList and bookmarkId is the store id; both are boxed into the task's
     * Object params.
     */
    private void deleteBookmark(int position, int bookmarkId) {
        if (deleteBookmarkAsyncTask != null) {
            deleteBookmarkAsyncTask.cancel(true);
        }

        deleteBookmarkAsyncTask = new DeleteBookmarkResultTask();
        deleteBookmarkAsyncTask.execute(position, bookmarkId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The -1 defaults are never used, because each key is checked with hasExtra first.
        if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {

            if (data.hasExtra("position") && data.hasExtra("bookmarkId")) {

                int position = data.getIntExtra("position", -1);
                int bookmarkId = data.getIntExtra("bookmarkId", -1);

                deleteBookmark(position, bookmarkId);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Only the retry button registers this listener, and a retry reruns the whole query.
        if (v == retryBtn) {
            queryBookmark();
        }
    }

    public class GridViewAdapter extends BaseAdapter {

        GridViewAdapter() {

        }

        @Override
        public int getCount() {
            return bookmarkList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses convertView when the grid passes one, so every call rebinds the text, image
            // and click listener for the given position.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.category_grid_card_view_row, parent, false);
            }

            TextView childTextView = (TextView) convertView.findViewById(R.id.child_title);
            final ImageView childImageView = (ImageView) convertView.findViewById(R.id.child_image);

            int size = bookmarkList.size();

            try {

                // With an empty list the cell is returned unbound. Any exception while binding is
                // printed, and the cell is still returned.
                if (size > 0) {

                    BookmarkEntity bookmarkData = bookmarkList.get(position);
                    final String imageUrl = bookmarkData.dramaPoster;
                    final String name = bookmarkData.dramaName;

                    // A fixed height of three lines plus two trailing line breaks keeps the title
                    // area the same height in every cell, whatever the name's length.
                    childTextView.setLines(3);
                    childTextView.setText(name.trim() + "\r\n\r\n");

                    // An empty poster URL skips Picasso; otherwise the placeholder shows until the
                    // image loads.
                    if (imageUrl.length() > 0) {

                        Picasso.with(activity)
                                .load(imageUrl)
                                .placeholder(R.drawable.ic_default_cover)
                                .into(childImageView);
                    }

                    final String movieUrl = bookmarkData.dramaUrl;
                    String movieId = "";

                    // The id is everything after the marker, and both markers are six characters
                    // long. So for a url ending in "?film=42" or "/info/42", movieId is "42". A
                    // url with neither marker leaves movieId empty.
                    if (movieUrl.contains("?film=")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    } else if (movieUrl.contains("/info/")) {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    // Copied into a final local so the anonymous listener can capture it.
                    final String selectedMovieId = movieId;
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                            // The position is sent along so that onActivityResult can read it back
                            // from the result's extras and know which list entry to delete.
                            movieDetailsIntent.putExtra("position", position);
                            movieDetailsIntent.putExtra("movieName", name);
                            movieDetailsIntent.putExtra("movieId", selectedMovieId);
                            movieDetailsIntent.putExtra("moviePoster", imageUrl);
                            movieDetailsIntent.putExtra("movieUrl", movieUrl);
                            startActivityForResult(movieDetailsIntent, REQUEST_CODE);

                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Deletes one bookmark off the main thread. Only if the store call succeeded does it remove
     * the matching entry from bookmarkList.
     */
    private class DeleteBookmarkResultTask extends AsyncTask<Object, Void, JSONObject> {

        private String errorMessage = "";
        private int position;

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Object... params) {

            JSONObject result = new JSONObject();
            // Kept in a field so onPostExecute, which AsyncTask runs after doInBackground, removes
            // the same entry.
            position = (int) params[0];
            int bookmarkId = (int) params[1];

            try {

                // Only the store row is removed here; onPostExecute removes the list entry, so if
                // the store throws, bookmarkList is left unchanged.
                bookmarkEntityBox.remove(bookmarkId);

            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }

            // The returned JSONObject is always empty; success or failure is carried by
            // errorMessage.
            return result;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {

                // A non-empty errorMessage means the store call threw. The list is left as it was,
                // and a toast asks the user to try again.
                if (errorMessage.length()>0) {

                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                } else {

                    bookmarkList.remove(position);
                    adapter.notifyDataSetChanged();

                    // Shows the empty view once the last bookmark is removed.
                    if (bookmarkList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                // In finally, so the non-cancelable dialog is dismissed even if updating the list
                // throws.
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Loads all bookmarks off the main thread, swaps them into the grid, and switches between the
     * loading, retry and empty views.
     */
    private class QueryBookmarkResultTask extends AsyncTask<Object, Void, JSONObject> {

        private String errorMessage = "";
        private List<BookmarkEntity> queriedList;

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            // Hidden up front and shown again in onPostExecute only when a successful query
            // returns nothing.
            emptyView.setVisibility(View.GONE);

            // During a swipe refresh the spinner already shows progress, so the full-screen loader
            // stays hidden. Otherwise a visible retry view is swapped for the loader.
            if (swipeRefreshLayout.isRefreshing()) {

                loadingView.setVisibility(View.GONE);
            } else {

                if (retryView.getVisibility() == View.VISIBLE) {
                    retryView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(Object... params) {

            JSONObject result = new JSONObject();

            try {

                // Descending lastModified puts the most recently changed bookmark first. The list
                // replaces bookmarkList in onPostExecute, on the main thread.
                queriedList = bookmarkEntityBox.query().orderDesc(BookmarkEntity_.lastModified).build().find();

            } catch (Exception ex) {

                errorMessage = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {

                // The grid is notified before the error check, so it shows the current list even
                // when the query failed; only a successful query replaces that list.
                if (errorMessage.length() == 0) {
                    bookmarkList = queriedList;
                }
                adapter.notifyDataSetChanged();

                // On failure the retry view appears. Its button calls queryBookmark, whose
                // onPreExecute hides the retry view and shows loadingView again.
                if (errorMessage.length()>0) {

                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();

                    retryView.setVisibility(View.VISIBLE);
                } else {

                    if (bookmarkList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on both success and failure, so neither the full-screen loader nor the
                // swipe spinner stays on.
                loadingView.setVisibility(View.GONE);

                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
