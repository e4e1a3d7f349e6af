/*
 * Turns one bunch event into a flat list of typed rows and renders each row as a list item. The
 * constructor builds the rows once: a time row, a duration row and a name row, then a title and
 * visitor pair for the taker and another for the returner when each is set. getItemViewType maps
 * each row to a layout, so recycled views come back with the matching layout. getView inflates
 * only when no view is offered and always rebinds through the matching build method. Visitor
 * pictures go through a small bitmap cache, and tapping one opens a picture fragment on the back
 * stack.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.Application;
import com.nortedor.mview.business.TranslationManager;
import com.nortedor.mview.business.objectmodel.BunchEventBSE;
import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;
import com.nortedor.mview.ui.fragment.fgm_picture;

import java.util.ArrayList;
import java.util.List;

public class DetailBunchListAdapter extends DetailListAdapter
{

	/**
	 * One list entry; Type picks the layout and which of Visitor, Title and Text are filled, the
	 * others staying null.
	 */
	private class DetailBunchRow
	{
		public int Type;

		public VisitorInfoRSE Visitor;
		public String Title;
		public String Text;

        /**
         * Type and view values coincide for 0 to 4; any unknown type falls back to the time
         * layout.
         */
        public int getViewType()
        {
            switch (Type)
            {
                case TYPE_DURATION:
                    return VIEW_DURATION;
                case TYPE_TEXT:
                    return VIEW_TEXT;
				case TYPE_TITLE:
				    return VIEW_TITLE;
				case TYPE_VISITOR:
				    return VIEW_VISITOR;
                default:
                    return VIEW_TIME;
            }
        }

        public static final int TYPE_TIME = 0;
        public static final int TYPE_DURATION = 1;
        public static final int TYPE_TEXT = 2;
		public static final int TYPE_TITLE = 3;
		public static final int TYPE_VISITOR = 4;

        public static final int VIEW_TIME = 0;
        public static final int VIEW_DURATION = 1;
        public static final int VIEW_TEXT = 2;
		public static final int VIEW_TITLE = 3;
		public static final int VIEW_VISITOR = 4;

		public DetailBunchRow(int type)
		{
			Type = type;
		}

		public DetailBunchRow(int type, VisitorInfoRSE visitor)
		{
			Type = type;
			Visitor = visitor;
		}

		public DetailBunchRow(int type, String title)
		{
			Type = type;
			Title = title;
		}

		public DetailBunchRow(int type, String title, String text)
		{
			Type = type;
			Title = title;
			Text = text;
		}
	}

	/**
	 * Used for translations and picture loading, and cast to FragmentActivity in displayPicture,
	 * so it must be one for picture taps to work.
	 */
	private Context m_context;
	private BunchEventBSE m_bunchEvent;
	/**
	 * Holds at most five bitmaps keyed by URL, since LruCache counts entries by default, and
	 * evicts the least recently used, so scrolling back to a visitor does not reload the picture.
	 */
	private final LruCache<String, Bitmap> m_pictureCache = new LruCache<>(5);

	private List<DetailBunchRow> m_rows = new ArrayList<>();

	public DetailBunchListAdapter(Context context, BunchEventBSE bunchEvent)
	{
		m_context = context;
		m_bunchEvent = bunchEvent;
		// Rows are built only here, so later changes to the event show only if the rows are
		// rebuilt.
		buildDetailBunchRows();
	}

	@Override
	public int getViewTypeCount()
	{
		// ListView needs every value from getItemViewType to lie below this count; the rows here
		// use 0 to 4.
		return 6;
	}

	@Override
	public int getCount()
	{
		return m_rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, which holds only while the row list stays fixed.
		return position;
	}

    @Override
    public int getItemViewType(int position)
    {
        DetailBunchRow row = (DetailBunchRow) getItem(position);
        return row.getViewType();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DetailBunchRow row = (DetailBunchRow) getItem(position);
		View view = convertView;

		// ListView recycles views per getItemViewType, so a non-null convertView already has this
		// row's layout and only needs binding.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			switch (row.getViewType())
			{
				case DetailBunchRow.VIEW_DURATION:
					view = inflater.inflate(R.layout.fgm_detail_bunch_duration, parent, false);
					break;

				case DetailBunchRow.VIEW_TEXT:
					view = inflater.inflate(R.layout.fgm_detail_bunch_text, parent, false);
					break;

				case DetailBunchRow.VIEW_TITLE:
					view = inflater.inflate(R.layout.fgm_detail_bunch_title, parent, false);
					break;

				case DetailBunchRow.VIEW_VISITOR:
					view = inflater.inflate(R.layout.fgm_detail_bunch_visitor, parent, false);
					break;

				case DetailBunchRow.VIEW_TIME:
				default:
					view = inflater.inflate(R.layout.fgm_detail_time, parent, false);
					break;
			}
		}

		// Binding runs on every call, new or recycled, so each build method must set every widget
		// it shows.
		switch (row.getViewType())
		{
			case DetailBunchRow.VIEW_DURATION:
				buildDurationView(view, row);
				break;

			case DetailBunchRow.VIEW_TEXT:
				buildTextView(view, row);
				break;

			case DetailBunchRow.VIEW_TITLE:
				buildTitleView(view, row);
				break;

			case DetailBunchRow.VIEW_VISITOR:
				buildVisitorView(view, row);
				break;

			case DetailBunchRow.VIEW_TIME:
			default:
				// Time rows carry no data of their own; the event's start and end dates go to the
				// shared buildTimeView.
				buildTimeView(view, m_bunchEvent.StartDate, m_bunchEvent.EndDate);
				break;
		}

		return view;
	}

	private void buildDetailBunchRows()
	{
		m_rows.clear();

		// With no event the list stays empty, so getView never reaches the event's fields.
		if (m_bunchEvent == null)
			return;

		// Fixed order: time, duration, name, then the optional taker and returner blocks, so a
		// list has 3, 5 or 7 rows.
		m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_TIME));
		m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_DURATION));

		m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_TEXT, TranslationManager.getString(m_context, R.string.mview_detail_bunch_keys_name), m_bunchEvent.Name));

		if (m_bunchEvent.Taker != null)
		{
			m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_TITLE, TranslationManager.getString(m_context, R.string.mview_detail_bunch_keys_taker)));
			m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_VISITOR, m_bunchEvent.Taker));
		}

		if (m_bunchEvent.Returner != null)
		{
			m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_TITLE, TranslationManager.getString(m_context, R.string.mview_detail_bunch_keys_returner)));
			m_rows.add(new DetailBunchRow(DetailBunchRow.TYPE_VISITOR, m_bunchEvent.Returner));
		}
	}

	/**
	 * The row argument is unused; all values come from the event, and each label gets null when
	 * its source is missing.
	 */
	private void buildDurationView(View view, DetailBunchRow row)
	{
		TextView max_duration = (TextView) view.findViewById(R.id.max_duration);
		TextView actual_duration = (TextView) view.findViewById(R.id.actual_duration);
		TextView escort_required = (TextView) view.findViewById(R.id.escort_required);

		Integer actual_minutes = null;
		// Dividing the milliseconds by 60000 truncates to whole minutes: a start at 10:00:00 and
		// an end at 11:30:59 differ by 5459000 ms, giving 90 minutes, shown as "1:30".
		if (m_bunchEvent.EndDate != null && m_bunchEvent.StartDate != null)
			actual_minutes = (int)((m_bunchEvent.EndDate.getTime() - m_bunchEvent.StartDate.getTime()) / 60000);

		String maxTime = minutesToDurationString(m_bunchEvent.MaxOutTimeMinutes);
		String actualTime = minutesToDurationString(actual_minutes);
		// Null when the flag is unknown, otherwise the translated yes or no in upper case.
		String requiredEscort = m_bunchEvent.AccompaniementRequired != null
				? TranslationManager.getString(m_context, m_bunchEvent.AccompaniementRequired ? R.string.mview_yes : R.string.mview_no).toUpperCase()
				: null;

		max_duration.setText(maxTime);
		actual_duration.setText(actualTime);
		escort_required.setText(requiredEscort);
	}

	private void buildTextView(View view, DetailBunchRow row)
	{
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView text = (TextView) view.findViewById(R.id.tv_text);

		title.setText(row.Title);
		text.setText(row.Text);
	}

	private void buildTitleView(View view, DetailBunchRow row)
	{
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(row.Title);
	}

	private void buildVisitorView(View view, DetailBunchRow row)
	{
		ImageView picture = (ImageView) view.findViewById(R.id.iv_picture);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView company = (TextView) view.findViewById(R.id.tv_company);

		name.setText(row.Visitor.Name);
		company.setText(row.Visitor.Company);

		String pictureUrl = row.Visitor.PictureUrl;
		Bitmap bitmap = null;

		// The cache is checked before Application.getLoadedPicture, and only a non-null result is
		// stored, so a failed load is retried on the next bind.
		if (!MViewTools.Strings.isEmpty(pictureUrl))
		{
			bitmap = m_pictureCache.get(pictureUrl);
			if (bitmap == null)
			{
				bitmap = Application.getLoadedPicture(m_context, pictureUrl);
				if (bitmap != null)
					m_pictureCache.put(pictureUrl, bitmap);
			}
		}

		// Hiding the image when there is no bitmap also keeps any listener left from an earlier
		// bind out of reach.
		picture.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
		if (bitmap != null)
		{
			picture.setImageBitmap(bitmap);
			picture.setClickable(true);
			// The handler reads the URL from the tag instead of capturing it, so a recycled view
			// opens the URL of its latest bind.
			picture.setTag(pictureUrl);
			picture.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Object tag = v.getTag();
					if (tag instanceof String)
						displayPicture((String) tag);
				}
			});
		}
	}

	/**
	 * Puts a picture fragment holding the URL in place of the l_activity content; adding the step
	 * to the back stack lets Back return to this list.
	 */
	private void displayPicture(String pictureUrl)
	{
		Fragment fragment = new fgm_picture();
		Bundle arguments = new Bundle();
		arguments.putString("fgm_picture.pictureUrl", pictureUrl);
		fragment.setArguments(arguments);

		FragmentTransaction transaction = ((FragmentActivity) m_context).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.l_activity, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Splits whole minutes into hours and two-digit minutes: 65 gives "1:05", 600 gives "10:00"
	 * and 5 gives "0:05"; null stays null.
	 */
	private static String minutesToDurationString(Integer minutes)
	{
		if (minutes == null)
			return null;

		int mins = minutes.intValue();
		int hours = mins / 60;
		mins = mins % 60;
		return String.valueOf(hours) + ":" + (mins < 10 ? "0" : "") + String.valueOf(mins);
	}

}
