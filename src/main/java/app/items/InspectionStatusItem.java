/*
 * Row showing an inspection element's text and a status. Fields are public and set directly, with
 * no constructor. bind maps the status string to stripe visibility, stripe color, status color and
 * translated status text, and a highlighted item then overrides the stripe color.
 */
package app.items;

import app.ids.StringIds;
import app.sync.TranslationManager;

import androidx.core.content.ContextCompat;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import android.view.View;
import android.widget.TextView;

public final class InspectionStatusItem extends ListItem {

    @Override
    public final int getLayoutResource() {
        return 2131427661;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new InspectionViewHolder(view);
    }

    public static final class InspectionViewHolder extends ListItemAdapter3.ViewHolder {

        public final View stripeView;
        public final TextView statusView;
        public final TextView titleView;

        public InspectionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(2131231477);
            stripeView = view.findViewById(2131232251);
            statusView = view.findViewById(2131232261);
        }

        @Override
        public final void bind(Object object) {
            InspectionStatusItem item = (InspectionStatusItem) object;

            // Colors are resolved from the context on every bind rather than cached in the holder.
            int readyColor = ContextCompat.getColor(itemView.getContext(), 2131034199);
            int inProgressColor = ContextCompat.getColor(itemView.getContext(), 2131034198);
            int closedColor = ContextCompat.getColor(itemView.getContext(), 2131034197);
            int highlightColor = ContextCompat.getColor(itemView.getContext(), 2131034195);

            titleView.setText(item.text);
            // The status view is made visible first because the default branch may have hidden it
            // on an earlier bind of this holder.
            statusView.setVisibility(View.VISIBLE);
            // A null status throws NullPointerException from the String switch.
            switch (item.status) {
                case "inspected": {
                    stripeView.setVisibility(View.VISIBLE);
                    stripeView.setBackgroundColor(readyColor);
                    statusView.setTextColor(readyColor);
                    statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_inspected));
                    break;
                }
                case "uninspected": {
                    stripeView.setVisibility(View.VISIBLE);
                    stripeView.setBackgroundColor(inProgressColor);
                    statusView.setTextColor(inProgressColor);
                    statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_uninspected));
                    break;
                }
                case "inactive": {
                    stripeView.setVisibility(View.GONE);
                    // Inactive hides the stripe but keeps the status text, in the closed color.
                    statusView.setTextColor(closedColor);
                    statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_element_inactive));
                    break;
                }
                // Unknown statuses hide the status text and the stripe; the known cases show
                // the status text.
                default: {
                    stripeView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                }
            }
            // Applied after the switch, so it recolors the stripe even when that stripe is hidden;
            // for an inactive highlighted item the color is set but not shown.
            if (item.highlighted) {
                stripeView.setBackgroundColor(highlightColor);
            }
        }
    }

    public String status;
    public String text;
    /**
     * Defaults to false; set it true to draw the highlight color over the stripe.
     */
    public boolean highlighted;
}
