package app.ui.rows;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

/**
 * Row with a title, a subtitle and a click listener on the whole row.
 */
public final class ActionRow extends ListItem {

	public String title;
	public String subtitle;
	public String key;
	public View.OnClickListener clickListener;

	@Override
	public int getLayoutResource() {
		return R.layout.row_action;
	}

	@Override
	public ListItemAdapter3.ViewHolder getViewHolder(View itemView) {
		return new ActionRowHolder(itemView);
	}

	/**
	 * ViewHolder for {@link ActionRow}. Binds data to the layout views
	 */
	public static final class ActionRowHolder extends ListItemAdapter3.ViewHolder {

		public final TextView titleView;
		public final TextView subtitleView;
		public final View rowView;

		public ActionRowHolder(View rootView) {
			super(rootView);
			this.titleView = rootView.findViewById(R.id.text1);
			this.subtitleView = rootView.findViewById(R.id.text2);
			this.rowView = rootView.findViewById(R.id.row);

		}

		@Override
		public void bind(Object item) {
			// get the data reference
			ActionRow actionRow = (ActionRow) item;
			this.titleView.setText(actionRow.title);
			this.subtitleView.setText(actionRow.subtitle);
			// The listener is replaced on every bind. A null clickListener removes the one left on
			// a recycled view by an earlier row.
			this.rowView.setOnClickListener(actionRow.clickListener);
		}

	}

}
