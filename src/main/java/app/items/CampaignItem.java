/*
 * Base list row for a campaign: holds label, subtitle, status, a pinned flag and a mutable
 * ItemState, while its view holder looks up shared views and resolves four colors once per holder.
 * Subclass holders call bindState from their own bind, which reflects the selected flag in the
 * check area and icon, runs the onExpanded or onCollapsed hook, and wires click listeners to the
 * item. The ItemState object is kept by reference, so flipping selected or hidden on it changes
 * what the next bind shows.
 */
package app.items;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.messages.ClickHandler;
import app.missions.ClickDispatcher;
import androidx.core.content.ContextCompat;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public abstract class CampaignItem extends ListItem {

    public abstract static class CampaignViewHolder<T extends CampaignItem> extends ListItemAdapter3.ViewHolder<T> {

        /**
         * Static, so every holder shares one formatter; the locale is read once when the class
         * loads.
         */
        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        public final View checkContainer;
        public final View checkView;
        public final ImageView iconImage;
        public final View menuView;
        public final View stripeView;
        public final TextView titleView;

        public final int readyColor;
        public final int inProgressColor;
        public final int closedColor;
        public final int highlightColor;

        public CampaignViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(2131231477);
            stripeView = view.findViewById(2131232251);
            checkContainer = view.findViewById(2131231475);
            checkView = view.findViewById(2131231476);
            menuView = view.findViewById(2131232524);
            iconImage = view.findViewById(2131230929);

            // Colors are resolved once here rather than on every bind, so subclasses read these
            // fields.
            readyColor = ContextCompat.getColor(itemView.getContext(), 2131034199);
            inProgressColor = ContextCompat.getColor(itemView.getContext(), 2131034198);
            closedColor = ContextCompat.getColor(itemView.getContext(), 2131034197);
            highlightColor = ContextCompat.getColor(itemView.getContext(), 2131034195);
        }

        public final void bindState(T item) {
            if (item.state.selected) {
                checkContainer.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), 2131165315);
                iconImage.setImageDrawable(drawable);
                onExpanded();
            } else {
                checkContainer.setVisibility(View.GONE);
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), 2131165313);
                iconImage.setImageDrawable(drawable);
                onCollapsed();
            }
            // Fresh listeners are attached on each bind, replacing the previous ones so clicks act
            // on the item currently bound.
            checkView.setOnClickListener(new ClickHandler(this, 4, item));
            menuView.setOnClickListener(new ClickDispatcher(21, item));
        }

        /**
         * Empty hooks; subclasses override them to react when bindState sees the item selected or
         * not.
         */
        public void onCollapsed() {
        }

        public void onExpanded() {
        }
    }

    public static final class ItemState {
        public boolean selected;
        public boolean hidden;
    }

    public CampaignItem(String label, String subtitle, String status, boolean pinned, ItemState state) {
        this.label = label;
        this.status = status;
        this.pinned = pinned;
        this.subtitle = subtitle;
        // A null state gets a new ItemState with both flags false; a given state is shared, not
        // copied.
        if (state == null) {
            state = new ItemState();
            state.selected = false;
            state.hidden = false;
        }
        this.state = state;
    }

    public final String label;
    public Runnable callback;
    public final boolean pinned;
    public final String status;
    public final String subtitle;
    public final ItemState state;
}
