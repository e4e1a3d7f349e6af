/*
 * Turns one RoundBSE into a fixed, ordered list of row descriptors and shows each one in an
 * Android list using one of five row layouts. The constructor builds the rows once. getView then
 * inflates the layout for the row's view type when no recycled view is passed in, and hands the
 * view to the matching build method, which reads its data from the shared round. Round entry rows
 * hold only an index into the round's entries. Their pictures are fetched through Application and
 * kept in a small cache keyed by URL, and tapping a picture or a video opens a picture fragment or
 * a video activity.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.Application;
import com.nortedor.mview.business.TranslationManager;
import com.nortedor.mview.business.objectmodel.RoundBSE;
import com.nortedor.mview.remote.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mview.ui.fragment.fgm_picture;
import com.nortedor.mview.ui.widget.StripsCountChartView;

import java.util.ArrayList;
import java.util.List;

public class DetailRoundListAdapter extends DetailListAdapter {
	
	// Shared values
	private static final int COLOR_NORMAL = Color.rgb(0x3a, 0x42, 0x4e);
	/**
	 * Text tints for round entry rows: COLOR_NORMAL for read and incorrect entries, COLOR_MISSING
	 * for missing ones and COLOR_INCIDENT for incidents.
	 */
	private static final int COLOR_MISSING = Color.rgb(0x7f, 0x8d, 0xa0);
	private static final int COLOR_INCIDENT = Color.rgb(0xd1, 0x2f, 0x2d);

	/**
	 * One list row: Type says what content it shows, and for entry rows RoundEntryIndex says which
	 * entry of the round. TYPE_* values are content kinds and VIEW_* values are layouts, and
	 * several types can share a layout.
	 */
	private class DetailRoundRow {

		// Types
		public static final int TYPE_TIME = 0;
		public static final int TYPE_DURATION = 1;
		public static final int TYPE_STRIPS_COUNT = 2;
		public static final int TYPE_START_COMMENT = 3;
		public static final int TYPE_END_COMMENT = 4;
		public static final int TYPE_JUSTIFY_REASON = 5;
		public static final int TYPE_ROUND_ENTRY = 6;
		
		// Views
		public static final int VIEW_TIME = 0;
		public static final int VIEW_DURATION = 1;
		public static final int VIEW_STRIPS_COUNT = 2;
		public static final int VIEW_TEXT = 3;
		public static final int VIEW_ROUND_ENTRY = 4;
		
		/**
		 * The three comment types share the text layout, so recycled text rows are reused among
		 * them. An unknown type falls back to the time layout.
		 */
		public int getViewType() {
			switch (this.Type) {
			case TYPE_TIME:
				return VIEW_TIME;
			case TYPE_DURATION:
				return VIEW_DURATION;
			case TYPE_STRIPS_COUNT:
				return VIEW_STRIPS_COUNT;
			case TYPE_START_COMMENT:
			case TYPE_END_COMMENT:
			case TYPE_JUSTIFY_REASON:
				return VIEW_TEXT;
			case TYPE_ROUND_ENTRY:
				return VIEW_ROUND_ENTRY;
			default:
				return VIEW_TIME;
			}
		}
		
		public int Type;
		
		/**
		 * Only read for TYPE_ROUND_ENTRY rows; the single-argument constructor leaves it at 0.
		 */
		public int RoundEntryIndex;
		
		public DetailRoundRow( int type) {
			this( type, 0);
		}
		
		public DetailRoundRow( int type, int roundEntryIndex) {
			this.Type = type;
			this.RoundEntryIndex = roundEntryIndex;
		}

	}
	
	
	// Private members
	private Context m_context;
	private RoundBSE m_round;
	private List<DetailRoundRow> m_rows;
	/**
	 * With the default size measure, androidx LruCache counts entries, so at most five bitmaps are
	 * kept and the least recently used one is dropped when a sixth URL is added.
	 */
	private final LruCache<String, Bitmap> m_pictureCache = new LruCache<String, Bitmap>( 5);
	
	
	public DetailRoundListAdapter( Context context, RoundBSE round) {
		m_rows = new ArrayList<DetailRoundRow>();
		m_context = context;
		m_round = round;
		buildDetailRoundRows();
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
		// ListView keeps one recycle pool per view type and needs each getItemViewType result to
		// lie between 0 and this count minus one; the VIEW_* values 0 to 4 fill it exactly.
		return 5;
	}
	
	@Override
	public int getItemViewType( int position) {
		DetailRoundRow drr = (DetailRoundRow) getItem( position);
		return drr.getViewType();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		// ListView only passes back a convertView made for the same view type, so inflating only
		// when v is null is enough for the build methods to find their child views.
		View v = convertView;
		DetailRoundRow drr = (DetailRoundRow) getItem( position);
			
		// New view
		if( v == null) {
			LayoutInflater inflater = LayoutInflater.from( parent.getContext());
			switch (drr.getViewType()) {
			case DetailRoundRow.VIEW_TIME:
				v = inflater.inflate( R.layout.fgm_detail_time, parent, false);
				break;
			case DetailRoundRow.VIEW_DURATION:
				v = inflater.inflate( R.layout.fgm_detail_round_duration, parent, false);
				break;
			case DetailRoundRow.VIEW_STRIPS_COUNT:
				v = inflater.inflate( R.layout.fgm_detail_round_stripscount, parent, false);
				break;
			case DetailRoundRow.VIEW_TEXT:
				v = inflater.inflate( R.layout.fgm_detail_round_text, parent, false);
				break;
			case DetailRoundRow.VIEW_ROUND_ENTRY:
				v = inflater.inflate( R.layout.fgm_detail_round_roundentry, parent, false);
				break;
			}
		}
		
		// Fill in the view with data
		switch (drr.getViewType()) {
		case DetailRoundRow.VIEW_TIME:
			buildTimeView( v, m_round.StartDate, m_round.EndDate);
			break;
		case DetailRoundRow.VIEW_DURATION:
			buildDurationView( v, drr);
			break;
		case DetailRoundRow.VIEW_STRIPS_COUNT:
			buildStripsCountView( v, drr);
			break;
		case DetailRoundRow.VIEW_TEXT:
			buildTextView( v, drr);
			break;
		case DetailRoundRow.VIEW_ROUND_ENTRY:
			buildRoundEntryView( v, drr);
			break;
		}
		
		// Return view for display
		return v;
	}
	

	/**
	 * The order is fixed: time, duration and strip count headers, then each non-empty comment in
	 * start, end, justify order, then one row per entry. Example: a round with only a start
	 * comment and two entries gives six rows: time, duration, strips, start comment, entry 0,
	 * entry 1. A null round leaves the list empty, so getView is never asked for a row.
	 */
	private void buildDetailRoundRows() {
		m_rows.clear();
		if( m_round == null) {
			return;
		}
		
		// Add header rows
		m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_TIME));
		m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_DURATION));
		m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_STRIPS_COUNT));
		
		// Add comments
		if( !MViewTools.Strings.isEmpty( m_round.StartComment))
			m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_START_COMMENT));
		if( !MViewTools.Strings.isEmpty( m_round.EndComment))
			m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_END_COMMENT));
		if( !MViewTools.Strings.isEmpty( m_round.JustifyReason))
			m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_JUSTIFY_REASON));

		// Create a row for each round entry
		for( int i = 0; i < m_round.Entries.size(); i++) {
			m_rows.add( new DetailRoundRow( DetailRoundRow.TYPE_ROUND_ENTRY, i));
		}
	}
	
	
	private void buildDurationView( View v, DetailRoundRow drr) {
		
		// Init view
		final TextView tvDurationTour = (TextView) v.findViewById( R.id.duration_tour);
		final TextView tvDurationActual = (TextView) v.findViewById( R.id.duration_actual);
		final TextView tvDurationExtra = (TextView) v.findViewById( R.id.duration_extra);
		
		// Computes value
		Integer actualDurationMinutes = null;
		// The actual duration exists only when both dates are set; otherwise it stays null and the
		// field is cleared. Example: 08:00 to 09:30 differ by 5,400,000 ms, which divides by 60000
		// to 90 whole minutes and shows as 1:30.
		if( m_round.EndDate != null && m_round.StartDate != null) {
			final long actualDurationMilliseconds = m_round.EndDate.getTime() - m_round.StartDate.getTime();
			final int actualDurationSeconds = (int) ( actualDurationMilliseconds / 60000);
			actualDurationMinutes = Integer.valueOf( actualDurationSeconds);
		}
		
		// Format values
		final String durationTour = minutesToDurationString( m_round.CourseDurationMinutes);
		final String durationActual = minutesToDurationString( actualDurationMinutes);
		final String durationExtra = minutesToDurationString( m_round.CourseTimeoutMinutes);
		
		// Fill in view
		tvDurationTour.setText( durationTour);
		tvDurationActual.setText( durationActual);
		tvDurationExtra.setText( durationExtra);
	}
	
	
	private void buildStripsCountView( View v, DetailRoundRow drr) {
		
		// Init view
		final TextView tvRequired = (TextView) v.findViewById( R.id.tv_tag_required);
		final TextView tvRead = (TextView) v.findViewById( R.id.tv_tag_read);
		final TextView tvMiss = (TextView) v.findViewById( R.id.tv_tag_miss);
		final StripsCountChartView chart = (StripsCountChartView) v.findViewById( R.id.chart);
		
		// Fill in view
		tvRequired.setText( String.valueOf( m_round.CourseMinStripNumber));
		tvRead.setText( String.valueOf( m_round.CourseStripReaded));
		tvMiss.setText( String.valueOf( m_round.CourseStripMissed));
		// The chart gets the total strip count and the missed count, while the text fields show
		// the required, read and missed counts.
		chart.setStripsCount( m_round.CourseStripCount, m_round.CourseStripMissed);
	}
	
	
	private void buildTextView( View v, DetailRoundRow drr) {
		
		// Init view
		final TextView tvTitle = (TextView) v.findViewById( R.id.tv_title);
		final TextView tvText = (TextView) v.findViewById( R.id.tv_text);
		
		// Get values
		String title = null;
		String text = null;
		// A type outside the three comment cases leaves both title and text null, which clears the
		// fields.
		switch (drr.Type) {
		case DetailRoundRow.TYPE_START_COMMENT:
			title = TranslationManager.getString( m_context, R.string.mview_detail_round_text_startcomment);
			text = m_round.StartComment;
			break;
		case DetailRoundRow.TYPE_END_COMMENT:
			title = TranslationManager.getString( m_context, R.string.mview_detail_round_text_endcomment);
			text = m_round.EndComment;
			break;
		case DetailRoundRow.TYPE_JUSTIFY_REASON:
			title = TranslationManager.getString( m_context, R.string.mview_detail_round_text_justify);
			text = m_round.JustifyReason;
			break;
		}
		
		// Fill in view
		tvTitle.setText( title);
		tvText.setText( text);
	}
	
	
	private void buildRoundEntryView( View v, DetailRoundRow drr) {
		
		// Init view
		final LinearLayout llStripMedia = (LinearLayout) v.findViewById( R.id.ll_strip_media);
		final ImageView ivIcon = (ImageView) v.findViewById( R.id.iv_strip_icon);
		final TextView tvTime = (TextView) v.findViewById( R.id.tv_strip_time);
		final TextView tvName = (TextView) v.findViewById( R.id.tv_strip_name);
		final ImageView ivPicture = (ImageView) v.findViewById( R.id.iv_strip_picture);
		final ImageView ivVideo = (ImageView) v.findViewById( R.id.iv_strip_video);
		final TextView tvOrder = (TextView) v.findViewById( R.id.tv_strip_order);
		final TextView tvComment = (TextView) v.findViewById( R.id.tv_strip_comment);
		
		// Extract values
		final RoundEntryInfoRSE rei = m_round.Entries.get( drr.RoundEntryIndex);
		Integer iconId = null;
		int tintColor = 0;  // Colour doesn't matter when icon is null
		String time = null;
		String name = null;
		String order = null;
		String comment = null;
		String pictureUrl = null;
		String awsVideo = null;
		// Each case fills only the fields that apply: missing entries have no time, picture, video
		// or comment, and incidents have no order. An unknown type keeps every value null, which
		// hides the icon, time, order, media and comment.
		switch (rei.Type) {
		case 0: // Read
			iconId = R.drawable.tag_read;
			tintColor = COLOR_NORMAL;
			time = MViewTools.Dates.datetimeToTimeShortString( rei.Date);
			name = rei.Name;
			// The planned format is chosen when a planned order exists. Both the order and the
			// planned order are passed either way, and String.format ignores arguments that the
			// chosen format has no place for.
			order = String.format( TranslationManager.getString( m_context, rei.PlannedOrder != null ? R.string.mview_detail_round_entry_order_planned : R.string.mview_detail_round_entry_order), String.valueOf( rei.Order), String.valueOf( rei.PlannedOrder));
			pictureUrl = rei.PictureUrl;
			awsVideo = rei.AwsVideo;
			comment = rei.Comment;
			break;
		case 1: // Missing
			iconId = R.drawable.tag_miss;
			tintColor = COLOR_MISSING;
			name = rei.Name;
			order = String.format( TranslationManager.getString( m_context, R.string.mview_detail_round_entry_planned), String.valueOf( rei.PlannedOrder));
			break;
		case 2: // Incorrect
			iconId = R.drawable.tag_incorrect;
			tintColor = COLOR_NORMAL;
			time = MViewTools.Dates.datetimeToTimeShortString( rei.Date);
			name = rei.Name;
			order = String.format( TranslationManager.getString( m_context, R.string.mview_detail_round_entry_order), String.valueOf( rei.Order));
			pictureUrl = rei.PictureUrl;
			awsVideo = rei.AwsVideo;
			comment = rei.Comment;
			break;
		case 3: // Incident
			iconId = R.drawable.tag_incident;
			tintColor = COLOR_INCIDENT;
			time = MViewTools.Dates.datetimeToTimeShortString( rei.Date);
			name = rei.Name;
			pictureUrl = rei.PictureUrl;
			awsVideo = rei.AwsVideo;
			comment = rei.Comment;
			break;
		}
		
		// Fill in view
		ivIcon.setVisibility( iconId != null ? View.VISIBLE : View.INVISIBLE); // INVISIBLE avoids realigning of views
		if( iconId != null)
			ivIcon.setImageResource( iconId);
		tvTime.setTextColor( tintColor);
		tvName.setTextColor( tintColor);
		tvTime.setVisibility( MViewTools.Strings.isEmpty( time) ? View.GONE : View.VISIBLE);
		tvTime.setText( time);
		tvName.setText( name);
		tvOrder.setVisibility( MViewTools.Strings.isEmpty( order) ? View.GONE : View.VISIBLE);
		tvOrder.setText( order);
		
		// Pictures
		Bitmap picture = null;
		// The cache is checked first so that scrolling back to an entry does not reload its
		// picture. A failed load returns null and is not cached, so it is tried again the next
		// time the row is drawn.
		if( !MViewTools.Strings.isEmpty( pictureUrl)) {
			picture = m_pictureCache.get( pictureUrl);
			if( picture == null) {
				picture = Application.getLoadedPicture( m_context, pictureUrl);
				if( picture != null)
					m_pictureCache.put( pictureUrl, picture);
			}
		}
		ivPicture.setVisibility( picture != null ? View.VISIBLE : View.GONE);
		if( picture != null) {
			ivPicture.setImageBitmap( picture);
			ivPicture.setClickable( true);
			// The URL is stored in the tag and read back at click time, so a recycled view always
			// opens the picture it is currently showing.
			ivPicture.setTag( pictureUrl);
			ivPicture.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v) {
					Object o = v.getTag();
					if( o instanceof String)
						displayPicture( (String) o);
				}
			});
		}
		
		// Videos
		final boolean hasVideo = !MViewTools.Strings.isEmpty( awsVideo);
		ivVideo.setVisibility( hasVideo ? View.VISIBLE : View.GONE);
		if( hasVideo) {
			ivVideo.setClickable( true);
			ivVideo.setTag( awsVideo);
			ivVideo.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v) {
					Object o = v.getTag();
					if( o instanceof String)
						displayAwsVideo( (String) o);
				}
			});
		}
		
		// Hide media view if no video and no picture
		llStripMedia.setVisibility( !hasVideo && picture == null ? View.GONE : View.VISIBLE);
		
		// Comments
		tvComment.setVisibility( MViewTools.Strings.isEmpty( comment) ? View.GONE : View.VISIBLE);
		tvComment.setText( comment);
	}
	
	
	/**
	 * Replaces the content of R.id.l_activity with a fgm_picture fragment that gets the URL under
	 * the "fgm_picture.pictureUrl" key. The back stack entry lets Back return to this list, and
	 * the cast needs m_context to be a FragmentActivity.
	 */
	private void displayPicture( String pictureUrl) {

        // Build fragment with data
        final fgm_picture fpic = new fgm_picture();
        Bundle args = new Bundle();
        args.putString( "fgm_picture.pictureUrl", pictureUrl);
        fpic.setArguments(args);
        
        // Switch to page details
        FragmentManager fm = ( (FragmentActivity) m_context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace( R.id.l_activity, fpic);
        ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack( null);
        ft.commit();
	}
	
	
	private void displayAwsVideo( String awsVideo) {
		Intent intent = new Intent( m_context, frm_play_video.class);
		intent.putExtra( "frm_play_video.awsVideo", awsVideo);
		m_context.startActivity( intent);
	}
	
	
	/**
	 * Splits the minutes into hours and zero-padded minutes: 125 gives 2 and 5, so "2:05", and 600
	 * gives "10:00". A null input returns null, which clears the text field.
	 */
	private static String minutesToDurationString( Integer durationMinutes) {
		if( durationMinutes == null)
			return null;
		final int twoDigitsMinutes = durationMinutes % 60;
		return String.valueOf( durationMinutes / 60) + ":" + ( twoDigitsMinutes < 10 ? "0" : "") + String.valueOf( twoDigitsMinutes);
	}

}
