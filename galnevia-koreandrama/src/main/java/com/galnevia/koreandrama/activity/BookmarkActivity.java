/*
 * Shows the bookmark rows from the ObjectBox store in a grid, sorted by lastModified in descending
 * order, with a native ad and a pull-to-refresh gesture. QueryBookmarkResultTask reads the rows
 * off the UI thread and swaps them into bookmarkList, and GridViewAdapter draws straight from that
 * list. Tapping a cell opens MovieDetailsActivity for a result. When that result comes back OK
 * with a position and a bookmark id, DeleteBookmarkResultTask removes the row from the store and
 * then removes the list entry at that position. Each kind of task is held in a field, so starting
 * a new one cancels the previous one, and onDestroy cancels both.
 */
package com.galnevia.koreandrama.activity;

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
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.entity.BookmarkEntity;
import com.galnevia.koreandrama.entity.BookmarkEntity_;
import com.galnevia.koreandrama.util.NativeAdsManager;
import com.galnevia.koreandrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements CustomButtonView.OnClickListener so taps on the retry button are routed to onClick
 * below.
 */
public class BookmarkActivity extends AppCompatActivity implements CustomButtonView.OnClickListener
{
    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;
    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.loading_view)
    View loadingView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.grid_view)
    GridView gridView;
    @BindView(R.id.adView)
    View adView;
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Handles to the running tasks, kept so a repeated start or onDestroy can cancel the one in
     * flight; null until the first start.
     */
    private AsyncTask queryBookmarkAsyncTask;
    private AsyncTask deleteBookmarkAsyncTask;

    private BookmarkActivity activity;
    private GridViewAdapter adapter;
    private ProgressDialog progressDialog;
    private AdLoader adLoader;
    private BoxStore boxStore;
    /**
     * Rows the grid shows. Each successful query replaces it wholesale, and each delete shrinks it
     * by one entry. It is never null after onCreate, so the adapter can always take its size.
     */
    private List<BookmarkEntity> bookmarkList;
    private Box<BookmarkEntity> bookmarkEntityBox;
    /**
     * Request code for the details screen; onActivityResult acts only on results that carry it.
     */
    private final int REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        ButterKnife.bind(this);

        activity = this;
        bookmarkList = new ArrayList<>();

        // Loader for either native ad format. Each listener shows the matching ad view and hides
        // the other, so at most one is visible. The isLoading check skips display while the loader
        // still reports a request in progress.
        adLoader = new AdLoader.Builder(BookmarkActivity.this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd)
                    {
                        try
                        {
                            if (!adLoader.isLoading())
                            {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                NativeAdsManager.displayAppInstallAd(nativeAppInstallAd, nativeAppInstallAdView);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener()
        {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd)
            {
                if (!adLoader.isLoading())
                {
                    adView.setVisibility(View.VISIBLE);
                    nativeAppInstallAdView.setVisibility(View.GONE);
                    nativeContentAdView.setVisibility(View.VISIBLE);
                    NativeAdsManager.displayContentAd(nativeContentAd, nativeContentAdView);
                }
            }
        }).withAdListener(new AdListener()
        {
            @Override
            public void onAdClicked()
            {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
            }
        }).build();

        // Reuses the application-wide store built in App.onCreate; both tasks work through this
        // typed box.
        boxStore = ((App) getApplication()).getBoxStore();
        bookmarkEntityBox = boxStore.boxFor(BookmarkEntity.class);

        // The adapter reads bookmarkList directly. It starts with the empty list created above and
        // fills once the first query calls notifyDataSetChanged.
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

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull shows the spinner and waits 500 ms before querying. Because isRefreshing is then
        // true, the task's onPreExecute keeps the full-screen loading view hidden, and its
        // onPostExecute stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        queryBookmark();
                    }
                }, 500);
            }
        });

        // Modal, non-cancelable dialog shown only while a delete runs, from
        // DeleteBookmarkResultTask.onPreExecute to the finally block in its onPostExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // First load. It runs after the adapter, swiper and views are set up, because the task's
        // callbacks touch all of them.
        queryBookmark();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Requests a fresh ad on every resume unless one is still loading, so returning from the
        // details screen can bring a new ad.
        if (!adLoader.isLoading())
        {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a task that
        // finishes late no longer updates views of the destroyed activity.
        if (queryBookmarkAsyncTask != null)
        {
            queryBookmarkAsyncTask.cancel(true);
        }

        if (deleteBookmarkAsyncTask != null)
        {
            deleteBookmarkAsyncTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar's up arrow is consumed; every other item returns false.
        boolean isHandled = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                killActivity();
                isHandled = true;
                break;
        }

        return isHandled;
    }

    @Override
    public void onBackPressed()
    {
        killActivity();
    }

    /**
     * Shared exit path for up and back, so both leave with the same fade transition.
     */
    private void killActivity()
    {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Cancels any query still running before starting a new one, so only the newest task's
     * onPostExecute can replace bookmarkList.
     */
    private void queryBookmark()
    {
        if (queryBookmarkAsyncTask != null)
        {
            queryBookmarkAsyncTask.cancel(true);
        }

        queryBookmarkAsyncTask = new QueryBookmarkResultTask();
        queryBookmarkAsyncTask.execute();
    }

    /**
     * Applies the same one-task-at-a-time rule to deletes. position is the grid index and
     * bookmarkId the store id, passed as the task's two varargs in that order.
     */
    private void deleteBookmark(int position, int bookmarkId)
    {
        if (deleteBookmarkAsyncTask != null)
        {
            deleteBookmarkAsyncTask.cancel(true);
        }

        deleteBookmarkAsyncTask = new DeleteBookmarkResultTask();
        deleteBookmarkAsyncTask.execute(position, bookmarkId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Deletes only when the details screen returned RESULT_OK with both extras. For example,
        // position 2 and bookmarkId 15 remove store row 15 and then list entry 2.
        if (requestCode == REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                if (data.hasExtra("position") && data.hasExtra("bookmarkId"))
                {
                    int position = data.getIntExtra("position", -1);
                    int bookmarkId = data.getIntExtra("bookmarkId", -1);

                    deleteBookmark(position, bookmarkId);
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the retry button is registered with this listener. A tap re-runs the query, whose
        // onPreExecute swaps the retry view for the loading view.
        if (view == retryBtn)
        {
            queryBookmark();
        }
    }

    // QueryBookmarkResultTask
    private class QueryBookmarkResultTask extends AsyncTask<Object, Void, JSONObject>
    {
        /**
         * Empty means success. It is set to the exception message when the query throws, and
         * onPostExecute checks it.
         */
        private String errorMessage = "";
        /**
         * The rows found off the UI thread; onPostExecute hands them to the grid.
         */
        private List<BookmarkEntity> resultList;

        @Override
        protected void onPreExecute()
        {
            errorMessage = "";

            emptyView.setVisibility(View.GONE);

            // During a pull-to-refresh the spinner is already showing, so the loading view stays
            // hidden. Otherwise the loading view replaces the retry view only when an earlier
            // failure left the retry view showing.
            if (swipeRefreshLayout.isRefreshing())
            {
                loadingView.setVisibility(View.GONE);
            }
            else
            {
                if (retryView.getVisibility() == View.VISIBLE)
                {
                    retryView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(Object... parameters)
        {
            // The returned JSON object is always empty; results travel through resultList and
            // errorMessage instead.
            JSONObject resultData = new JSONObject();

            try
            {
                // Reads every bookmark row, sorted so the largest lastModified comes first.
                resultList = bookmarkEntityBox.query().orderDesc(BookmarkEntity_.lastModified).build().find();
            }
            catch (Exception e)
            {
                errorMessage = e.getMessage();
            }

            return resultData;
        }

        @Override
        protected void onCancelled(JSONObject result)
        {
            // A cancelled query leaves bookmarkList and all views as they were.
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            try
            {
                // The grid is refreshed even on failure, so it always reflects bookmarkList, which
                // changes only here on the UI thread and only after a successful query.
                if (resultList != null)
                {
                    bookmarkList = resultList;
                }
                adapter.notifyDataSetChanged();

                // A failure shows a toast and the retry view. A success with zero rows shows the
                // empty view that onPreExecute hid.
                if (errorMessage.length() > 0)
                {
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                    retryView.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (bookmarkList.size() == 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on every path, so both loading indicators clear even if updating the views
                // threw.
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    // DeleteBookmarkResultTask
    private class DeleteBookmarkResultTask extends AsyncTask<Object, Void, JSONObject>
    {
        /**
         * Same success flag as in the query task: empty unless the removal throws.
         */
        private String errorMessage = "";
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private int position;

        @Override
        protected void onPreExecute()
        {
            errorMessage = "";
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Object... params)
        {
            JSONObject resultData = new JSONObject();

            // The argument order matches deleteBookmark: index 0 is the list position and index 1
            // the store id. Both arrive as boxed Integers and are unboxed by the casts.
            position = (int) params[0];
            int bookmarkId = (int) params[1];

            try
            {
                // Removes the row from the store by id; onPostExecute then removes it from the list
                // by position. This keeps the grid in step without querying again.
                bookmarkEntityBox.remove(bookmarkId);
            }
            catch (Exception e)
            {
                errorMessage = e.getMessage();
            }

            return resultData;
        }

        @Override
        protected void onCancelled(JSONObject result)
        {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            try
            {
                // On failure only a toast appears, and bookmarkList and the grid stay unchanged.
                if (errorMessage.length() > 0)
                {
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The list and the grid change only when the removal succeeded.
                    bookmarkList.remove(position);
                    adapter.notifyDataSetChanged();

                    // Deleting the last remaining row shows the empty view.
                    if (bookmarkList.size() == 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Always closes the dialog opened in onPreExecute, whether the delete succeeded,
                // failed or threw.
                progressDialog.dismiss();
            }

        }
    }

    // GridViewAdapter
    public class GridViewAdapter extends BaseAdapter
    {
        GridViewAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return bookmarkList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled cell when the grid passes one, and inflates a new one only when
            // convertView is null.
            View rowView = convertView;

            if (rowView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(activity);
                rowView = inflater.inflate(R.layout.category_grid_card_view_row, parent, false);
            }

            TextView childTitleTextView = (TextView) rowView.findViewById(R.id.child_title);
            ImageView childImageView = (ImageView) rowView.findViewById(R.id.child_image);
            int size = bookmarkList.size();

            try
            {
                // Skips binding when a redraw arrives while the list is empty, leaving the
                // inflated cell blank.
                if (size > 0)
                {
                    BookmarkEntity bookmarkData = bookmarkList.get(position);
                    final String moviePoster = bookmarkData.dramaPoster;
                    final String movieName = bookmarkData.dramaName;

                    // A fixed three lines plus two trailing line breaks keep every title block the
                    // same height, even for one-line names.
                    childTitleTextView.setLines(3);
                    childTitleTextView.setText(movieName.trim() + "\r\n\r\n");

                    // No Picasso request is made for an empty poster URL. Otherwise the default
                    // cover shows until the poster loads.
                    if (moviePoster.length() > 0)
                    {
                        Picasso.with(activity).load(moviePoster).placeholder(R.drawable.ic_default_cover).into(childImageView);
                    }

                    final String movieUrl = bookmarkData.dramaUrl;
                    String movieId = "";

                    // The id is whatever follows the first occurrence of the marker found,
                    // checking ?film= before /info/. Both markers are six characters long, hence
                    // the +6. For example, a URL ending in ?film=abc123 gives abc123, and a URL
                    // with neither marker gives an empty id.
                    if (movieUrl.contains("?film="))
                    {
                        movieId = movieUrl.substring(movieUrl.indexOf("?film=") + 6);
                    }
                    else if (movieUrl.contains("/info/"))
                    {
                        movieId = movieUrl.substring(movieUrl.indexOf("/info/") + 6);
                    }

                    final String boundMovieId = movieId;

                    // The listener is set on every bind, so a recycled cell always opens the entry
                    // now at its position.
                    rowView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                            // onActivityResult expects this position back, together with
                            // bookmarkId, to delete the matching list entry.
                            movieDetailsIntent.putExtra("position", position);
                            movieDetailsIntent.putExtra("movieName", movieName);
                            movieDetailsIntent.putExtra("movieId", boundMovieId);
                            movieDetailsIntent.putExtra("moviePoster", moviePoster);
                            movieDetailsIntent.putExtra("movieUrl", movieUrl);

                            // Started for a result under REQUEST_CODE, so onActivityResult can
                            // react when the details screen closes.
                            startActivityForResult(movieDetailsIntent, REQUEST_CODE);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return rowView;
        }
    }
}
