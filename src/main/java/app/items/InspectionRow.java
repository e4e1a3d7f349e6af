/*
 * Binds an inspection row of a campaign list in two stages. bind sets visibility, the title, a
 * status label and stripe colour chosen from the status string, the pin highlight and whether a
 * thumbnail slot shows. onExpanded then fills in the detail lines, second subtitle and footer and
 * starts a background thumbnail load, and onCollapsed clears the image. The holder keeps its row
 * and the current ResultHandler, so that only the latest load can set the thumbnail.
 */
package app.items;

import app.R;
import app.alarm.ResultHandler;
import app.campaign.ThumbnailTask;
import app.ids.StringIds;
import app.messages.TaskCallback;
import app.sync.TranslationManager;
import app.util.StringUtils;
import executor.MainThreadExecutor;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InspectionRow extends CampaignItem {
    /**
     * Each entry becomes one line of the expanded detail text.
     */
    public final List<String> lines;
    public final String subtitle2;
    public final String imageUrl;
    public final String footer;
    public final String sortKey;

    public InspectionRow(String title, String subtitle, String status,
                         String subtitle2, ArrayList lines, String footer,
                         String imageUrl, boolean pinned, ItemState state)
    {
        super(title, status, subtitle, pinned, state);
        this.lines = lines;
        this.subtitle2 = subtitle2;
        this.imageUrl = imageUrl;
        this.footer = footer;
        // Lower-cased and then passed through StringUtils.normalize; a null status gives an empty
        // key.
        this.sortKey = status != null ? StringUtils.normalize(status.toLowerCase()) : "";
    }

    public int getLayoutResource() {
        return R.layout.campaign_list_item;
    }

    public ListItemAdapter3.ViewHolder getViewHolder(View v) {
        return new InspectionRowHolder(v);
    }

    public static final class InspectionRowHolder extends CampaignViewHolder {
        public final TextView statusView;
        public final TextView linesView;
        public final TextView subtitleView;
        public final ImageView imageView;
        public final TextView footerView;

        /**
         * Set by bind and read by onExpanded, so bind must run before the holder is expanded.
         */
        public InspectionRow item;
        /** The thumbnail load whose result may still be shown; a late result of an earlier one is dropped. */
        public ResultHandler pendingThumbnail;

        public InspectionRowHolder(View itemView) {
            super(itemView);
            this.statusView = (TextView) itemView.findViewById(R.id.progress_view);
            TextView timestampView = (TextView) itemView.findViewById(R.id.subtitle2_view);
            this.linesView = (TextView) itemView.findViewById(R.id.title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.title2_view);
            this.imageView = (ImageView) itemView.findViewById(R.id.thumbnail_image);
            this.footerView = (TextView) itemView.findViewById(R.id.footer_view);
        }

        @Override
        public void bind(Object item) {
            InspectionRow row = (InspectionRow) item;
            this.item = row;
            // bindState comes from CampaignViewHolder, as do titleView, stripeView and the colour
            // fields used below.
            this.bindState(row);
            boolean hid = row.state.hidden;
            if (hid) {
                // hidden rows collapse to a 1px invisible line
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                itemView.setVisibility(View.GONE);
                return;
            }
            // Recycled holders may still carry the 1px GONE layout from a hidden row, so full
            // width and wrap-content height are restored before anything is shown.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            itemView.setVisibility(View.VISIBLE);

            titleView.setText(row.subtitle);

            // A null status is switched as an empty string, because a switch on a null String
            // throws NullPointerException.
            statusView.setVisibility(View.VISIBLE);
            // Matching is exact and case-sensitive; any other value, such as "Inspected", hides
            // the status label and leaves the stripe as it was.
            switch (row.status != null ? row.status : "") {
                case "inactive":
                    this.stripeView.setVisibility(View.GONE);
                    this.statusView.setTextColor(closedColor);
                    this.statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_inactive));
                    break;
                case "uninspected":
                    this.stripeView.setVisibility(View.VISIBLE);
                    this.stripeView.setBackgroundColor(inProgressColor);
                    this.statusView.setTextColor(inProgressColor);
                    this.statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_uninspected));
                    break;
                case "inspected":
                    this.stripeView.setVisibility(View.VISIBLE);
                    this.stripeView.setBackgroundColor(readyColor);
                    this.statusView.setTextColor(readyColor);
                    this.statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_inspected));
                    break;
                default:
                    statusView.setVisibility(View.GONE);
                    break;
            }

            // Applied after the switch, so a pinned row's stripe takes the highlight colour over
            // the status colour; for "inactive" the stripe stays GONE and the highlight is not
            // seen.
            if (row.pinned) {
                stripeView.setBackgroundColor(highlightColor);
            }

            // Only the thumbnail view's visibility is set here; the bitmap itself is loaded in
            // onExpanded.
            this.imageView.setVisibility(StringUtils.isNullOrEmpty(row.imageUrl) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onCollapsed() {
            // Clearing the pending handler makes a thumbnail that is still loading fail the
            // identity check when it arrives, so a collapsed row is not filled.
            this.pendingThumbnail = null;
            this.imageView.setImageBitmap(null);
        }

        @Override public void onExpanded() {
            InspectionRow row = this.item;
            // Each expand creates a new handler that replaces the previous one.
            ResultHandler handler = this.pendingThumbnail = new ResultHandler(4, this.imageView);
            // the thumbnail is loaded on a one-off background thread
            ExecutorService service = Executors.newSingleThreadExecutor();
            MainThreadExecutor executor = new MainThreadExecutor();
            try {
                executor.runCallableOnMain(service, new ThumbnailTask(row.imageUrl), new TaskCallback(3, (Observer<Object>) bitmap -> {
                    if (this.pendingThumbnail == handler) handler.onChanged(bitmap);
                }));
            } finally {
                // shutdown in finally lets the already submitted task finish while releasing the
                // single thread afterwards, even when the call throws.
                service.shutdown();
            }

            StringBuilder sb = new StringBuilder();
            for (String line : this.item.lines) {
                sb.append(line).append("\n");
            }
            // Each line gets a trailing newline and trim drops the last one, so ["A", "B"] becomes
            // "A\nB".
            this.linesView.setText(sb.toString().trim());
            this.subtitleView.setText(this.item.subtitle2);
            this.footerView.setText(this.item.footer);
        }
    }

}
