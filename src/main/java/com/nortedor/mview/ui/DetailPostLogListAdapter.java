/*
 * Shows a single post log as a detail list of at most one row, holding its start and end times.
 * The constructor keeps the post log and builds the row list once, and a null post log leaves the
 * list empty. getView reuses a recycled view or inflates fgm_detail_time, then binds it through
 * the inherited buildTimeView with the post log's StartDate and EndDate.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mview.R;
import com.nortedor.mview.business.objectmodel.PostLogBSE;

import java.util.ArrayList;
import java.util.List;

public class DetailPostLogListAdapter
        extends DetailListAdapter
{
    // Variables
    private Context m_context;
    private PostLogBSE m_postLog;

    /**
     * Filled only by the constructor, so getCount, getItem and getView all read the list built
     * there.
     */
    private List<DetailPostLogRow> m_rows = new ArrayList<>();

    // Initialization
    public DetailPostLogListAdapter(Context context, PostLogBSE postLog)
    {
        // Variables
        m_context = context;
        m_postLog = postLog;

        // Initialization
        buildDetailPostLogRows();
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
        // One view type, matching the single value 0 that getItemViewType can return.
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return ((DetailPostLogRow)getItem(position)).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DetailPostLogRow row = (DetailPostLogRow)getItem(position);
        // With a single view type, any recycled view already has the fgm_detail_time layout, so it
        // is only rebound below.
        View view = convertView;

        // Instantiation
        if(view == null)
        {
            LayoutInflater li = LayoutInflater.from(parent.getContext());

            switch(row.getViewType())
            {
                case DetailPostLogRow.VIEW_TIME:
                    view = li.inflate(R.layout.fgm_detail_time, parent, false);
                    break;
            }
        }

        // Binding
        switch(row.getViewType())
        {
            case DetailPostLogRow.VIEW_TIME:
                // m_postLog is non-null here, because the row is only added when it was non-null
                // at construction.
                buildTimeView(view, m_postLog.StartDate, m_postLog.EndDate);
                break;
        }

        return view;
    }


    // PRIVATE //////////////////////////////////////////////////////////////////////////////////////

    private void buildDetailPostLogRows()
    {
        m_rows.clear();

        // No post log means no rows, so getCount returns 0 and the list shows nothing.
        if(m_postLog == null)
            return;

        m_rows.add(new DetailPostLogRow(DetailPostLogRow.TYPE_TIME));
    }


    // NESTED CLASSES ///////////////////////////////////////////////////////////////////////////////

    private class DetailPostLogRow
    {
        // Constants
        public static final int VIEW_TIME = 0;

        public static final int TYPE_TIME = 0;

        // Variables
        public int Type;

        // Initialization
        public DetailPostLogRow(int type)
        {
            Type = type;
        }


        // PUBLIC ///////////////////////////////////////////////////////////////////////////////////

        public int getViewType()
        {
            // Every Type maps to VIEW_TIME, since both the matching case and the fallback return
            // it.
            switch(Type)
            {
                case TYPE_TIME:
                    return VIEW_TIME;
            }

            return VIEW_TIME;
        }
    }
}
