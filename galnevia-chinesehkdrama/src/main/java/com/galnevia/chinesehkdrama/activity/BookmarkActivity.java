/*
 * Shows the bookmarks kept in the local ObjectBox store as a grid, newest first, with a native ad
 * above it. QueryBookmarkResultTask loads the list on create, on pull-to-refresh and from the
 * retry button. It swaps in a fresh list and switches between the loading, empty and retry views.
 * Tapping a card opens MovieDetailsActivity for a result. When that screen returns OK with a
 * position and a bookmark id, DeleteBookmarkResultTask removes the entity from the store and the
 * row from the list. Both tasks share bookmarkList and the adapter with the UI thread, and each
 * new run cancels the previous run of its kind.
 */
package com.galnevia.chinesehkdrama.activity;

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
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.entity.BookmarkEntity;
import com.galnevia.chinesehkdrama.entity.BookmarkEntity_;
import com.galnevia.chinesehkdrama.util.NativeAdsManager;
import com.galnevia.chinesehkdrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener, but only the retry button is registered with it.
 */
public class BookmarkActivity extends AppCompatActivity  implements CustomButtonView.OnClickListener{

    @BindView(R.id.adView)
    View adView;
    private AdLoader adLoader;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;

    @BindView(R.id.grid_view)
    GridView gridView;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    private BookmarkActivity activity;
    /**
     * Starts empty, so the adapter reports zero items until the first query. Each successful query
     * replaces the whole list, while a delete shrinks it in place.
     */
    private List<BookmarkEntity> bookmarkList;
    private GridViewAdapter adapter;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    /**
     * Kept so that a new run or onDestroy can cancel it. cancel(true) makes AsyncTask call
     * onCancelled instead of onPostExecute, so a stale result never reaches the views.
     */
    private AsyncTask queryBookmarkAsyncTask;
    private ProgressDialog progressDialog;
    private AsyncTask deleteBookmarkAsyncTask;
    /**
     * Marks the details-screen result that onActivityResult may turn into a deletion.
     */
    private final int REQUEST_CODE = 99;
    private BoxStore boxStore;
    private Box<BookmarkEntity> bookmarkEntityBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        ButterKnife.bind(this);

        activity = this;
        bookmarkList = new ArrayList<>();

        // One native ad unit serves both formats. Whichever kind arrives shows its own view and
        // hides the other inside the shared adView container.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        try {
                            // Skipped while the loader still reports loading, so only a finished
                            // request fills the view.
                            if (!adLoader.isLoading()) {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);
                                NativeAdsManager.displayAppInstallAd(nativeAppInstallAd, nativeAppInstallAdView);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        if (!adLoader.isLoading()) {
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);
                            NativeAdsManager.displayContentAd(nativeContentAd, nativeContentAdView);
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


        // The store comes from the Application. boxFor gives the typed box that both tasks read
        // from and delete from.
        boxStore = ((App)getApplication()).getBoxStore();
        bookmarkEntityBox = boxStore.boxFor(BookmarkEntity.class);


        // The adapter reads the outer bookmarkList field on every call, so swapping that field and
        // calling notifyDataSetChanged is enough to refresh the grid.
        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden in favour of the toolbar's own title view. The up arrow
        // reports android.R.id.home, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView toolbarTitleTextView = (TextView)toolbar.findViewById(R.id.title);
        toolbarTitleTextView.setText(getString(R.string.bookmark));

        //add onclick listeners
        retryBtn.setOnClickListener(this);

        // first color scheme first represents top colour of loading animation
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until the query's onPostExecute clears it in its finally
                // block.
                swipeRefreshLayout.setRefreshing(true);
                // refresh items with some delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs half a second after the gesture. queryBookmark first cancels any
                        // query still running.
                        queryBookmark();
                    }
                }, 500);
            }
        });


        //prepare the loader
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot act on the grid while a delete is in flight. The
        // delete task dismisses it.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));


        //get items
        queryBookmark();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Requests a fresh ad on every resume, not only on create, unless a request is still
        // pending.
        if(!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Cancelling here keeps late task callbacks from touching the views of a destroyed
        // activity.
        if(null != queryBookmarkAsyncTask) {
            queryBookmarkAsyncTask.cancel(true);
        }

        if(null != deleteBookmarkAsyncTask) {
            deleteBookmarkAsyncTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        // Only the toolbar's up arrow is handled. Any other item returns false so the framework
        // can process it.
        switch (id){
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
     * Shared by back and up, so both close the screen with the same fade.
     */
    private void killActivity(){
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Because any earlier query is cancelled before it can post, only the newest query's results
     * reach the grid.
     */
    private void queryBookmark(){
        if(null != queryBookmarkAsyncTask) {
            queryBookmarkAsyncTask.cancel(true);
        }

        queryBookmarkAsyncTask = new QueryBookmarkResultTask();
        queryBookmarkAsyncTask.execute();
    }

    private void deleteBookmark(int position, int bookmarkId){
        if(null != deleteBookmarkAsyncTask) {
            deleteBookmarkAsyncTask.cancel(true);
        }

        deleteBookmarkAsyncTask = new DeleteBookmarkResultTask();
        // Both ints are boxed into the Object varargs, position first and then bookmarkId, and
        // doInBackground unboxes them in that order.
        deleteBookmarkAsyncTask.execute(position, bookmarkId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A delete runs only for an OK result that carries both extras. The position is the grid
        // index sent out in the click intent, so it must still match bookmarkList when the result
        // arrives.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if(data.hasExtra("position") && data.hasExtra("bookmarkId")){
                int position = data.getIntExtra("position", -1);
                int bookmarkId = data.getIntExtra("bookmarkId", -1);
                deleteBookmark(position, bookmarkId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == retryBtn){
            //reload result
            queryBookmark();
        }
    }


    //grid view adapter
    public class GridViewAdapter extends BaseAdapter {

        GridViewAdapter() {

        }

        @Override
        public int getCount() {
            return bookmarkList.size();
        }


        @Override
        public Object getItem(int position) {
            // getView reads bookmarkList directly instead of going through this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when a row is deleted.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a reused view keeps its old text, image and click listener
            // until the code below overwrites them.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.category_grid_card_view_row, parent, false);
            }

            TextView childTextView = (TextView) convertView.findViewById(R.id.child_title);
            ImageView childImageView = (ImageView) convertView.findViewById(R.id.child_image);

            int size = bookmarkList.size();

            try {
                // Guards against an empty list. Any exception while binding is printed, and the
                // row is returned as it stands.
                if (size > 0) {

                    BookmarkEntity bookmarkData = bookmarkList.get(position);

                    String imageUrl = bookmarkData.dramaPoster;
                    final String name = bookmarkData.dramaName;

                    // Fixed at three lines, so every card has the same text height whatever the
                    // name's length.
                    childTextView.setLines(3);
                    childTextView.setText(name.trim() + "\r\n\r\n");
                    // An empty poster URL skips Picasso, so no image load is started for that row.
                    if (imageUrl.length() > 0) {
                        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(childImageView);
                    }

                    final String movieUrl = bookmarkData.dramaUrl;
                    String parsedMovieId = "";
                    if(movieUrl.contains("?film=")){
                        // Both markers are six characters long, hence +6. For example, "x?film=42"
                        // yields "42". If neither marker appears, parsedMovieId stays "".
                        parsedMovieId = movieUrl.substring(movieUrl.indexOf("?film=")+6);
                    }
                    else if(movieUrl.contains("/info/")){
                        parsedMovieId = movieUrl.substring(movieUrl.indexOf("/info/")+6);
                    }

                    // Copied into a final local so the click listener below can capture it.
                    final String movieId = parsedMovieId;
                    // Each bind attaches a new listener that captures this row's position and
                    // data, replacing the one from the view's previous use.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //go to movie details screen
                            Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                            // The position goes out so the details screen can hand it back,
                            // together with a bookmarkId, to delete exactly this row.
                            movieDetailsIntent.putExtra("position", position);
                            movieDetailsIntent.putExtra("movieName", name);
                            movieDetailsIntent.putExtra("movieId", movieId);
                            movieDetailsIntent.putExtra("moviePoster", imageUrl);
                            movieDetailsIntent.putExtra("movieUrl", movieUrl);
                            // Started for a result under REQUEST_CODE, so onActivityResult can act
                            // on a delete request.
                            startActivityForResult(movieDetailsIntent, REQUEST_CODE);
                            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }



    private class QueryBookmarkResultTask extends AsyncTask<Object, Void, JSONObject> {

        /**
         * Written on the worker thread and read in onPostExecute. An empty value means the query
         * succeeded.
         */
        private String errorMessage = "";
        private List<BookmarkEntity> queriedList;

        @Override
        protected void onPreExecute() {
            errorMessage = "";
            // The empty view is hidden up front, and onPostExecute shows it again only if the new
            // list turns out empty.
            emptyView.setVisibility(View.GONE);

            // During pull-to-refresh the swipe spinner is the only indicator. Otherwise the
            // loading view takes the retry view's place only when coming back from an error.
            if(swipeRefreshLayout.isRefreshing()){
                loadingView.setVisibility(View.GONE);
            }
            else{
                if (retryView.getVisibility() == View.VISIBLE) {
                    retryView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            // The returned object stays empty and unused. The real output travels through
            // queriedList and errorMessage.
            JSONObject result = new JSONObject();

            try{
                // bookmarkList is replaced as a whole in onPostExecute, sorted by lastModified
                // descending. The grid shows the new rows after notifyDataSetChanged there.
                queriedList = bookmarkEntityBox.query().orderDesc(BookmarkEntity_.lastModified).build().find();
            }
            catch (Exception ex) {
                errorMessage = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            // Cancellation only logs. The views are left to the newer task or to the finishing
            // activity.
            Log.d("onCancelled","");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                //refresh adapter
                if(errorMessage.length() == 0){
                    // On error the previous list is kept, so the grid still shows the last good
                    // data behind the retry view.
                    bookmarkList = queriedList;
                }
                adapter.notifyDataSetChanged();

                // An error takes priority over an empty list. An error shows a toast and the retry
                // view, while the empty view appears only after a successful query with no rows.
                if(errorMessage.length() > 0){
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();

                    //show error screen
                    retryView.setVisibility(View.VISIBLE);
                }
                //check data
                else if(bookmarkList.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if the block above throws, so both loading indicators are always
                // cleared.
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private class DeleteBookmarkResultTask extends AsyncTask<Object, Void, JSONObject> {

        private String errorMessage = "";
        /**
         * Saved in doInBackground so onPostExecute knows which row to drop.
         */
        private int position;

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            // Shown on the UI thread before the removal starts on the worker thread.
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject result = new JSONObject();
            position = (int) params[0];
            int bookmarkId = (int) params[1];

            try{
                // The stored entity is removed here and the list row in onPostExecute. If the box
                // removal throws, the list keeps the row and the grid stays unchanged.
                bookmarkEntityBox.remove(bookmarkId);
            }
            catch (Exception ex) {
                errorMessage = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled","");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                //check for error
                if(errorMessage.length() > 0){
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                }
                else{
                    //update adapter
                    bookmarkList.remove(position);
                    // The int overload of remove works by index and shifts later rows up. For
                    // example, deleting position 1 from three rows leaves the old row 2 at index
                    // 1.
                    adapter.notifyDataSetChanged();

                    //check data
                    if(bookmarkList.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissed in finally, so the dialog goes away on success, on error, or if an
                // exception is thrown here.
                progressDialog.dismiss();
            }
        }
    }

}
