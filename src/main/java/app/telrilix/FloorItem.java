/*
 * A list row for one floor map. It copies the map's name and rank and keeps an unread count, a
 * highlight flag and a click listener, and FloorViewHolder writes these into the item layout. Rows
 * sort by rank in ascending order.
 */
package app.telrilix;

import app.ids.StringIds;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.model4.Map2;
import app.sync.TranslationManager;
import app.dorlatec.StripClickListener;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

public final class FloorItem extends ListItem implements Comparable {

  public final String title;
  public final int sortKey;
  public final boolean highlighted;
  public final int unreadCount;
  public final View.OnClickListener clickListener;

  public FloorItem(Map2 map, int unreadCount, boolean highlighted, StripClickListener clickListener) {
    title = map.name;
    sortKey = map.rank;
    this.highlighted = highlighted;
    this.unreadCount = unreadCount;
    this.clickListener = clickListener;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.item_dorlatec_floor;
  }

  @Override
  public ListItemAdapter3.ViewHolder getViewHolder(View view) {
    return new FloorViewHolder(view);
  }

  @Override
  public int compareTo(Object o) {
    // Comparing with anything other than a FloorItem throws ClassCastException. Ranks 2 and 5 give
    // 2 − 5 = −3, so rank 2 sorts first.
    FloorItem item = (FloorItem) o;
    return sortKey - item.sortKey;
  }

  public static final class FloorViewHolder extends ListItemAdapter3.ViewHolder {
    public final TextView titleView;
    public final TextView countView;
    public final View indicatorView;

    public FloorViewHolder(View view) {
      super(view);
      titleView = view.findViewById(R.id.tvName);
      countView = view.findViewById(R.id.tvUnreadTagCount);
      indicatorView = view.findViewById(R.id.ivUnreadTagIndicator);
    }

    @Override
    public void bind(Object item) {
      FloorItem floorItem = (FloorItem) item;
      titleView.setText(floorItem.title);
      // The unread count is placed into a translated format string, not shown as a bare number.
      String unreadCount =
          TranslationManager.getFormattedTranslation(
              StringIds.mpost_dorlatec_floor_unread_tags_count, floorItem.unreadCount);
      countView.setText(unreadCount);
      // Each bind sets the listener, enabled state and indicator visibility, so nothing carries
      // over from an earlier row bound to the same view.
      itemView.setOnClickListener(floorItem.clickListener);
      itemView.setEnabled(true);
      // GONE rather than INVISIBLE, so an unhighlighted row leaves no space for the indicator.
      indicatorView.setVisibility(floorItem.highlighted ? View.VISIBLE : View.GONE);
    }
  }
}
