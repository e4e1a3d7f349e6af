/*
 * Shows one round incident as a detail list: a date row always, then comment, video and picture
 * rows only for non-empty strings, in that order. Each row type has its own view type and layout,
 * so getView inflates only when no recycled view is given, then binds by view type. Dates go
 * through the inherited buildDateTimeView and titles come from TranslationManager. The picture is
 * loaded through Application.getLoadedPicture and kept in a small cache keyed by URL. Tapping the
 * video image starts frm_play_video with the video name.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.Application;
import com.nortedor.mview.business.TranslationManager;
import com.nortedor.mview.business.objectmodel.RoundIncidentBSE;

import java.util.ArrayList;
import java.util.List;

public class DetailRoundIncidentListAdapter
extends DetailListAdapter
{
    // Variables
    private Context m_context;
	private RoundIncidentBSE m_incident;

    /**
     * Holds at most two bitmaps, since LruCache counts each entry as 1 unless sizeOf is
     * overridden; it lives as long as the adapter, so rebinding the picture row while scrolling
     * reuses the loaded bitmap.
     */
    private final LruCache<String, Bitmap> m_pictureCache = new LruCache<>(2);

    /**
     * Row order here is the on-screen order, built once by the constructor.
     */
    private List<DetailIncidentRow> m_rows = new ArrayList<>();

	// Initialization
	public DetailRoundIncidentListAdapter(Context context, RoundIncidentBSE incident)
	{
		// Variables
        m_context = context;
		m_incident = incident;

        // Initialization
        buildDetailRoundIncidentRows();
	}

	
	// OVERRIDEN ////////////////////////////////////////////////////////////////////////////////////

	// BaseAdapter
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
	public int getViewTypeCount()
	{
		// Four view types, 0 to 3; every VIEW_ value that getViewType returns must stay below this
		// count.
		return DetailIncidentRow.VIEW_VIDEO + 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return ((DetailIncidentRow)getItem(position)).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		DetailIncidentRow row = (DetailIncidentRow)getItem(position);
		// A recycled convertView comes from a row of the same view type, so its layout matches the
		// one this row would inflate.
		View view = convertView;

        // Instantiation
        if(view == null)
        {
            LayoutInflater li = LayoutInflater.from(parent.getContext());

            switch(row.getViewType())
            {
                case DetailIncidentRow.VIEW_DATETIME:
                    view = li.inflate(R.layout.fgm_detail_datetime, parent, false);
                    break;
                case DetailIncidentRow.VIEW_COMMENT:
                    view = li.inflate(R.layout.fgm_detail_incident_text, parent, false);
                    break;
                case DetailIncidentRow.VIEW_PICTURE:
                    view = li.inflate(R.layout.fgm_detail_incident_picture, parent, false);
                    break;
                case DetailIncidentRow.VIEW_VIDEO:
                    view = li.inflate(R.layout.fgm_detail_incident_video, parent, false);
                    break;
            }
        }

        // Binding
        switch(row.getViewType())
        {
            case DetailIncidentRow.VIEW_DATETIME:
                buildDateTimeView(view, m_incident.DateLocale);
                break;
            case DetailIncidentRow.VIEW_COMMENT:
                buildCommentView(view, m_incident.Comment);
                break;
            case DetailIncidentRow.VIEW_PICTURE:
                buildPictureView(view, m_incident.PictureUrl);
                break;
            case DetailIncidentRow.VIEW_VIDEO:
                buildVideoView(view, m_incident.AwsVideo);
                break;
        }

        return view;
	}


    // PRIVATE //////////////////////////////////////////////////////////////////////////////////////

    private void buildDetailRoundIncidentRows()
    {
        m_rows.clear();

        if(m_incident == null)
            return;

        // The date row is always added, even when DateLocale is null; buildDateTimeView then hides
        // its icon and blanks its texts.
        m_rows.add(new DetailIncidentRow(DetailIncidentRow.TYPE_DATETIME));

        if(!MViewTools.Strings.isEmpty(m_incident.Comment))
            m_rows.add(new DetailIncidentRow(DetailIncidentRow.TYPE_COMMENT));

        // Video is added before picture: an incident with a comment, a video and a picture gets
        // positions 0 date, 1 comment, 2 video and 3 picture.
        if(!MViewTools.Strings.isEmpty(m_incident.AwsVideo))
            m_rows.add(new DetailIncidentRow(DetailIncidentRow.TYPE_VIDEO));

        if(!MViewTools.Strings.isEmpty(m_incident.PictureUrl))
            m_rows.add(new DetailIncidentRow(DetailIncidentRow.TYPE_PICTURE));
    }

    private void buildCommentView(View view, String comment)
    {
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_text = view.findViewById(R.id.tv_text);

        tv_title.setText(TranslationManager.getString(view.getContext(),
                R.string.mview_detail_incident_comment));
        tv_text.setText(comment);
    }

    private void buildPictureView(View view, String url)
    {
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_picture = view.findViewById(R.id.iv_picture);
        Bitmap bmp = null;

        tv_title.setText(TranslationManager.getString(view.getContext(),
                R.string.mview_detail_incident_picture));

        // An empty URL skips loading and leaves bmp null, which hides the picture.
        if(!MViewTools.Strings.isEmpty(url))
        {
            bmp = m_pictureCache.get(url);
            // On a cache miss the picture is loaded; a null result is not cached, so a failed load
            // is tried again on the next bind.
            if(bmp == null)
            {
                bmp = Application.getLoadedPicture(m_context, url);
                if(bmp != null)
                    m_pictureCache.put(url, bmp);
            }
        }

        // Hiding the view when there is no bitmap keeps a recycled row from showing its earlier
        // picture.
        iv_picture.setVisibility(bmp != null ? View.VISIBLE : View.GONE);
        if(bmp != null)
            iv_picture.setImageBitmap(bmp);
    }

    private void buildVideoView(View view, String name)
    {
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_video = view.findViewById(R.id.iv_video);

        tv_title.setText(TranslationManager.getString(view.getContext(),
                R.string.mview_detail_incident_video));
        iv_video.setClickable(true);
        // The name travels in the tag and the listener reads it back, so each bind replaces it; a
        // null name leaves a null tag, which fails the instanceof check and makes the click do
        // nothing.
        iv_video.setTag(name);
        iv_video.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();

                if(tag instanceof String)
                    displayAwsVideo((String)tag);
            }
        });
    }

    private void displayAwsVideo(String name)
    {
        // Starts the playback screen from the context given to the constructor, with the video
        // name as a string extra.
        Intent intent = new Intent(m_context, frm_play_video.class);
        intent.putExtra("frm_play_video.awsVideo", name);
        m_context.startActivity(intent);
    }


    // NESTED CLASSES ///////////////////////////////////////////////////////////////////////////////

    private class DetailIncidentRow
    {
        // Constants
        public static final int TYPE_DATETIME = 0;
        public static final int TYPE_COMMENT = 1;
        public static final int TYPE_PICTURE = 2;
        public static final int TYPE_VIDEO = 3;

        public static final int VIEW_DATETIME = 0;
        public static final int VIEW_COMMENT = 1;
        public static final int VIEW_PICTURE = 2;
        public static final int VIEW_VIDEO = 3;

        // Variables
        public int Type;

        // Initialization
        public DetailIncidentRow(int type)
        {
            Type = type;
        }


        // PUBLIC ///////////////////////////////////////////////////////////////////////////////////

        public int getViewType()
        {
            // Unlisted types, TYPE_DATETIME included, fall through to VIEW_DATETIME; each TYPE_
            // value currently equals its VIEW_ value.
            switch(Type)
            {
                case TYPE_COMMENT:
                    return VIEW_COMMENT;
                case TYPE_PICTURE:
                    return VIEW_PICTURE;
                case TYPE_VIDEO:
                    return VIEW_VIDEO;
            }

            return VIEW_DATETIME;
        }
    }
}
