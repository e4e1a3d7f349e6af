/*
 * Turns one event occurrence into a flat list of typed rows and renders each row as a list item.
 * The constructor walks the event's sub-forms and their fields once. It adds a time row first,
 * then a header row for each sub-form and one row for each field. A field's row kind depends on
 * whether it has a value, on its type and on whether its value text looks like HTML.
 * getItemViewType maps rows to six layouts so recycled views match, and getView inflates only when
 * needed and always rebinds. Pictures and signatures share a small bitmap cache; tapping a picture
 * opens a picture fragment, and tapping a video icon starts the video activity.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.Application;
import com.nortedor.mview.business.PreferenceManager;
import com.nortedor.mview.business.objectmodel.EventOccurenceBSE;
import com.nortedor.mview.remote.objectmodel.EventFieldInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventFieldValueInfoRSE;
import com.nortedor.mview.remote.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mview.ui.fragment.fgm_picture;

import java.util.ArrayList;
import java.util.List;

public class DetailEventListAdapter extends DetailListAdapter
{

	/**
	 * One list entry; Type picks the layout, SubForm is set on sub-form rows, Field on field rows,
	 * and FieldValue only on rows that show a value.
	 */
	private class DetailEventRow
	{
		public int Type;

		public EventSubFormInfoRSE SubForm;
		public EventFieldInfoRSE Field;
		public EventFieldValueInfoRSE FieldValue;

        public static final int TYPE_TIME = 0;
        public static final int TYPE_SUBFORM = 1;
        public static final int TYPE_FIELD = 2;
		public static final int TYPE_FIELD_VALUE = 3;
		public static final int TYPE_FIELD_SIGNATURE = 4;
		public static final int TYPE_FIELD_HTML = 5;

        public static final int VIEW_TIME = 0;
        public static final int VIEW_SUBFORM = 1;
        public static final int VIEW_FIELD = 2;
		public static final int VIEW_FIELD_VALUE = 3;
		public static final int VIEW_FIELD_SIGNATURE = 4;
		public static final int VIEW_FIELD_HTML = 5;

        /**
         * Type and view values coincide for 0 to 5; any other type shows the time layout.
         */
        public int getViewType()
        {
            switch (Type)
            {
                case TYPE_SUBFORM:
                    return VIEW_SUBFORM;
                case TYPE_FIELD:
                    return VIEW_FIELD;
				case TYPE_FIELD_VALUE:
					return VIEW_FIELD_VALUE;
				case TYPE_FIELD_SIGNATURE:
					return VIEW_FIELD_SIGNATURE;
				case TYPE_FIELD_HTML:
					return VIEW_FIELD_HTML;
				default:
                    break;
            }

            return VIEW_TIME;
        }

		public DetailEventRow(int type)
		{
			Type = type;
		}

		public DetailEventRow(int type, EventSubFormInfoRSE subForm)
		{
			this(type);
			SubForm = subForm;
		}

		/**
		 * Rows built this way carry a null value and are used for fields that have nothing to
		 * show.
		 */
		public DetailEventRow(int type, EventFieldInfoRSE field)
		{
			this(type, field, null);
		}

		public DetailEventRow(int type, EventFieldInfoRSE field, EventFieldValueInfoRSE fieldValue)
		{
			this(type);
			Field = field;
			FieldValue = fieldValue;
		}
	}

	private Context m_context;
	private EventOccurenceBSE m_event;
	/**
	 * At most five bitmaps keyed by URL, shared by value pictures, HTML-row pictures and
	 * signatures, so a URL used in two rows loads once.
	 */
	private final LruCache<String, Bitmap> m_pictureCache = new LruCache<>(5);

	private List<DetailEventRow> m_rows = new ArrayList<>();

	public DetailEventListAdapter(Context context, EventOccurenceBSE event)
	{
		m_context = context;
		m_event = event;
		buildDetailEventRows();
	}

	@Override
	public int getViewTypeCount()
	{
		// Matches the six view types 0 to 5 that getItemViewType returns.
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
		return position;
	}

    @Override
    public int getItemViewType(int position)
    {
        DetailEventRow row = (DetailEventRow) getItem(position);
        return row.getViewType();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DetailEventRow row = (DetailEventRow) getItem(position);
		View view = convertView;

		// ListView recycles views per getItemViewType, so a non-null convertView already has this
		// row's layout and only needs binding.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			switch (row.getViewType())
			{
				case DetailEventRow.VIEW_SUBFORM:
					view = inflater.inflate(R.layout.fgm_detail_event_subform, parent, false);
					break;

				case DetailEventRow.VIEW_FIELD:
					view = inflater.inflate(R.layout.fgm_detail_event_field, parent, false);
					break;

				case DetailEventRow.VIEW_FIELD_VALUE:
					view = inflater.inflate(R.layout.fgm_detail_event_field_value, parent, false);
					break;

				case DetailEventRow.VIEW_FIELD_SIGNATURE:
					view = inflater.inflate(R.layout.fgm_detail_event_field_signature, parent, false);
					break;

				case DetailEventRow.VIEW_FIELD_HTML:
					view = inflater.inflate(R.layout.fgm_detail_event_field_html, parent, false);
					break;

				case DetailEventRow.VIEW_TIME:
				default:
					view = inflater.inflate(R.layout.fgm_detail_time, parent, false);
					break;
			}
		}

		switch (row.getViewType())
		{
			case DetailEventRow.VIEW_SUBFORM:
				buildSubFormView(view, row);
				break;

			case DetailEventRow.VIEW_FIELD:
				buildFieldView(view, row);
				break;

			case DetailEventRow.VIEW_FIELD_VALUE:
				buildFieldValueView(view, row);
				break;

			case DetailEventRow.VIEW_FIELD_SIGNATURE:
				buildSignatureView(view, row);
				break;

			case DetailEventRow.VIEW_FIELD_HTML:
				buildHtmlView(view, row);
				break;

			case DetailEventRow.VIEW_TIME:
			default:
				buildTimeView(view, m_event.StartDate, m_event.EndDate);
				break;
		}

		return view;
	}

	private void buildDetailEventRows()
	{
		m_rows.clear();

		// With no event the list stays empty, so getView never reads the event's dates.
		if (m_event == null)
			return;

		m_rows.add(new DetailEventRow(DetailEventRow.TYPE_TIME));

		// SubForms and each Fields list are iterated directly, so both must be non-null.
		for (EventSubFormInfoRSE subForm : m_event.SubForms)
		{
			m_rows.add(new DetailEventRow(DetailEventRow.TYPE_SUBFORM, subForm));

			for (EventFieldInfoRSE field : subForm.Fields)
			{
				// Without a value, the row shows only the field name.
				if (field.FieldValue == null)
				{
					m_rows.add(new DetailEventRow(DetailEventRow.TYPE_FIELD, field));
				}
				else
				{
					if (field.Type != null)
					{
						// For these three types the value text is taken as an image URL and shown
						// as an image.
						if (field.Type.equals("Signature") || field.Type.equals("Picture") || field.Type.equals("ImageCanvas"))
						{
							m_rows.add(new DetailEventRow(DetailEventRow.TYPE_FIELD_SIGNATURE, field, field.FieldValue));
						}
						else
						{
							// Only "Text" fields are tested for markup: "<b>Done</b>" gets the web
							// view row, while "a < b" stays a plain value row.
							if(field.Type.equals("Text") && IsHtmlFieldValue(field.FieldValue))
							{
								m_rows.add(new DetailEventRow(DetailEventRow.TYPE_FIELD_HTML, field, field.FieldValue));
							}
							else
							{
								m_rows.add(new DetailEventRow(DetailEventRow.TYPE_FIELD_VALUE, field, field.FieldValue));
							}
						}
					}
					else
					{
						// Fields without a type always use the plain value layout.
						m_rows.add(new DetailEventRow(DetailEventRow.TYPE_FIELD_VALUE, field, field.FieldValue));
					}
				}
			}
		}
	}

	/**
	 * Returns true when some '<' is directly followed by an ASCII letter and a '>' appears
	 * anywhere after that letter. "x<y" is false for lack of '>', "3 < 4 > 2" is false because the
	 * '<' is followed by a space, and "<p" is false. A null field gives false, and null text is
	 * scanned as empty, giving false.
	 */
	private boolean IsHtmlFieldValue(EventFieldValueInfoRSE field)
	{
		if(field == null)
		{
			return false;
		}

		String fld = MViewTools.Strings.emptyIfNull(field.Value);

		int l = fld.length();
		int i = 0;

		// looks for a '<' directly followed by a letter and a later '>'
		while(i < l)
		{
			i = fld.indexOf('<', i);

			// The pre-increment steps past the '<', so the next search starts after it and the
			// loop always advances; a '<' in last place ends the scan with false.
			if(i < 0 || ++i >= l)
			{
				return false;
			}

			char fch = fld.charAt(i);

			if((fch >= 'A' && fch <= 'Z') || (fch >= 'a' && fch <= 'z'))
			{
				return fld.indexOf('>', i) >= 0;
			}
		}

		return false;
	}

	private void buildSubFormView(View view, DetailEventRow row)
	{
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(row.SubForm.Name);
	}

	private void buildFieldView(View view, DetailEventRow row)
	{
		TextView field = (TextView) view.findViewById(R.id.tv_field);
		field.setText(row.Field.Name);
	}

	/**
	 * The media strip shows a picture, a video icon or both, and is hidden when neither exists.
	 */
	private void buildFieldValueView(View view, DetailEventRow row)
	{
		LinearLayout media = (LinearLayout) view.findViewById(R.id.ll_media);
		TextView field = (TextView) view.findViewById(R.id.tv_field);
		ImageView picture = (ImageView) view.findViewById(R.id.iv_picture);
		ImageView aws_video = (ImageView) view.findViewById(R.id.iv_video);
		TextView value = (TextView) view.findViewById(R.id.tv_text);

		String pictureUrl = row.FieldValue.PictureUrl;
		String awsVideo = row.FieldValue.AwsVideo;

		field.setText(row.Field.Name);
		// Html.fromHtml decodes entities and drops tags, so "Tom &amp; Ann" shows as "Tom & Ann";
		// a null value stays null.
		value.setText(transformHtmlEncodedCharacters(row.FieldValue.Value));

		Bitmap bitmap = null;

		// The cache is checked first, and only successful loads are stored, so a failed load is
		// retried on the next bind.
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

		picture.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
		if (bitmap != null)
		{
			picture.setImageBitmap(bitmap);
			picture.setClickable(true);
			// The URL travels in the tag, so a recycled view opens the picture of its latest bind.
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

		boolean hasVideo = !MViewTools.Strings.isEmpty(awsVideo);
		aws_video.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
		if (hasVideo)
		{
			aws_video.setClickable(true);
			// As with the picture, the tag holds the current video reference for recycled views.
			aws_video.setTag(awsVideo);
			aws_video.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Object tag = view.getTag();
					if (tag instanceof String)
						displayAwsVideo((String) tag);
				}
			});
		}

		// The strip stays visible when at least one of the two media is present.
		media.setVisibility((hasVideo || bitmap != null) ? View.VISIBLE : View.GONE);
	}

	private static String transformHtmlEncodedCharacters(String htmlEncoded)
	{
		if (htmlEncoded == null)
			return null;

		return Html.fromHtml(htmlEncoded).toString();
	}

	/**
	 * Needs m_context to be a FragmentActivity; the fragment replaces the l_activity content, and
	 * the back stack entry lets Back return to this list.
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
	 * Starts frm_play_video with the reference under the "frm_play_video.awsVideo" extra.
	 */
	private void displayAwsVideo(String awsVideo)
	{
		Intent intent = new Intent(m_context, frm_play_video.class);
		intent.putExtra("frm_play_video.awsVideo", awsVideo);
		m_context.startActivity(intent);
	}

	private void buildSignatureView(View view, DetailEventRow row)
	{
		TextView field = (TextView) view.findViewById(R.id.tv_field);
		ImageView signature = (ImageView) view.findViewById(R.id.iv_signature);

		// The image URL here is the value text itself, not PictureUrl, and the image gets no click
		// handler.
		String signatureUrl = row.FieldValue.Value;

		field.setText(row.Field.Name);

		Bitmap bitmap = null;

		if (!MViewTools.Strings.isEmpty(signatureUrl))
		{
			bitmap = m_pictureCache.get(signatureUrl);
			if (bitmap == null)
			{
				bitmap = Application.getLoadedPicture(m_context, signatureUrl);
				if (bitmap != null)
					m_pictureCache.put(signatureUrl, bitmap);
			}
		}

		signature.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
		if (bitmap != null)
		{
			signature.setImageBitmap(bitmap);
		}
	}

	/**
	 * The value is non-null here, since only values that pass IsHtmlFieldValue get this row.
	 */
	private void buildHtmlView(View view, DetailEventRow row)
	{
		TextView field = (TextView) view.findViewById(R.id.tv_field);
		WebView html = (WebView) view.findViewById(R.id.wv_html);

		LinearLayout media = (LinearLayout) view.findViewById(R.id.ll_media);
		ImageView picture = (ImageView) view.findViewById(R.id.iv_picture);
		ImageView aws_video = (ImageView) view.findViewById(R.id.iv_video);

		field.setText(row.Field.Name);

		String value = row.FieldValue.Value;
		// Relative links and image sources in the markup resolve against the stored "ServerHost"
		// preference.
		String base_url = PreferenceManager.getStringPreference(m_context, "ServerHost");
		// The value goes in unchanged as markup, inside a body with a fixed background, text
		// colour, size and right alignment.
		String data = String.format("<html><body style=\"background-color:#F4F4F9; color:#000000; font-size:12pt; text-align:right;\">%1$s</body></html>", value);

		html.getSettings().setBuiltInZoomControls(true);
		// The last argument is the history URL, left null.
		html.loadDataWithBaseURL(base_url, data, "text/html", "UTF-8", null);

		// media //

		String pictureUrl = row.FieldValue.PictureUrl;
		// The media handling below follows buildFieldValueView step for step, so a change to one
		// usually belongs in both.
		String awsVideo = row.FieldValue.AwsVideo;

		Bitmap bitmap = null;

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

		picture.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
		if (bitmap != null)
		{
			picture.setImageBitmap(bitmap);
			picture.setClickable(true);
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

		boolean hasVideo = !MViewTools.Strings.isEmpty(awsVideo);
		aws_video.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
		if (hasVideo)
		{
			aws_video.setClickable(true);
			aws_video.setTag(awsVideo);
			aws_video.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Object tag = view.getTag();
					if (tag instanceof String)
						displayAwsVideo((String) tag);
				}
			});
		}

		media.setVisibility((hasVideo || bitmap != null) ? View.VISIBLE : View.GONE);
	}

}
