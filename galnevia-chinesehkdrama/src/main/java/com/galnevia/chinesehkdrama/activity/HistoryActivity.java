/*
 * Shows the viewing history stored in an ObjectBox box as a RecyclerView list, sorted by
 * lastModified, and lets the user open a drama, delete one entry, or clear all of them. Reads and
 * deletes run on AsyncTasks. Their background step touches only the box. Their results are applied
 * to the shared historyList on the main thread in onPostExecute, followed by an adapter refresh
 * and updates to the empty, clear-all, loading and retry views. Each task kind is held in a field,
 * so starting a new one cancels the previous one of that kind. Every delete passes through a
 * confirmation dialog first, and a native ad is requested on each resume.
 */
package com.galnevia.chinesehkdrama.activity;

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
import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.entity.HistoryEntity;
import com.galnevia.chinesehkdrama.entity.HistoryEntity_;
import com.galnevia.chinesehkdrama.util.CalendarUtil;
import com.galnevia.chinesehkdrama.util.NativeAdsManager;
import com.galnevia.chinesehkdrama.view.CustomButtonView;
import com.squareup.picasso.Picasso;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity implements CustomButtonView.OnClickListener, View.OnClickListener {

    /**
     * Self reference, so anonymous listeners and inner tasks can pass the activity as a Context.
     */
    private HistoryActivity activity;
    private CustomAdapter adapter;
    /**
     * Backing list for the adapter. It starts empty so getItemCount works before the first query
     * finishes, and the tasks replace or edit it only in onPostExecute.
     */
    private List<HistoryEntity> historyList;
    /**
     * The last task started of each kind, kept so a new request or onDestroy can cancel it.
     */
    private AsyncTask queryHistoryAsyncTask, deleteHistoryAsyncTask;
    private ProgressDialog progressDialog;
    private String selectedName;

    private BoxStore boxStore;
    private Box<HistoryEntity> historyEntityBox;

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.clear_all_layout)
    View clearAllBtn;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.adView)
    View adView;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.retry_view)
    View retryView;

    @BindView(R.id.retry_btn)
    CustomButtonView retryBtn;

    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;

    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;

    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);

        activity = this;
        historyList = new ArrayList<>();
        selectedName = new String();

        // Whichever format loads, the shared ad container is shown and the other format's view is
        // hidden, so at most one native view is visible. The display happens only once the loader
        // reports it is no longer loading.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        try {
                            if (!(adLoader.isLoading())) {
                                adView.setVisibility(View.VISIBLE);
                                nativeAppInstallAdView.setVisibility(View.VISIBLE);
                                nativeContentAdView.setVisibility(View.GONE);

                                NativeAdsManager.displayAppInstallAd(appInstallAd, nativeAppInstallAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if (!(adLoader.isLoading())) {
                            adView.setVisibility(View.VISIBLE);
                            nativeAppInstallAdView.setVisibility(View.GONE);
                            nativeContentAdView.setVisibility(View.VISIBLE);

                            NativeAdsManager.displayContentAd(contentAd, nativeContentAdView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    // Load failures and clicks are ignored, and the ad views keep their current
                    // visibility.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                }).build();

        // The store comes from the App instance, and this one box serves both the query and delete
        // tasks.
        boxStore = ((App) getApplication()).getBoxStore();
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.history));

        // The cast registers the activity as a CustomButtonView.OnClickListener, one of the two
        // listener types it implements. The clear-all view takes it as a plain
        // View.OnClickListener.
        retryBtn.setOnClickListener((CustomButtonView.OnClickListener) this);
        clearAllBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on during the 500 ms delay and the query. onPreExecute sees
                // isRefreshing and keeps loadingView hidden, and onPostExecute turns the spinner
                // off.
                swipeRefreshLayout.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryHistory();
                    }
                }, 500);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new CustomAdapter();
        recyclerView.setAdapter(adapter);

        // Shown by the delete task and not cancelable, so the user cannot act on the list until
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // onResume runs right after this and calls queryHistory again, which cancels this first
        // query and starts a new one.
        queryHistory();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so records written while this screen was hidden appear.
        queryHistory();

        // A new ad is requested only when no earlier request is still loading.
        if (!(adLoader.isLoading()))
            adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelled tasks get onCancelled instead of onPostExecute, so neither touches the views
        // after the activity is destroyed.
        if (queryHistoryAsyncTask != null)
            queryHistoryAsyncTask.cancel(true);

        if (deleteHistoryAsyncTask != null)
            deleteHistoryAsyncTask.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the toolbar's up arrow is handled here. Any other item returns false and is left to
        // default handling.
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
     * Back and up both close the screen with a fade instead of the default transition.
     */
    private void killActivity() {
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Cancelling the running query keeps its onPostExecute from overwriting newer results, since a
     * cancelled AsyncTask runs onCancelled instead.
     */
    private void queryHistory() {
        if (queryHistoryAsyncTask != null)
            queryHistoryAsyncTask.cancel(true);

        queryHistoryAsyncTask = new QueryHistoryResultTask();
        queryHistoryAsyncTask.execute();
    }

    private class QueryHistoryResultTask extends AsyncTask<Object, Void, JSONObject> {
        private String errorMessage = "";
        private List<HistoryEntity> queriedList;

        /**
         * loadingView is made visible only when leaving the retry state. During a swipe refresh it
         * stays hidden, because the spinner already shows progress.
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
            // The returned JSONObject is always empty. Results travel through queriedList and
            // errorMessage instead.
            JSONObject resultObj = new JSONObject();

            try {

                // Records come back in descending lastModified order. With the yyyy-MM-dd prefix
                // that onBindViewHolder parses, later dates sort first.
                queriedList = historyEntityBox.query()
                        .orderDesc(HistoryEntity_.lastModified)
                        .build().find();

            } catch (Exception e) {
                // On failure queriedList stays null, and the non-empty errorMessage tells
                // onPostExecute to keep the old list.
                errorMessage = e.getMessage();
            }

            return resultObj;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {

                // The list the adapter reads changes only here, on the main thread, and only on
                // success; the adapter is notified before the branches either way.
                if (errorMessage.length() == 0)
                    historyList = queriedList;
                adapter.notifyDataSetChanged();

                // There are three outcomes: on error, a toast plus the retry view over the
                // unchanged list; on an empty result, the empty view with clear-all hidden;
                // otherwise clear-all is shown.
                if (errorMessage.length() > 0) {
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                    retryView.setVisibility(View.VISIBLE);
                } else if (historyList.size() == 0) {
                    clearAllBtn.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    clearAllBtn.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whatever the outcome, so neither the loading view nor the refresh spinner
                // stays on after a query ends.
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Asks for confirmation before any delete. Yes forwards the same three arguments to
     * deleteHistory, and No just closes the dialog. Nothing is shown once the activity is
     * finishing. Example: clear-all calls this with (-1, "", true), and a long-pressed third row
     * with (2, its name, false).
     */
    private void deleteHistoryDialog(final int position, final String dramaName, final boolean isDeleteAll) {
        try {
            if(!isFinishing()) {
                MaterialStyledDialog.Builder dialog = new MaterialStyledDialog.Builder(this);
                dialog.setTitle(getString(R.string.history));
                dialog.setCancelable(false);
                dialog.setStyle(Style.HEADER_WITH_ICON);
                dialog.setHeaderDrawable(R.drawable.update_dialog_bg);
                dialog.setIcon(R.drawable.ic_delete);

                if (isDeleteAll)
                    dialog.setDescription(getString(R.string.clear_all_history_message));
                else
                    dialog.setDescription(getString(R.string.delete_single_history_message));

                dialog.withIconAnimation(false);
                dialog.withDialogAnimation(true);

                dialog.setPositiveText(getString(R.string.yes)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteHistory(position, dramaName, isDeleteAll);
                    }
                });

                dialog.setNegativeText(getString(R.string.no)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments travel to the task as boxed Object varargs, and doInBackground casts them back
     * in the same order: position, name, flag.
     */
    private void deleteHistory(int position, String dramaName, boolean isDeleteAll) {
        if (deleteHistoryAsyncTask != null)
            deleteHistoryAsyncTask.cancel(true);

        deleteHistoryAsyncTask = new DeleteHistoryResultTask();
        deleteHistoryAsyncTask.execute(position, dramaName, isDeleteAll);
    }

    @Override
    public void onClick(View v) {
        // The retry button re-runs the query, and the clear-all view opens the confirmation
        // dialog.
        if (v == retryBtn) {
            queryHistory();
        } else if (v == clearAllBtn) {
            // The position and name are placeholders here, because the task reads neither when
            // isDeleteAll is true.
            deleteHistoryDialog(-1, "", true);
        }
    }

    /**
     * Reads the activity's current historyList on every call, so replacing that field and then
     * calling notifyDataSetChanged is enough to refresh the list. Every row uses the same
     * ItemViewHolders layout.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView attaches the row itself.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_row, parent, false);

            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean isItemViewHolder = holder instanceof ItemViewHolders;

            try {

                if (isItemViewHolder) {
                    if (historyList.size() > 0) {
                        HistoryEntity historyData = historyList.get(position);

                        String imageUrl = historyData.dramaPoster;
                        String movieName = historyData.dramaName;
                        String lastPlayEpisode = historyData.dramaEpisode;

                        // The first space-separated token is the date part, used both for parsing
                        // and as the fallback label.
                        String[] lastModified = historyData.lastModified.split(" ");

                        ((ItemViewHolders) holder).dramaTitleTextView.setText(movieName);

                        // The poster loads only for a non-empty URL, with the default cover
                        // showing until the image arrives.
                        if (imageUrl.length() > 0) {
                            Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).dramaImageView);
                        }

                        // Visibility is set in both branches because holders are recycled and may
                        // still carry the previous row's state.
                        if (lastPlayEpisode != null && lastPlayEpisode.length() > 0) {
                            ((ItemViewHolders) holder).historyEpisode.setVisibility(View.VISIBLE);
                            ((ItemViewHolders) holder).historyEpisode.setText(getString(R.string.last_seen_episode) + " " + lastPlayEpisode);
                        } else {
                            ((ItemViewHolders) holder).historyEpisode.setVisibility(View.GONE);
                        }

                        // The date part becomes a millisecond timestamp, and CalendarUtil gets
                        // both it and the full lastModified string. If the helper returns empty
                        // text, the raw date part is shown instead. A first token that does not
                        // match yyyy-MM-dd throws a ParseException, which the catch below
                        // swallows, leaving the date text from the previous use of this holder.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = formatter.parse(lastModified[0]);
                        long timeStamp = date.getTime();

                        String resultDateTime = CalendarUtil.getDayByDate(activity, timeStamp, historyData.lastModified);
                        if (resultDateTime.length() > 0) {
                            ((ItemViewHolders) holder).historyDateTime.setText(getString(R.string.last_seen) + " " + resultDateTime);
                        } else {
                            ((ItemViewHolders) holder).historyDateTime.setText(getString(R.string.last_seen) + " " + lastModified[0]);
                        }
                    }
                }

            } catch (Exception e) {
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

            /**
             * Holds the same view the superclass stores as itemView, and is assigned before
             * binding.
             */
            public View itemView;

            public ItemViewHolders(View itemView) {
                super(itemView);

                this.itemView = itemView;
                ButterKnife.bind(this, itemView);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // If the row has left the adapter, getAdapterPosition gives -1, get throws,
                    // and the catch below ignores the click.
                    HistoryEntity historyData = historyList.get(getAdapterPosition());

                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);

                    // The extras pass the record's name, id, poster and URL to the details screen.
                    movieDetailsIntent.putExtra("movieName", historyData.dramaName);
                    movieDetailsIntent.putExtra("movieId", historyData.dramaId);
                    movieDetailsIntent.putExtra("moviePoster", historyData.dramaPoster);
                    movieDetailsIntent.putExtra("movieUrl", historyData.dramaUrl);

                    startActivity(movieDetailsIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onLongClick(View view) {
                try {
                    // The adapter position is passed along, so that after a successful store
                    // delete the same index is removed from historyList.
                    int position = getAdapterPosition();
                    HistoryEntity historyData = historyList.get(position);
                    if (historyData != null) {
                        deleteHistoryDialog(position, historyData.dramaName, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Consumed, so the row's click does not also open the drama.
                return true;
            }
        }
    }

    private class DeleteHistoryResultTask extends AsyncTask<Object, Void, JSONObject> {
        private String errorMessage = "";
        // What doInBackground removed from the store, applied to historyList in onPostExecute.
        private int removedPosition = -1;
        /**
         * Set only by a successful removeAll. onPostExecute then replaces the list instead of
         * removing one index.
         */
        private boolean isCleared;

        @Override
        protected void onPreExecute() {
            errorMessage = "";

            // Blocks the screen until onPostExecute dismisses the dialog in its finally block.
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject resultObj = new JSONObject();

            // The unboxing order must match the order of the execute arguments in deleteHistory.
            int position = (Integer) params[0];
            String dramaName = (String) params[1];
            boolean isDeleteAll = (Boolean) params[2];

            try {

                // A single delete looks up the stored record by dramaName and removes the first
                // match. The in-memory entry is removed by adapter position instead, in
                // onPostExecute. If no stored record has that name, neither the box nor the list
                // changes.
                if (!isDeleteAll) {
                    HistoryEntity historyData = historyEntityBox.query()
                            .equal(HistoryEntity_.dramaName, dramaName)
                            .build()
                            .findFirst();

                    if (historyData != null) {
                        historyEntityBox.remove(historyData.id);
                        removedPosition = position;
                    }
                } else {
                    // Removes every record in the box, not just the ones currently listed.
                    historyEntityBox.removeAll();
                    isCleared = true;
                }

            } catch (Exception e) {
                // Leaves removedPosition at -1 and isCleared false, so onPostExecute changes
                // nothing.
                errorMessage = e.getMessage();
            }

            return resultObj;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {

                // On error only a toast is shown, and the list and views stay as they were.
                if (errorMessage.length() > 0) {
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    if (isCleared)
                        historyList = new ArrayList<>();
                    else if (removedPosition >= 0)
                        historyList.remove(removedPosition);
                    adapter.notifyDataSetChanged();

                    // Same visibility rule as after a query: an empty list shows the empty view
                    // and hides clear-all.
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
                // Dismissed on every outcome, including an exception while updating the list.
                progressDialog.dismiss();
            }
        }
    }
}
