/*
 * Shows the details of one logbook entry whose string ID arrives in the LogIdKey extra. The entry
 * is looked up in the local LogbookEventLog table on the calling thread. If it exists, an
 * EventLogLoader runs on a fresh single-thread executor and LogbookDetailsCallback is given the
 * view model, the entry and that executor; otherwise the loading view is simply removed. Six
 * LiveData fields of LogbookItemsViewModel are observed by LogbookDetailsObserver instances, and
 * DetailsAdapter maps each row to one of twelve view types. A back press closes the image viewer
 * first, if it is showing, before leaving the screen.
 */
package com.nortedor.mpost.ui2.logbook;

import app.model4.LogbookEventLog;

import app.sync.AppBootstrap;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.list.ActionItem;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.list.SpacedItem;
import executor.MainThreadExecutor;
import app.logbook2.LogbookDetailsCallback;
import app.logbook2.LogbookItemsViewModel;
import app.listitems.AvatarItem;
import app.listitems.DateRangeItem;
import app.listitems.ImageTextItem;
import app.listitems.LabeledItem;
import app.listitems.LogbookItem2;
import app.listitems.MarginItem;
import app.listitems.PhotoItem;
import app.listitems.RatingItem;
import app.listitems.ScannedItem;
import app.listitems.WebItem;
import app.logbook3.LogbookDetailsObserver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.R;
import com.nortedor.widget.ZoomableImageViewer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class frm_logbook_details extends StatusBarActivity {

    public static final int UNSET_VALUE = 0;

    /**
     * Taken from ViewModelProvider, so it outlives configuration changes; the same object is
     * passed to the load callback.
     */
    public LogbookItemsViewModel detailsViewModel;

    public View loadingView;
    public ViewGroup contentContainer;

    public RecyclerView detailsRecycler;
    /**
     * onBackPressed treats this viewer being VISIBLE as the first thing to close.
     */
    public ZoomableImageViewer imageViewer;

    public DetailsAdapter detailsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class runs with its views already
        // inflated.
        setContentView(R.layout.frm_logbook_details);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_logbook_logbook_title);

        contentContainer = (ViewGroup) findViewById(R.id.frmContentCont);
        detailsRecycler = (RecyclerView) findViewById(R.id.details_recycler);
        imageViewer = (ZoomableImageViewer) findViewById(R.id.imageViewer);
        loadingView = findViewById(R.id.loadingView);

        // savedExtras comes from the base class; a missing key yields null, which then goes to the
        // lookup below.
        final String logId = savedExtras.getString("LogIdKey");
        detailsAdapter = new DetailsAdapter(this);
        // A grid with a span count of 1 lays the rows out in a single column.
        detailsRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        detailsRecycler.setAdapter(detailsAdapter);

        detailsViewModel = new ViewModelProvider(this).get(LogbookItemsViewModel.class);
        // Observers are registered before the load starts; each runs on the main thread and only
        // while this activity is at least started.
        detailsViewModel.items.observe(this, new LogbookDetailsObserver(this, 0));
        detailsViewModel.stringData.observe(this, new LogbookDetailsObserver(this, 1));

        detailsViewModel.toolbarTitle.observe(this, new LogbookDetailsObserver(this, 2));
        detailsViewModel.toolbarSubtitle.observe(this, new LogbookDetailsObserver(this, 3));
        detailsViewModel.selectedItem.observe(this, new LogbookDetailsObserver(this, 4));
        detailsViewModel.selectedPosition.observe(this, new LogbookDetailsObserver(this, 5));

        // The loading view goes up before the lookup; in this method only the not-found branch
        // takes it down again.
        showLoading(true);
        final LogbookItemsViewModel viewModel = detailsViewModel;
        final Context context = AppBootstrap.appContext;
        // loadByStringId fills this instance in place, and its rowId is then the test of whether a
        // row was found.
        final LogbookEventLog eventLog = new LogbookEventLog();
        eventLog.loadByStringId(context, logId);
        // only load the details when the log entry exists
        if (eventLog.rowId > -1) {
            // Each load gets its own single-thread executor through replaceExecutor, and that same
            // service goes to the callback together with the loaded entry.
            final ExecutorService service = viewModel.replaceExecutor(Executors.newSingleThreadExecutor());
            MainThreadExecutor.runCallable(service, new LogbookItemsViewModel.EventLogLoader(logId),
                    new LogbookDetailsCallback(viewModel, eventLog, service));
        } else {
            // With no matching entry no task starts, and the list is shown empty.
            showLoading(false);
        }
    }

    @Override
    public void onPopupClick(View view) {
        // Popup taps follow the same back-press rule, closing the image viewer first.
        onBackPressed();
    }

    /**
     * Both the list and its container are hidden while loading, so only the loading view shows.
     */
    public void showLoading(final boolean loading) {

        detailsRecycler.setVisibility(loading ? View.GONE : View.VISIBLE);
        contentContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {

        // When the viewer is showing, a press closes it and brings the content back; only a later
        // press reaches the default back handling.
        if (imageViewer.getVisibility() == View.VISIBLE) {
            imageViewer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds no rows of its own; items come through the ItemAdapter base.
     */
    public static final class DetailsAdapter extends ItemAdapter {

        public DetailsAdapter(Context context) {
            super(context);
        }

        /**
         * Checks run in this order and the first match wins; the numbers do not follow that order,
         * so LabeledItem is 2 and DateRangeItem is 1. Any other item gives 0, for which no holder
         * is made.
         */
        @Override
        public int getItemType(final Object item) {
            // A non-ListItem throws ClassCastException here.
            ListItem listItem = (ListItem) item;

            if (listItem instanceof LabeledItem) {
                return 2;
            } else if (listItem instanceof DateRangeItem) {
                return 1;
            } else if (listItem instanceof ScannedItem) {
                return 3;
            } else if (listItem instanceof RatingItem) {
                return 4;
            } else if (listItem instanceof MarginItem) {
                return 5;
            } else if (listItem instanceof AvatarItem) {
                return 6;
            } else if (listItem instanceof SpacedItem) {
                return 7;
            } else if (listItem instanceof PhotoItem) {
                return 8;
            } else if (listItem instanceof WebItem) {
                return 9;
            } else if (listItem instanceof ImageTextItem) {
                return 10;
            } else if (listItem instanceof ActionItem) {
                return 11;
            } else if (listItem instanceof LogbookItem2) {
                return 12;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each type from getItemType has one case here; 0 or any other number falls to
            // default, logs an error and returns null.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = new DateRangeItem.DateRangeHolder(inflater.inflate(
                            R.layout.list_item_date_range, parent, false));
                    break;
                case 2:
                    holder = new LabeledItem.LabeledHolder(inflater.inflate(
                            R.layout.list_item_lookup, parent, false));
                    break;
                case 3:
                    holder = new ScannedItem.ScannedHolder(inflater.inflate(
                            R.layout.list_item_scanned, parent, false));
                    break;
                case 4:
                    holder = new RatingItem.RatingViewHolder(inflater.inflate(
                            R.layout.list_item_rating, parent, false));
                    break;
                case 5:
                    holder = new MarginItem.MarginViewHolder(inflater.inflate(
                            R.layout.list_item_margin, parent, false));
                    break;
                case 6:
                    holder = new AvatarItem.AvatarHolder(inflater.inflate(
                            R.layout.list_item_avatar, parent, false));
                    break;
                case 7:
                    holder = new SpacedItem.SpacedViewHolder(inflater.inflate(
                            R.layout.list_item_spaced, parent, false));
                    break;
                case 8:
                    holder = new PhotoItem.PhotoHolder(inflater.inflate(
                            R.layout.list_item_photo, parent, false));
                    break;
                case 9:
                    holder = new WebItem.WebViewHolder(inflater.inflate(
                            R.layout.list_item_web_view, parent, false));
                    break;
                case 10:
                    holder = new ImageTextItem.ImageTextViewHolder(inflater.inflate(
                            R.layout.list_item_image_text, parent, false));
                    break;
                case 11:
                    // ActionItem rows reuse the same label holder and hour layout as the logbook
                    // list's numbered rows.
                    holder = new ActionItem.LabelViewHolder(inflater.inflate(
                            R.layout.list_item_hour_generic, parent, false));
                    break;
                case 12:
                    holder = new LogbookItem2.LogbookHolder(inflater.inflate(
                            R.layout.list_item_logbook2, parent, false));
                    break;
                default:
                    Log.e(DetailsAdapter.class.getName(), "Null ViewHolder, Type: " + viewType);
                    break;
            }

            return holder;
        }
    }
}
