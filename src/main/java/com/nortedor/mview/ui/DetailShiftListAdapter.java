/*
 * Turns one ShiftBSE into an ordered list of row descriptors and shows each one in an Android list
 * using one of five row layouts. Each row carries its own data: a title string resource, a text,
 * or a material record. The constructor builds the rows once. getView inflates the layout for the
 * row's view type when no recycled view is passed in, then a build method fills it, and the time
 * and duration rows read the shift's dates directly.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.TranslationManager;
import com.nortedor.mview.business.objectmodel.ShiftBSE;
import com.nortedor.mview.remote.objectmodel.MaterialStateInfoRSE;

import java.util.ArrayList;
import java.util.List;

public class DetailShiftListAdapter extends DetailListAdapter {
	
	/**
	 * Row descriptor whose filled fields depend on the constructor used; unset fields keep 0 or
	 * null. TitleResourceId is read only by text and title rows, Text only by text rows, and
	 * MaterialInfo only by material rows.
	 */
	private class DetailShiftRow {

		// Types
		public static final int TYPE_TIME = 0;
		public static final int TYPE_DURATION = 1;
		public static final int TYPE_TEXT = 2;
		public static final int TYPE_TITLE = 3;
		public static final int TYPE_MATERIAL = 4;
		
		// Views
		public static final int VIEW_TIME = 0;
		public static final int VIEW_DURATION = 1;
		public static final int VIEW_TEXT = 2;
		public static final int VIEW_TITLE = 3;
		public static final int VIEW_MATERIAL = 4;
		
		/**
		 * Maps each row type one-to-one onto a layout; an unknown type falls back to the time
		 * layout.
		 */
		public int getViewType() {
			switch (this.Type) {
			case TYPE_TIME:
				return VIEW_TIME;
			case TYPE_DURATION:
				return VIEW_DURATION;
			case TYPE_TEXT:
				return VIEW_TEXT;
			case TYPE_TITLE:
				return VIEW_TITLE;
			case TYPE_MATERIAL:
				return VIEW_MATERIAL;
			default:
				return VIEW_TIME;
			}
		}
		
		public int Type;
		
		public int TitleResourceId;
		
		public String Text;
		
		public MaterialStateInfoRSE MaterialInfo;
		
		public DetailShiftRow( int type) {
			this.Type = type;
		}
		
		public DetailShiftRow( int type, int titleResourceId) {
			this.Type = type;
			this.TitleResourceId = titleResourceId;
		}
		
		public DetailShiftRow( int type, int titleResourceId, String text) {
			this.Type = type;
			this.TitleResourceId = titleResourceId;
			this.Text = text;
		}
		
		public DetailShiftRow( int type, MaterialStateInfoRSE materialInfo) {
			this.Type = type;
			this.MaterialInfo = materialInfo;
		}

	}
	
	
	// Private members
	private Context m_context;
	private ShiftBSE m_shift;
	private List<DetailShiftRow> m_rows;
	
	
	public DetailShiftListAdapter( Context context, ShiftBSE shift) {
		m_rows = new ArrayList<DetailShiftRow>();
		m_context = context;
		m_shift = shift;
		buildDetailShiftRows();
	}

	@Override
	public int getCount() {
		return m_rows.size();
	}

	@Override
	public Object getItem( int position) {
		return m_rows.get( position);
	}

	@Override
	public long getItemId( int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView needs each getItemViewType result to lie between 0 and this count minus one;
		// the VIEW_* values 0 to 4 stay within it.
		return 6;
	}
	
	@Override
	public int getItemViewType( int position) {
		DetailShiftRow dsr = (DetailShiftRow) getItem( position);
		return dsr.getViewType();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		// A recycled convertView always comes from a row of the same view type, so a layout is
		// inflated only when v is null.
		View v = convertView;
		DetailShiftRow dsr = (DetailShiftRow) getItem( position);
			
		// New view
		if( v == null) {
			LayoutInflater inflater = LayoutInflater.from( parent.getContext());
			
			switch (dsr.getViewType()) {
			case DetailShiftRow.VIEW_TIME:
				v = inflater.inflate( R.layout.fgm_detail_time, parent, false);
				break;
			case DetailShiftRow.VIEW_DURATION:
				v = inflater.inflate( R.layout.fgm_detail_shift_duration, parent, false);
				break;
			case DetailShiftRow.VIEW_TEXT:
				v = inflater.inflate( R.layout.fgm_detail_shift_text, parent, false);
				break;
			case DetailShiftRow.VIEW_TITLE:
				v = inflater.inflate( R.layout.fgm_detail_shift_title, parent, false);
				break;
			case DetailShiftRow.VIEW_MATERIAL:
				v = inflater.inflate( R.layout.fgm_detail_shift_material, parent, false);
				break;
			}
		}
		
		// Fill in the view with data
		switch (dsr.getViewType()) {
		case DetailShiftRow.VIEW_TIME:
			buildTimeView( v, m_shift.RealStartDate, m_shift.RealEndDate);
			break;
		case DetailShiftRow.VIEW_DURATION:
			buildDurationView( v, dsr);
			break;
		case DetailShiftRow.VIEW_TEXT:
			buildTextView( v, dsr);
			break;
		case DetailShiftRow.VIEW_TITLE:
			buildTitleView( v, dsr);
			break;
		case DetailShiftRow.VIEW_MATERIAL:
			buildMaterialView( v, dsr);
			break;
		}
		
		// Return view for display
		return v;
	}
	

	/**
	 * The order is time and duration headers, then the start comment if it is not empty, then two
	 * optional sections, updated materials and material states. Each section is a title row
	 * followed by one row per material, and an empty list skips its whole section, title included.
	 * Example: no start comment, two updated materials and no states gives five rows: time,
	 * duration, title, material, material.
	 */
	private void buildDetailShiftRows() {
		m_rows.clear();
		if( m_shift == null) {
			return;
		}
		
		// Add header rows
		m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_TIME));
		m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_DURATION));
		
		// Add comments
		if( !MViewTools.Strings.isEmpty( m_shift.StartComment))
			m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_TEXT, R.string.mview_detail_shift_start_comment, m_shift.StartComment));

		// Add materials
		if( m_shift.UpdatedMaterials.size() > 0) {
			m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_TITLE, R.string.mview_detail_shift_updated_materials));
			for( MaterialStateInfoRSE material : m_shift.UpdatedMaterials)
				m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_MATERIAL, material));
		}
		
		// Add material states
		if( m_shift.MaterialStates.size() > 0) {
			m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_TITLE, R.string.mview_detail_shift_material_states));
			for( MaterialStateInfoRSE material : m_shift.MaterialStates)
				m_rows.add( new DetailShiftRow( DetailShiftRow.TYPE_MATERIAL, material));
		}
	}
	
	
	private void buildDurationView( View v, DetailShiftRow dsr) {
		
		// Init view
		final TextView tvDurationPlannedStartDate = (TextView) v.findViewById( R.id.duration_planned_start_date);
		final TextView tvDurationPlannedStartTime = (TextView) v.findViewById( R.id.duration_planned_start_time);
		final TextView tvDurationPlannedEndDate = (TextView) v.findViewById( R.id.duration_planned_end_date);
		final TextView tvDurationPlannedEndTime = (TextView) v.findViewById( R.id.duration_planned_end_time);
		final TextView tvDurationPlanned = (TextView) v.findViewById( R.id.duration_planned);
		final TextView tvDurationActual = (TextView) v.findViewById( R.id.duration_actual);
		
		// Computes value
		Integer plannedDurationMinutes = null;
		// The planned and actual durations are computed the same way, and each stays null unless
		// both of its dates are set. Example: 08:00 to 16:30 differ by 30,600,000 ms, which
		// divides by 60000 to 510 minutes and shows as 8:30.
		if( m_shift.PlannedEndDate != null && m_shift.PlannedStartDate != null) {
			final long plannedDurationMilliseconds = m_shift.PlannedEndDate.getTime() - m_shift.PlannedStartDate.getTime();
			final int plannedDuraiontSeconds = (int) ( plannedDurationMilliseconds / 60000);
			plannedDurationMinutes = Integer.valueOf( plannedDuraiontSeconds);
		}
		
		// Computes value
		Integer actualDurationMinutes = null;
		if( m_shift.RealEndDate != null && m_shift.RealStartDate != null) {
			final long actualDurationMilliseconds = m_shift.RealEndDate.getTime() - m_shift.RealStartDate.getTime();
			final int actualDurationSeconds = (int) ( actualDurationMilliseconds / 60000);
			actualDurationMinutes = Integer.valueOf( actualDurationSeconds);
		}
		
		// Format values
		final String durationPlanned = minutesToDurationString( plannedDurationMinutes);
		final String durationActual = minutesToDurationString( actualDurationMinutes);
		// Each planned date and time string is formatted only when its date exists; a null clears
		// the field on a recycled view.
		final String durationPlannedStartDate = m_shift.PlannedStartDate != null ? MViewTools.Dates.datetimeToDateShortString( m_shift.PlannedStartDate) : null;
		final String durationPlannedStartTime = m_shift.PlannedStartDate != null ? MViewTools.Dates.datetimeToTimeShortString( m_shift.PlannedStartDate) : null;
		final String durationPlannedEndDate = m_shift.PlannedEndDate != null ? MViewTools.Dates.datetimeToDateShortString( m_shift.PlannedEndDate) : null;
		final String durationPlannedEndTime = m_shift.PlannedEndDate != null ? MViewTools.Dates.datetimeToTimeShortString( m_shift.PlannedEndDate) : null;
		
		// Fill in view
		tvDurationPlannedStartDate.setText( durationPlannedStartDate);
		tvDurationPlannedStartTime.setText( durationPlannedStartTime);
		tvDurationPlannedEndDate.setText( durationPlannedEndDate);
		tvDurationPlannedEndTime.setText( durationPlannedEndTime);
		tvDurationPlanned.setText( durationPlanned);
		tvDurationActual.setText( durationActual);
	}
	
	
	private void buildTextView( View v, DetailShiftRow dsr) {
		
		// Init view
		final TextView tvTitle = (TextView) v.findViewById( R.id.tv_title);
		final TextView tvText = (TextView) v.findViewById( R.id.tv_text);
	
		// Fill in view
		tvTitle.setText( TranslationManager.getString( v.getContext(), dsr.TitleResourceId));
		tvText.setText( dsr.Text);
	}
	
	
	private void buildTitleView( View v, DetailShiftRow dsr) {
		
		// Init view
		final TextView tvTitle = (TextView) v.findViewById( R.id.tv_title);
	
		// Fill in view
		tvTitle.setText( TranslationManager.getString( v.getContext(), dsr.TitleResourceId));
	}
	
	
	private void buildMaterialView( View v, DetailShiftRow dsr) {
		
		// Init view
		final ImageView ivIcon = (ImageView) v.findViewById( R.id.iv_icon);
		final TextView tvName = (TextView) v.findViewById( R.id.tv_name);
		final TextView tvReference = (TextView) v.findViewById( R.id.tv_reference);
		final TextView tvComment = (TextView) v.findViewById( R.id.tv_comment);
		
		// Materials state
		final String materialState = MViewTools.Strings.emptyIfNull( dsr.MaterialInfo.State);
		Integer materialIcon = null;
		if( materialState.equals( "VeryGood"))
			materialIcon = R.drawable.ic_state_100;
		if( materialState.equals( "Good"))
			materialIcon = R.drawable.ic_state_75;
		if( materialState.equals( "Average"))
			materialIcon = R.drawable.ic_state_50;
		if( materialState.equals( "Bad"))
			materialIcon = R.drawable.ic_state_25;
		if( materialState.equals( "Absent"))
			materialIcon = R.drawable.ic_state_0;
		if( materialState.equals( "OutOfOrder"))
			materialIcon = R.drawable.ic_state_out;
		
		// Fill in view
		ivIcon.setVisibility( materialIcon != null ? View.VISIBLE : View.GONE);
		if( materialIcon != null)
			ivIcon.setImageResource( materialIcon);
		tvName.setText( dsr.MaterialInfo.Name);
		tvReference.setText( dsr.MaterialInfo.Reference);
		// Visibility is reset on every call so that a recycled row does not keep showing an
		// earlier material's comment.
		tvComment.setVisibility( MViewTools.Strings.isEmpty( dsr.MaterialInfo.Comment) ? View.GONE : View.VISIBLE);
		tvComment.setText( dsr.MaterialInfo.Comment);
	}
	

	/**
	 * Same formatting as for rounds: 510 minutes gives 8 and 30, so "8:30", 65 gives "1:05", and
	 * null gives null.
	 */
	private static String minutesToDurationString( Integer durationMinutes) {
		if( durationMinutes == null)
			return null;
		final int twoDigitsMinutes = durationMinutes % 60;
		return String.valueOf( durationMinutes / 60) + ":" + ( twoDigitsMinutes < 10 ? "0" : "") + String.valueOf( twoDigitsMinutes);
	}

}
