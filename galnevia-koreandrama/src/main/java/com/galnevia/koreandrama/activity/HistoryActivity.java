/*
 * Shows the watch history kept in a local ObjectBox box as a RecyclerView list, newest first, with
 * a native ad above it, and lets the user open or delete entries. Loading and deleting each run in
 * an AsyncTask: doInBackground only touches the box and stores its outcome in task fields, and
 * onPostExecute then updates the shared historyList, notifies the adapter and sets the loading,
 * empty, retry and clear-all views on the UI thread. Starting a task of either kind cancels the
 * previous one of that kind. Tapping a row opens MovieDetailsActivity; a long press, or the
 * clear-all button, asks for confirmation before anything is deleted.
 */
package com.galnevia.koreandrama.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.entity.HistoryEntity;
import com.galnevia.koreandrama.entity.HistoryEntity_;
import com.galnevia.koreandrama.util.CalendarUtil;
import com.galnevia.koreandrama.util.NativeAdsManager;
import com.galnevia.koreandrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick(View) serves both the retry button and the clear-all layout, and it tells them apart
 * by comparing view references.
 */
public class HistoryActivity extends AppCompatActivity implements CustomButtonView.OnClickListener, View.OnClickListener {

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
    @BindView(R.id.clear_all_layout)
    View clearAllBtn;

    /**
     * At most one task of each kind is tracked; queryHistory and deleteHistory cancel the old one
     * before starting a new one, and onDestroy cancels both.
     */
    private AsyncTask queryHistoryAsyncTask, deleteHistoryAsyncTask;
    private CustomAdapter adapter;
    /**
     * Kept so the inner task, adapter and holder classes have a Context for toasts, Picasso and
     * intents.
     */
    private HistoryActivity activity;
    private BoxStore boxStore;
    private Box<HistoryEntity> historyEntityBox;
    /**
     * The adapter's backing list; it starts empty, so getItemCount returns 0 until the first query
     * completes.
     */
    private List<HistoryEntity> historyList;
    private String selectedName;
    /**
     * Built once in onCreate and shown only while a delete runs.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;

    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;

    private AdLoader adLoader;

    @BindView(R.id.adView)
    View adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        activity = this;

        historyList = new ArrayList<HistoryEntity>();
        selectedName = new String();


        // Both ad callbacks display an ad only when isLoading reports no load still in progress.
        // They make adView visible and show exactly one of the two native ad views, hiding the
        // other.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        try {
                            if (!adLoader.isLoading()) {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);

                                NativeAdsManager.displayAppInstallAd(appInstallAd, nativeAppInstallAdView);


                            }
                        } catch (Exception e) {
                            // Any failure while showing the install ad is only logged, leaving the
                            // ad views as they were.
                            e.printStackTrace();
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if (!adLoader.isLoading()) {

                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);

                            NativeAdsManager.displayContentAd(contentAd, nativeContentAdView);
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

        //init database
        boxStore = ((App) getApplication()).getBoxStore();
        // Both tasks read and write this box, which the App instance's shared BoxStore provides.
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden because the title text goes into the toolbar's
        // custom TextView below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView titleTextview = (TextView) toolbar.findViewById(R.id.title);
        titleTextview.setText(getString(R.string.history));

        retryBtn.setOnClickListener((CustomButtonView.OnClickListener) this);
        clearAllBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The indicator is already on when the query task starts, so its onPreExecute hides
        // loadingView instead of showing it, and its onPostExecute turns the indicator off again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(true);
                // The Handler is created on the main thread, so queryHistory runs there after the
                // 500 ms delay, as AsyncTask.execute requires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        queryHistory();

                    }
                }, 500);

            }
        });


        //init recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new CustomAdapter();
        recyclerView.setAdapter(adapter);

        // It is not cancelable, so the user cannot close it mid-delete; DeleteHistoryResultTask
        // dismisses it in its finally block.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));


        // onResume runs straight after onCreate and calls queryHistory again, which cancels this
        // first task and starts a fresh one.
        queryHistory();

    }

    @Override
    public void onResume() {
        super.onResume();

        queryHistory();

        // A new ad is requested on each resume, but only when no request is still loading, so
        // requests do not pile up.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result reaches
        // this activity's views after destruction.
        if (queryHistoryAsyncTask != null) {
            queryHistoryAsyncTask.cancel(true);
        }

        if (deleteHistoryAsyncTask != null) {
            deleteHistoryAsyncTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the toolbar's up button is handled; any other item returns false so default
        // handling applies.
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
     * Both the up button and back go through here so they share the same fade transition.
     */
    private void killActivity() {

        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void queryHistory() {

        if (queryHistoryAsyncTask != null) {
            queryHistoryAsyncTask.cancel(true);
        }
        queryHistoryAsyncTask = new QueryHistoryResultTask();
        queryHistoryAsyncTask.execute();

    }

    /**
     * Loads all history sorted by lastModified, descending. The returned JSONObject is always
     * empty; the outcome travels through errorMessage and resultList.
     */
    private class QueryHistoryResultTask extends AsyncTask<Object, Void, JSONObject> {

        private String errorMessage = "";
        /**
         * The records found off the UI thread; onPostExecute hands them to the list.
         */
        private List<HistoryEntity> resultList;

        /**
         * When the swipe indicator is not showing, loadingView is shown only when replacing a
         * visible retry view; otherwise it keeps its current visibility.
         */
        @Override
        protected void onPreExecute() {

            errorMessage = "";

            emptyView.setVisibility(View.GONE);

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

            JSONObject results = new JSONObject();
            try {


                // lastModified is a string, so this is string order; values that start with a
                // fixed-width yyyy-MM-dd date, as onBindViewHolder parses, sort newest date first.
                resultList = historyEntityBox.query().orderDesc(HistoryEntity_.lastModified).build().find();

            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

            return results;

        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {

                // historyList changes only here on the UI thread, after a successful query.
                // Notified before the error check, so the list is redrawn even when the query
                // failed.
                if (resultList != null) {
                    historyList = resultList;
                }
                adapter.notifyDataSetChanged();

                // On failure the list keeps its previous contents and the retry view is offered;
                // loadingView is hidden in the finally block either way.
                if (errorMessage.length() > 0) {

                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();

                    retryView.setVisibility(View.VISIBLE);

                } else {

                    // An empty result hides clear-all and shows the empty view; onPreExecute hid
                    // that view before the query ran.
                    if (historyList.size() == 0) {
                        clearAllBtn.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        clearAllBtn.setVisibility(View.VISIBLE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Runs on success, error and exception alike, so the spinner and refresh indicator
                // never stay on.
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Called with position -1, an empty name and isDeleteAll true for clear-all, or with a row's
     * position and name for a single delete. The dialog is not cancelable, so only yes or no
     * closes it, and it is skipped while the activity is finishing.
     */
    private void deleteHistoryDialog(final int position, final String dramaName, final boolean isDeleteAll) {


        try {

            if (!isFinishing()) {

                MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.history));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setStyle(Style.HEADER_WITH_ICON);
                dialogBuilder.setHeaderDrawable(R.drawable.update_dialog_bg);
                dialogBuilder.setIcon(R.drawable.ic_delete);
                if (isDeleteAll) {
                    dialogBuilder.setDescription(getString(R.string.clear_all_history_message));
                } else {
                    dialogBuilder.setDescription(getString(R.string.delete_single_history_message));
                }
                dialogBuilder.withIconAnimation(false);
                dialogBuilder.withDialogAnimation(true);
                dialogBuilder.setPositiveText(getString(R.string.yes));
                dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Only the yes button starts a delete; no just dismisses the dialog.
                        deleteHistory(position, dramaName, isDeleteAll);


                    }
                });
                dialogBuilder.setNegativeText(getString(R.string.no));
                dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteHistory(int position, String dramaName, boolean isDeleteAll) {


        if (deleteHistoryAsyncTask != null) {
            deleteHistoryAsyncTask.cancel(true);
        }
        deleteHistoryAsyncTask = new DeleteHistoryResultTask();
        // The arguments travel as Object varargs and are cast back in this order, Integer, String,
        // Boolean, in doInBackground.
        deleteHistoryAsyncTask.execute(position, dramaName, isDeleteAll);


    }

    private class DeleteHistoryResultTask extends AsyncTask<Object, Void, JSONObject> {

        private String errorMessage = "";
        /**
         * Set off the UI thread and applied to historyList in onPostExecute: the row to remove (-1
         * for none) and whether every row goes.
         */
        private int removePosition = -1;
        private boolean isDeleteAll;

        @Override
        protected void onPreExecute() {

            errorMessage = "";

            progressDialog.show();

        }

        @Override
        protected JSONObject doInBackground(Object... params) {

            JSONObject results = new JSONObject();
            int position = (Integer) params[0];
            String dramaName = (String) params[1];
            isDeleteAll = (Boolean) params[2];

            try {

                if (!isDeleteAll) {

                    // The row is matched by dramaName, and only the first matching entity is
                    // removed. If none matches, removePosition stays -1 and onPostExecute leaves
                    // the list as it is.
                    HistoryEntity historyData = historyEntityBox.query().equal(HistoryEntity_.dramaName, dramaName).build().findFirst();
                    if (historyData != null) {

                        historyEntityBox.remove(historyData.id);

                        // This is the adapter position taken at long-press time, used later to
                        // remove the same row from historyList.
                        removePosition = position;
                    }

                } else {

                    // Clears the whole box; onPostExecute swaps in a fresh list so the adapter
                    // reports zero items.
                    historyEntityBox.removeAll();
                }

            } catch (Exception e) {
                errorMessage = e.getMessage();
            }

            return results;

        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {


                // On failure only a toast is shown; historyList and the adapter keep their
                // contents.
                if (errorMessage.length() > 0) {

                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();


                } else {

                    // historyList changes here on the UI thread, right before the adapter is told.
                    if (isDeleteAll) {
                        historyList = new ArrayList<HistoryEntity>();
                    } else if (removePosition >= 0) {
                        // Removes by index. For example, with three rows, a long press on the
                        // second passes position 1, and remove(1) leaves two rows.
                        historyList.remove(removePosition);
                    }
                    adapter.notifyDataSetChanged();

                    if (historyList.size() == 0) {
                        clearAllBtn.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        clearAllBtn.setVisibility(View.VISIBLE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Dismissed in finally, so the modal dialog closes even if updating the views
                // throws.
                progressDialog.dismiss();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryBtn) {

            queryHistory();

        } else if (v == clearAllBtn) {

            // With isDeleteAll true, the -1 position and empty name are not used by the delete.
            deleteHistoryDialog(-1, "", true);

        }
    }


    /**
     * An inner class, so it reads the activity's current historyList directly. When onPostExecute
     * replaces that list, notifyDataSetChanged is enough for the new list to show.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_row, parent, false);
            return new ItemViewHolders(layoutView);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // onCreateViewHolder only creates ItemViewHolders, so this check always passes for
            // holders from this adapter.
            boolean isItem = holder instanceof ItemViewHolders;
            try {
                if (isItem) {

                    if (historyList.size() > 0) {


                        HistoryEntity historyData = historyList.get(position);

                        String imageUrl = historyData.dramaPoster;

                        String movieName = historyData.dramaName;

                        String lastPlayEpisode = historyData.dramaEpisode;

                        // The first space-separated token is taken as the date and parsed below; a
                        // value without a space yields the whole string as that token.
                        String[] lastModified = historyData.lastModified.split(" ");


                        ((ItemViewHolders) holder).dramaTitleTextView.setText(movieName);

                        // The poster is loaded only when its URL is non-empty; Picasso shows the
                        // default cover while the image loads.
                        if (imageUrl.length() > 0) {
                            Picasso.with(activity)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_default_cover)
                                    .into(((ItemViewHolders) holder).dramaImageView);
                        }

                        // The episode line is hidden when no episode is recorded, either null or
                        // empty.
                        if (lastPlayEpisode != null && lastPlayEpisode.length() > 0) {
                            ((ItemViewHolders) holder).historyEpisode.setVisibility(View.VISIBLE);
                            ((ItemViewHolders) holder).historyEpisode.setText(getString(R.string.last_seen_episode) + " " + lastPlayEpisode);
                        } else {
                            ((ItemViewHolders) holder).historyEpisode.setVisibility(View.GONE);
                        }


                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        Date date = formatter.parse(lastModified[0]);


                        // CalendarUtil gets the parsed date's millis and the full stored string;
                        // when it returns an empty string, the raw date token is shown instead.
                        String resultDateTime = CalendarUtil.getDayByDate(activity, date.getTime(), historyData.lastModified);
                        if (resultDateTime.length() > 0) {
                            ((ItemViewHolders) holder).historyDateTime.setText(getString(R.string.last_seen) + " " + resultDateTime);
                        } else {
                            ((ItemViewHolders) holder).historyDateTime.setText(getString(R.string.last_seen) + " " + lastModified[0]);
                        }

                    }

                }


            } catch (Exception e) {
                // A parse failure or null field is only logged, and the row keeps whatever was
                // already bound to it.
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            return historyList.size();
        }

        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            @BindView(R.id.drama_img)
            ImageView dramaImageView;

            @BindView(R.id.drama_title)
            TextView dramaTitleTextView;

            @BindView(R.id.history_episode)
            TextView historyEpisode;

            @BindView(R.id.history_datetime)
            TextView historyDateTime;
            public View itemView;


            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // Fills the four @BindView fields from this row's layout before the click
                // listeners are attached.
                ButterKnife.bind(this, itemView);



                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

            }


            @Override
            public void onClick(View v) {


                try {

                    // If the row is no longer bound, getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1), and the get call throws into the catch block,
                    // so nothing opens.
                    int position = this.getAdapterPosition();
                    HistoryEntity historyData = historyList.get(position);

                    Intent intent = new Intent(activity, MovieDetailsActivity.class);
                    // MovieDetailsActivity reads these extras under movie* keys, filled from the
                    // history entry's drama fields.
                    intent.putExtra("movieName", historyData.dramaName);
                    intent.putExtra("movieId", historyData.dramaId);
                    intent.putExtra("moviePoster", historyData.dramaPoster);
                    intent.putExtra("movieUrl", historyData.dramaUrl);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public boolean onLongClick(View v) {

                try {

                    int position = this.getAdapterPosition();

                    HistoryEntity historyData = historyList.get(position);

                    if (historyData != null) {

                        // The position is passed along so that DeleteHistoryResultTask can drop
                        // the same index from historyList after removing the entity.
                        deleteHistoryDialog(position, historyData.dramaName, false);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The long press is consumed, so lifting the finger does not also click the row.
                return true;
            }
        }

    }








}
