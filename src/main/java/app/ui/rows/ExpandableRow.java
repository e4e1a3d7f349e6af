package app.ui.rows;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import app.activity.EndBreakClickListener;
import app.activity.RefreshClickListener;
import app.activity.StartBreakClickListener;
import app.activity.StartSelectionClickListener;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

/**
 * Row with an expandable description box on the top of the row to show more information. The
 * row can also show two action buttons, of which only one is visible at a time.
 */
public final class ExpandableRow extends ListItem {

	/**
	 * The listeners are fixed at construction. expanded, swapped and actionsVisible are read on
	 * each bind, so changing them shows only after the row is bound again.
	 */
	public final View.OnClickListener headerListener;
	public final View.OnClickListener bodyListener;
	public final View.OnClickListener firstActionListener;
	public final View.OnClickListener secondActionListener;
	public boolean expanded;
	public boolean swapped;
	public boolean actionsVisible;

	/**
	 * Constructor for the ExpandableRow. Takes in different listeners
	 *
	 * @param headerClick  The click listener for the header view click
	 * @param bodyClick    The click listener for the body view click
	 * @param firstAction  The click listener for the first button click
	 * @param secondAction The click listener for the second button click
	 * @param showActions  Determines if the action buttons are shown
	 */
	public ExpandableRow(StartSelectionClickListener headerClick, RefreshClickListener bodyClick,
						 StartBreakClickListener firstAction, EndBreakClickListener secondAction,
						 boolean showActions) {
		this.headerListener = headerClick;
		this.bodyListener = bodyClick;
		this.firstActionListener = firstAction;
		this.secondActionListener = secondAction;
		// A new row starts collapsed, with the first action button as the visible one.
		this.expanded = false;
		this.swapped = false;
		this.actionsVisible = showActions;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.row_expandable;
	}

	@Override
	public ListItemAdapter3.ViewHolder getViewHolder(View itemView) {
		return new ExpandableRowHolder(itemView);
	}

	public static final class ExpandableRowHolder extends ListItemAdapter3.ViewHolder {

		public final TextView headerView;
		public final TextView bodyView;
		public final TextView firstButton;
		public final TextView secondButton;
		public final View actionsView;

		public ExpandableRowHolder(View rootView) {
			super(rootView);
			this.headerView = rootView.findViewById(R.id.descriptionExpandable);
			this.bodyView = rootView.findViewById(R.id.descriptionInfo);
			this.firstButton = rootView.findViewById(R.id.timeActionButton);
			this.secondButton = rootView.findViewById(R.id.stopBreakButton);
			this.actionsView = rootView.findViewById(R.id.buttonsLayout);
		}

		@Override
		public void bind(Object item) {
			// get the data reference
			ExpandableRow expandableRow = (ExpandableRow) item;
			// set the view click listeners
			this.headerView.setOnClickListener(expandableRow.headerListener);
			this.bodyView.setOnClickListener(expandableRow.bodyListener);
			// handle setting the header and body views to the appropriate visibility based on
			// the expandable row expanded property
			this.headerView.setVisibility((expandableRow.expanded ? View.GONE : View.VISIBLE));
			this.bodyView.setVisibility((expandableRow.expanded ? View.VISIBLE : View.GONE));
			if (expandableRow.actionsVisible) {
				this.firstButton.setOnClickListener(expandableRow.firstActionListener);
				this.secondButton.setOnClickListener(expandableRow.secondActionListener);
				// show only one of the two action buttons
				this.firstButton.setVisibility((expandableRow.swapped ? View.GONE : View.VISIBLE));
				this.secondButton.setVisibility((expandableRow.swapped ? View.VISIBLE : View.GONE));
				this.actionsView.setVisibility(View.VISIBLE);
			} else {
				// When actions are hidden, the listeners are not reassigned. The buttons and their
				// container are only hidden.
				this.firstButton.setVisibility(View.GONE);
				this.secondButton.setVisibility(View.GONE);
				this.actionsView.setVisibility(View.GONE);
			}
		}

	}

}
