/*
 * Shows one checkpoint of a tour round: its name, scan time, actual and planned order, a pin icon,
 * an optional picture, an optional video icon and a comment. The full constructor copies all of
 * this from the round entry, along with a shared picture cache and two click callbacks. The short
 * constructor keeps only the name, date and planned order. The holder derives all visible state at
 * bind time from these fields. setHidden stores a flag that the holder applies at the end of each
 * bind.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.remote.rest.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

import java.util.Date;

/**
 * List item that represents a tour entry in a tour round.
 */
public class LogbookTourEntryItem implements ListItem {

    private final String name;
    private final String comments;
    private final boolean scanned;
    /**
     * The actual order, or -1 when the entry has none. Bind treats -1 as "no actual order".
     */
    private final int order;
    private final Date date;
    /**
     * The planned order, or -1 when absent.
     */
    private final int scheduled;
    private final String pictureURL;
    private final String awsVideoUrl;
    private final LruCache<String, Bitmap> pictureCache;
    private final Runnable onPictureClick;
    private final Runnable onAwsVideoClick;

    private boolean hidden;

    public LogbookTourEntryItem(RoundEntryInfoRSE rse, LruCache<String, Bitmap> pictureCache,
                                Runnable onPictureClick, Runnable onAwsVideoClick) {
        this.name = rse.Name;
        this.date = rse.Date;
        this.scheduled = rse.PlannedOrder != null ? rse.PlannedOrder : -1;
        this.pictureURL = rse.PictureUrl;
        this.awsVideoUrl = rse.AwsVideo;
        // An entry counts as scanned exactly when it has a date. This decides the green or grey
        // pin.
        this.scanned = rse.Date != null;
        this.hidden = false;
        this.comments = rse.Comment;
        this.order = rse.Order != null ? rse.Order : -1;
        this.pictureCache = pictureCache;
        this.onPictureClick = onPictureClick;
        this.onAwsVideoClick = onAwsVideoClick;
    }

    /**
     * This constructor has no picture, comment, video or callbacks. Order is -1 and scanned is
     * false even when a date is present. Its empty picture URL keeps getPicture from reaching the
     * null cache.
     */
    public LogbookTourEntryItem(RoundEntryInfoRSE rse) {
        this.name = rse.Name;
        this.date = rse.Date;
        this.comments = "";
        this.awsVideoUrl = "";
        this.pictureURL = "";
        this.scanned = false;
        this.order = -1;
        this.scheduled = rse.PlannedOrder != null ? rse.PlannedOrder : -1;
        this.pictureCache = null;
        this.hidden = false;
        this.onPictureClick = null;
        this.onAwsVideoClick = null;
    }

    /**
     * Uses the same lookup order as the person item: the cache first, then LogbookManager's loaded
     * pictures. An empty URL returns null without reading the cache.
     */
    private Bitmap getPicture() {
        Bitmap bitmapImage = null;
        if (!Tools.Strings.isEmpty(pictureURL)) {
            bitmapImage = pictureCache.get(pictureURL);

            // use a loaded picture instead
            if (bitmapImage == null) {
                bitmapImage = LogbookManager.getLoadedPicture(pictureURL);
            }
        }
        return bitmapImage;
    }

    /**
     * Takes effect only at the next bind, where the flag is passed to hideItem.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public static class LogbookTourEntryViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookTourEntryItem> {

        private final TextView nameText;
        private final TextView timeText;
        private final TextView orderText;
        private final ImageView iconImage;
        private final ImageView pictureImage;
        private final ImageView video;
        private final TextView commentText;

        public LogbookTourEntryViewHolder(View itemView) {
            super(itemView);

            this.nameText = itemView.findViewById(R.id.tour_entry_name);
            this.timeText = itemView.findViewById(R.id.tour_entry_time);
            this.orderText = itemView.findViewById(R.id.tour_entry_order);
            this.iconImage = itemView.findViewById(R.id.tour_entry_icon);
            this.pictureImage = itemView.findViewById(R.id.tour_entry_image);
            this.video = itemView.findViewById(R.id.video_image);
            this.commentText = itemView.findViewById(R.id.comment_text);
        }

        @Override
        public void bind(LogbookTourEntryItem item) {
            nameText.setText(item.name);
            // An unscanned entry shows the not-scanned string instead of a time.
            timeText.setText(item.date != null ?
                    LogbookUtils.getUtcAdjustedTimeString(item.date) :
                    TranslationManager.getString(R.string.mpost_logbook_not_scanned));

            // Order 3 with planned order 5 gives the "3 of 5" style tour-order string. Order 3
            // with no planned order gives an empty string, and the view is hidden. With no actual
            // order, the scheduled-order string is used with the planned value, which is passed
            // through even when it is -1.
            String orderString = "";
            if (item.order != -1) {
                if (item.scheduled != -1) {
                    orderString = TranslationManager.getString(R.string.mpost_logbook_tour_order, item.order, item.scheduled);
                }
            } else {
                orderString = TranslationManager.getString(R.string.mpost_logbook_tour_scheduled_order, item.scheduled);
            }
            orderText.setText(orderString);
            orderText.setVisibility(Tools.Strings.isEmpty(orderString) ? View.GONE : View.VISIBLE);

            iconImage.setImageResource(item.scanned ? R.drawable.tour_pin_green : R.drawable.tour_pin_grey);
            Bitmap bitmapImage = item.getPicture();
            // A null bitmap clears the image, and the next line hides the view.
            pictureImage.setImageBitmap(bitmapImage);
            pictureImage.setVisibility(bitmapImage != null ? View.VISIBLE : View.GONE);

            // Passing a null listener removes any click handler left on a recycled view. This
            // matters for items from the short constructor.
            pictureImage.setOnClickListener(item.onPictureClick != null ? view -> item.onPictureClick.run() : null);

            // The video icon follows the URL alone. It still shows if the URL is set but no video
            // callback was given.
            video.setVisibility(Tools.Strings.isEmpty(item.awsVideoUrl) ? View.GONE : View.VISIBLE);
            video.setOnClickListener(item.onAwsVideoClick != null ? view -> item.onAwsVideoClick.run() : null);

            commentText.setVisibility(Tools.Strings.isEmpty(item.comments) ? View.GONE : View.VISIBLE);
            commentText.setText(item.comments);

            // Hiding is applied last, through the base holder's hideItem, after all other
            // visibility changes on this row.
            hideItem(item.hidden);
        }
    }
}
