/*
 * Shows the stored viewing history as a list, newest first, and lets the user open an entry or
 * delete one or all of them. A background query reads HistoryEntity records and puts them into
 * historyList on the main thread, where the inner adapter reads them to fill each row. A tap on a
 * row opens MovieDetailsActivity with that entry's fields. A long press, or the clear-all button,
 * opens a yes/no dialog that starts a delete task, which then updates historyList and the empty
 * and clear-all views. A native ad is requested on each resume and shown in one of two ad views,
 * depending on its format.
 */
package com.belvedex.chinesehkdrama.activity;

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
import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.entity.HistoryEntity;
import com.belvedex.chinesehkdrama.entity.HistoryEntity_;
import com.belvedex.chinesehkdrama.util.CalendarUtil;
import com.belvedex.chinesehkdrama.util.NativeAdsManager;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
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
     * Reads the enclosing activity's historyList on every call. Any code that replaces or edits
     * that list must call notifyDataSetChanged on the main thread afterward, as both tasks do.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public CustomAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false gives the row its layout params from the
            // RecyclerView without attaching it; RecyclerView adds the row itself.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_row, parent, false);
            return new ItemViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A row is filled only when the holder is an ItemViewHolders and the list is not
            // empty. An exception anywhere below is only printed, and any row view not yet set
            // keeps what it showed before.
            boolean isItemHolder = holder instanceof ItemViewHolders;
            try {
                if (isItemHolder && historyList.size() > 0) {
                    HistoryEntity historyData = historyList.get(position);

                    String imageUrl = historyData.dramaPoster;
                    String movieName = historyData.dramaName;
                    String lastPlayEpisode = historyData.dramaEpisode;
                    // Only the part before the first space is parsed below, so lastModified must
                    // begin with a yyyy-MM-dd date followed by a space or nothing.
                    String[] lastModified = historyData.lastModified.split(" ");

                    ((ItemViewHolders) holder).dramaTitleTextView.setText(movieName);

                    // An empty poster URL skips the load, so the image view keeps its current
                    // drawable. Otherwise the placeholder shows until Picasso finishes.
                    if (imageUrl.length() > 0) {
                        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_default_cover).into(((ItemViewHolders) holder).dramaImageView);
                    }

                    // GONE rather than INVISIBLE, so a row without a stored episode takes no space
                    // for that line.
                    if (lastPlayEpisode != null && lastPlayEpisode.length() > 0) {
                        ((ItemViewHolders) holder).historyEpisode.setVisibility(View.VISIBLE);
                        ((ItemViewHolders) holder).historyEpisode.setText(getString(R.string.last_seen_episode) + " " + lastPlayEpisode);
                    }
                    else {
                        ((ItemViewHolders) holder).historyEpisode.setVisibility(View.GONE);
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    // parse throws ParseException when the date part is not yyyy-MM-dd. The catch
                    // below swallows it, and the date line of this row stays as it was.
                    Date date = dateFormat.parse(lastModified[0]);
                    // The parsed date has no time part, so getTime gives the start of that day in
                    // the default time zone. It is passed with the full stored text, and an empty
                    // result falls back to the raw date part below.
                    String resultDateTime = CalendarUtil.getDayByDate(activity, date.getTime(), historyData.lastModified);

                    if (resultDateTime.length() > 0) {
                        ((ItemViewHolders) holder).historyDateTime.setText(getString(R.string.last_seen) + " " + resultDateTime);
                    }
                    else {
                        ((ItemViewHolders) holder).historyDateTime.setText(getString(R.string.last_seen) + " " + lastModified[0]);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows historyList directly. The list must therefore change only on the
            // main thread, followed by a notify, or RecyclerView's count and the data will
            // disagree.
            return historyList.size();
        }

        /**
         * The whole row is the target of both click and long-click. Its child views are set by the
         * binding constructor called from ButterKnife.bind.
         */
        public class ItemViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public View itemView;
            @BindView(R.id.drama_img)           ImageView dramaImageView;
            @BindView(R.id.drama_title)         TextView dramaTitleTextView;
            @BindView(R.id.history_episode)     TextView historyEpisode;
            @BindView(R.id.history_datetime)    TextView historyDateTime;

            public ItemViewHolders(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // The bound fields stay null until this call, so the listeners are attached only
                // after it.
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // getAdapterPosition is -1 while the row is detached or the data is changing.
                    // get then throws, the catch only prints, and the tap does nothing.
                    HistoryEntity historyData = historyList.get(getAdapterPosition());
                    Intent movieDetailsIntent = new Intent(activity, MovieDetailsActivity.class);
                    movieDetailsIntent.putExtra("movieName", historyData.dramaName);
                    movieDetailsIntent.putExtra("movieId", historyData.dramaId);
                    movieDetailsIntent.putExtra("moviePoster", historyData.dramaPoster);
                    movieDetailsIntent.putExtra("movieUrl", historyData.dramaUrl);
                    startActivity(movieDetailsIntent);
                    // Called right after startActivity, so the fade replaces the default
                    // transition into the details screen.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onLongClick(View view) {
                try {
                    // This position is carried through the dialog and later removed from
                    // historyList by index. The list must keep the same order until the user
                    // confirms.
                    final int position = getAdapterPosition();
                    final HistoryEntity historyData = historyList.get(position);
                    if (historyData != null) {
                        // false selects the single-entry wording and delete path. The name is what
                        // the stored row is matched by.
                        deleteHistoryDialog(position, historyData.dramaName, false);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Consumed, so the press does not also open the details as a click.
                return true;
            }
        }
    }

    @BindView(R.id.swiper)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Built once in onCreate as an indeterminate, non-cancelable dialog. It is shown only while a
     * delete task runs.
     */
    private ProgressDialog progressDialog;

    // Ads
    @BindView(R.id.adView)
    View adView;
    @BindView(R.id.ad_app_install)
    NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.ad_content)
    NativeContentAdView nativeContentAdView;
    /**
     * Both ad listeners check isLoading on this loader before showing anything, so an ad is
     * displayed only once the loader reports it is no longer loading.
     */
    private AdLoader adLoader;

    @BindView(R.id.retry_view)      View retryView;
    @BindView(R.id.retry_btn)       CustomButtonView retryBtn;
    @BindView(R.id.empty_view)      View emptyView;
    @BindView(R.id.loading_view)    View loadingView;

    @BindView(R.id.clear_all_layout)    View clearAllBtn;

    private CustomAdapter adapter;
    /**
     * Lets anonymous listeners and the inner task classes use this activity as a Context.
     */
    private HistoryActivity activity;
    /**
     * At most one query task and one delete task are kept. Starting a new one cancels the one held
     * here.
     */
    private AsyncTask queryHistoryAsyncTask;
    private AsyncTask deleteHistoryAsyncTask;
    /**
     * Replaced as a whole by a successful query and by delete-all, and changed in place by a
     * single delete. All three happen in onPostExecute on the main thread.
     */
    private List<HistoryEntity> historyList;
    private String selectedName;
    private BoxStore boxStore;
    /**
     * The only access to stored history used here. Queries and deletes go through it from
     * background threads.
     */
    private Box<HistoryEntity> historyEntityBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ButterKnife.bind(this);

        activity = this;
        // Starts empty so the adapter can report zero rows before the first query completes.
        historyList = new ArrayList<>();
        selectedName = new String();

        // Requests two native formats from one ad unit. Whichever format loads shows its own view
        // and hides the other inside adView.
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
                        }
                        catch (Exception e) {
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
                    // Failures and clicks are ignored, so the ad area keeps whatever visibility it
                    // had.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onAdClicked() {

                    }
                })
                .build();

        boxStore = ((App) getApplication()).getBoxStore();
        historyEntityBox = boxStore.boxFor(HistoryEntity.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title TextView is used instead of the action bar title, which is
        // turned off here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.history));

        // The cast picks the CustomButtonView listener type, because the activity is both kinds of
        // listener. Both clicks reach onClick(View) at the end of the class.
        retryBtn.setOnClickListener((CustomButtonView.OnClickListener) this);
        clearAllBtn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until the query's onPostExecute turns it off. onPreExecute
                // also checks this state to keep the separate loading view hidden.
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
        // Content changes do not change the RecyclerView's own size, so notifying the adapter does
        // not force a full relayout of the parent.
        recyclerView.setHasFixedSize(true);

        adapter = new CustomAdapter();
        recyclerView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // onResume runs right after onCreate and starts its own query, which cancels this one. A
        // cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the later result
        // reaches the views.
        queryHistory();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen, so entries watched on the details screen appear
        // without a manual refresh.
        queryHistory();

        // A new ad request is sent only when none is in flight, so repeated resumes do not stack
        // requests.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelled tasks skip onPostExecute, so they do not touch the views or the dialog of a
        // destroyed activity.
        if (queryHistoryAsyncTask != null) {
            queryHistoryAsyncTask.cancel(true);
        }

        if (deleteHistoryAsyncTask != null) {
            deleteHistoryAsyncTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled. Other ids return false and are left to the
        // default handling.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    private void killActivity() {
        finish();
        // Must follow finish for the fade to replace the default closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void queryHistory() {
        // Cancelling first ensures that only the newest query delivers a result, even when
        // refresh, resume and retry overlap.
        if (queryHistoryAsyncTask != null) {
            queryHistoryAsyncTask.cancel(true);
        }
        queryHistoryAsyncTask = new QueryHistoryResultTask();
        queryHistoryAsyncTask.execute();
    }

    /**
     * The returned JSONObject is always empty. The outcome is carried by errorMessage and
     * queriedList.
     */
    private class QueryHistoryResultTask extends AsyncTask<Object, Void, JSONObject> {

        /**
         * Empty means the query succeeded. Any other value sends onPostExecute to the failure
         * branch.
         */
        private String errorMessage = "";
        private List<HistoryEntity> queriedList;

        @Override
        protected void onPreExecute() {
            errorMessage = "";
            emptyView.setVisibility(View.GONE);

            // During a pull-to-refresh the swipe spinner shows progress, so the loading view stays
            // hidden. Otherwise the loading view replaces the retry view only when a failed load
            // left retry showing.
            if (swipeRefreshLayout.isRefreshing()) {
                loadingView.setVisibility(View.GONE);
            }
            else {
                if (retryView.getVisibility() == View.VISIBLE) {
                    retryView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(Object ... params) {
            JSONObject result = new JSONObject();
            try {
                // A new list ordered by lastModified, newest first; onPostExecute puts it in place.
                queriedList = historyEntityBox.query().orderDesc(HistoryEntity_.lastModified).build().find();
            }
            catch (Exception e) {
                errorMessage = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            // Only logs. The views are left unchanged, and the query that replaced this one hides
            // the loading view and the spinner when it finishes.
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // On success the new list replaces historyList here on the main thread. The
                // adapter is notified either way, so on failure it shows the list as before.
                if (errorMessage.length() == 0) {
                    historyList = queriedList;
                }
                adapter.notifyDataSetChanged();

                // The retry view stays until the next query starts from a non-refresh state. The
                // retry button calls queryHistory again.
                if (errorMessage.length() > 0) {
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                    retryView.setVisibility(View.VISIBLE);
                }
                else {
                    // The empty view is shown only here and in the delete task, and it is hidden
                    // again at the start of every query.
                    if (historyList.size() == 0) {
                        clearAllBtn.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        clearAllBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Asks for confirmation before deleting. position and dramaName pass through unchanged to
     * deleteHistory. For delete-all, callers pass -1 and an empty name, which that path never
     * reads.
     */
    private void deleteHistoryDialog(final int position, final String dramaName, final boolean isDeleteAll) {
        try {
            // No dialog is built once the activity is finishing, because a dialog cannot be shown
            // on a window that is going away.
            if (!isFinishing()) {
                MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this);
                builder.setTitle(getString(R.string.history));
                // Not cancelable, so only Yes or No closes it and a stray outside tap cannot start
                // or skip a delete.
                builder.setCancelable(false);
                builder.setStyle(Style.HEADER_WITH_ICON);
                builder.setHeaderDrawable(R.drawable.update_dialog_bg);
                builder.setIcon(R.drawable.ic_delete);

                if (isDeleteAll) {
                    builder.setDescription(getString(R.string.clear_all_history_message));
                }
                else {
                    builder.setDescription(getString(R.string.delete_single_history_message));
                }

                builder.withIconAnimation(false);
                builder.withDialogAnimation(true);

                builder.setPositiveText(getString(R.string.yes));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Uses the values captured when the dialog was built, not the list state
                        // at the moment Yes is pressed.
                        deleteHistory(position, dramaName, isDeleteAll);
                    }
                });
                builder.setNegativeText(getString(R.string.no));
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteHistory(int position, String dramaName, boolean isDeleteAll) {
        // Only the newest delete task is kept. A cancelled one may have removed the stored row
        // already, but skips its list update.
        if (deleteHistoryAsyncTask != null) {
            deleteHistoryAsyncTask.cancel(true);
        }
        deleteHistoryAsyncTask = new DeleteHistoryResultTask();
        // The three values are boxed into the Object array in this order. doInBackground casts
        // them back by index, so the order and types must match.
        deleteHistoryAsyncTask.execute(position, dramaName, isDeleteAll);
    }

    private class DeleteHistoryResultTask extends AsyncTask<Object, Void, JSONObject> {

        private String errorMessage = "";
        /**
         * position, isDeleteAll and historyData are set in doInBackground and read in
         * onPostExecute. AsyncTask makes writes from the background step visible to the
         * main-thread callbacks.
         */
        private int position;
        private boolean isDeleteAll;
        private HistoryEntity historyData;
        @Override
        protected void onPreExecute() {
            errorMessage = "";
            // Blocks the screen until onPostExecute dismisses it, so no second delete can be
            // started from the list meanwhile.
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Object ... params) {
            JSONObject result = new JSONObject();
            // Casting an Object to int unboxes an Integer. A value of any other type throws
            // ClassCastException before the try below is reached.
            position = (int) params[0];
            String dramaName = (String) params[1];
            isDeleteAll = (boolean) params[2];

            try {
                if (!isDeleteAll) {
                    // The stored entry is matched by name and only the first match is removed. The
                    // in-memory row is removed by position in onPostExecute, which relies on the
                    // list order matching the adapter.
                    historyData = historyEntityBox.query().equal(HistoryEntity_.dramaName, dramaName).build().findFirst();
                    if (historyData != null) {
                        historyEntityBox.remove(historyData.id);
                    }
                }
                else {
                    // Clears every stored history entry; onPostExecute then replaces the list so
                    // the adapter shows it as empty.
                    historyEntityBox.removeAll();
                }
            }
            catch (Exception e) {
                errorMessage = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            // Only logs. The progress dialog stays on for this task, because its dismiss is in
            // onPostExecute.
            Log.d("onCancelled", "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // On failure the list and views are left unchanged.
                if (errorMessage.length() > 0) {
                    Toast.makeText(activity, getString(R.string.sorry_please_try_again), Toast.LENGTH_SHORT).show();
                }
                else {
                    if (isDeleteAll) {
                        historyList = new ArrayList<>();
                    }
                    else if (historyData != null) {
                        // position is an int, so List.remove(int) removes by index, not by value.
                        // It runs only when a stored match was found and removed. For a list of
                        // three, position 1 removes the middle row.
                        historyList.remove(position);
                    }
                    // A full notify instead of notifyItemRemoved, so every visible row is rebound
                    // against the shifted list.
                    adapter.notifyDataSetChanged();

                    if (historyList.size() == 0) {
                        clearAllBtn.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        clearAllBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Dismissed whatever the outcome, so the screen cannot stay blocked after a
                // finished delete.
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons are handled here and told apart by identity. Retry reloads the list.
        // Clear-all opens the delete-all dialog with a position and name that the delete-all path
        // ignores.
        if (view == retryBtn) {
            queryHistory();
        }
        else if (view == clearAllBtn) {
            deleteHistoryDialog(-1, "", true);
        }
    }
}
