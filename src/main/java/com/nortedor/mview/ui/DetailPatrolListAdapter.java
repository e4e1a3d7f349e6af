/*
 * Shows a single patrol as a detail list of at most one row, holding its start and end times. The
 * constructor keeps the patrol and builds the row list once, and a null patrol gives an empty
 * list. getView reuses a recycled view or inflates fgm_detail_time, then passes the view with the
 * patrol's StartDate and EndDate to the inherited buildTimeView.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mview.R;
import com.nortedor.mview.business.objectmodel.PatrolBSE;

import java.util.ArrayList;
import java.util.List;

public class DetailPatrolListAdapter
        extends DetailListAdapter
{
    // Variables
    private Context m_context;
    private PatrolBSE m_patrol;

    /**
     * Rebuilt only by the constructor, so getCount, getItem and getView all read the list built
     * there.
     */
    private List<DetailPatrolRow> m_rows = new ArrayList<>();

    // Initialization
    public DetailPatrolListAdapter(Context context, PatrolBSE patrol)
    {
        // Variables
        m_context = context;
        m_patrol = patrol;

        // Initialization
        buildDetailPatrolRows();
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
        return ((DetailPatrolRow)getItem(position)).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DetailPatrolRow row = (DetailPatrolRow)getItem(position);
        // With a single view type, any recycled view already has the fgm_detail_time layout and is
        // rebound below rather than inflated again.
        View view = convertView;

        // Instantiation
        if(view == null)
        {
            LayoutInflater li = LayoutInflater.from(parent.getContext());

            switch(row.getViewType())
            {
                case DetailPatrolRow.VIEW_TIME:
                    view = li.inflate(R.layout.fgm_detail_time, parent, false);
                    break;
            }
        }

        // Binding
        switch(row.getViewType())
        {
            case DetailPatrolRow.VIEW_TIME:
                // m_patrol is non-null here, because a row is only added when it was non-null at
                // construction.
                buildTimeView(view, m_patrol.StartDate, m_patrol.EndDate);
                break;
        }

        return view;
    }


    // PRIVATE //////////////////////////////////////////////////////////////////////////////////////

    private void buildDetailPatrolRows()
    {
        m_rows.clear();

        // No patrol means no rows, so getCount returns 0 and the list shows nothing.
        if(m_patrol == null)
            return;

        m_rows.add(new DetailPatrolRow(DetailPatrolRow.TYPE_TIME));
    }


    // NESTED CLASSES ///////////////////////////////////////////////////////////////////////////////

    private class DetailPatrolRow
    {
        // Constants
        public static final int VIEW_TIME = 0;

        public static final int TYPE_TIME = 0;

        // Variables
        public int Type;

        // Initialization
        public DetailPatrolRow(int type)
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
