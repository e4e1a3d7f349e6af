/*
 * Shows one visit's details as a list whose row layout depends on each row's kind. The constructor
 * turns the visit into an ordered list of rows: a time row, optional guardroom texts, and titled
 * groups for the visitors and the employee. getView inflates a layout for each kind, or reuses a
 * recycled view, and then fills it from the row. Visitor pictures go through a small cache, and
 * tapping one opens a full-screen picture fragment.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.Application;
import com.nortedor.mview.business.TranslationManager;
import com.nortedor.mview.business.objectmodel.VisitBSE;
import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;
import com.nortedor.mview.ui.fragment.fgm_picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row is fixed when the adapter is built, so later changes to the visit are not shown unless
 * a new adapter is made.
 */
public class DetailVisitListAdapter extends DetailListAdapter {

    /**
     * Holds up to 10 decoded pictures keyed by URL, so scrolling a visitor row back into view
     * reuses the bitmap instead of loading it again.
     */
    private final LruCache<String, Bitmap> m_pictureCache = new LruCache<String, Bitmap>(10);

    private Context m_context;
    private VisitBSE m_visit;
    /**
     * Filled once by buildDetailVisitRows; getCount, getItem and getItemViewType all read this
     * list by position.
     */
    private List<DetailVisitRow> m_rows = new ArrayList<DetailVisitRow>();

    public DetailVisitListAdapter(Context context, VisitBSE visit) {
        m_context = context;
        m_visit = visit;

        buildDetailVisitRows();
    }

    // Build rows

    private class DetailVisitRow {
        /**
         * Row kinds; each one maps to the VIEW_ constant of the same value in getViewType.
         */
        public static final int TYPE_TIME = 0;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_TITLE = 2;
        public static final int TYPE_VISITOR = 3;

        public static final int VIEW_TIME = 0;
        public static final int VIEW_TEXT = 1;
        public static final int VIEW_TITLE = 2;
        public static final int VIEW_VISITOR = 3;

        /**
         * Which fields are set depends on Type: TEXT uses Title and Text, TITLE uses Title,
         * VISITOR uses Visitor, and TIME uses none because it reads its dates from the visit.
         */
        public int Type;
        public String Title;
        public String Text;
        public VisitorInfoRSE Visitor;

        public DetailVisitRow(int type) {
            this.Type = type;
        }
        public DetailVisitRow(int type, VisitorInfoRSE visitor) {
            this.Type = type;
            this.Visitor = visitor;
        }
        public DetailVisitRow(int type, String title) {
            this.Type = type;
            this.Title = title;
        }
        public DetailVisitRow(int type, String title, String text) {
            this.Type = type;
            this.Title = title;
            this.Text = text;
        }

        /**
         * Any unknown Type falls through the default label to VIEW_TIME, so every row gets a
         * layout.
         */
        public int getViewType() {
            switch (Type) {
                default:
                case TYPE_TIME: return VIEW_TIME;
                case TYPE_TEXT: return VIEW_TEXT;
                case TYPE_TITLE: return VIEW_TITLE;
                case TYPE_VISITOR: return VIEW_VISITOR;
            }
        }
    }

    /**
     * For a visit with a start guardroom, two visitors and an employee, the rows are: time,
     * start-guardroom text, visitors title, visitor, visitor, employee title, employee. That is
     * seven rows.
     */
    private void buildDetailVisitRows() {
        m_rows.clear();
        // With no visit the list stays empty and getCount returns 0.
        if (m_visit == null) {
            return;
        }

        m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_TIME));

        // Guardroom rows are added only when the string is non-empty, so a missing end guardroom
        // simply leaves out that row.
        if (!MViewTools.Strings.isEmpty(m_visit.StartGuardroom))
            m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_TEXT, TranslationManager.getString(m_context, R.string.mview_detail_visit_guardroom_start), m_visit.StartGuardroom));
        if (!MViewTools.Strings.isEmpty(m_visit.EndGuardroom))
            m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_TEXT, TranslationManager.getString(m_context, R.string.mview_detail_visit_guardroom_end), m_visit.EndGuardroom));

        // Visitors must not be null here, because size() is called on it. An empty list adds
        // neither the title nor any visitor row.
        if (m_visit.Visitors.size() > 0)
        {
            m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_TITLE, TranslationManager.getString(m_context, R.string.mview_detail_visit_visitors)));
            for (VisitorInfoRSE visitor: m_visit.Visitors)
                m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_VISITOR, visitor));
        }

        // The employee reuses the visitor row layout, under its own title.
        if (m_visit.Employee != null)
        {
            m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_TITLE, TranslationManager.getString(m_context, R.string.mview_detail_visit_employee)));
            m_rows.add(new DetailVisitRow(DetailVisitRow.TYPE_VISITOR, m_visit.Employee));
        }
    }

    // Construction de chaque vue

    @Override
    public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
        // Stays null when a recycled view is passed in; that view is filled instead.
        View view = null;
        DetailVisitRow row = (DetailVisitRow) getItem(p_position);

        // Building the view if it doesn't exist

        if (p_convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(p_parent.getContext());

            // A recycled view is only handed back for the same type that getItemViewType reports,
            // so inflating by view type here keeps the layout and the binding below in agreement.
            switch (row.getViewType()) {
                case DetailVisitRow.VIEW_TIME:
                    view = inflater.inflate(R.layout.fgm_detail_time, p_parent, false);
                    break;
                case DetailVisitRow.VIEW_TEXT:
                    view = inflater.inflate(R.layout.fgm_detail_visit_text, p_parent, false);
                    break;
                case DetailVisitRow.VIEW_TITLE:
                    view = inflater.inflate(R.layout.fgm_detail_visit_title, p_parent, false);
                    break;
                case DetailVisitRow.VIEW_VISITOR:
                    view = inflater.inflate(R.layout.fgm_detail_visit_visitor, p_parent, false);
                    break;
            }
        }

        // Init the view if it exists

        switch (row.getViewType()) {
            case DetailVisitRow.VIEW_TIME:
                // Time rows take their start and end dates from the visit itself, not from the
                // row.
                buildTimeView(p_convertView != null ? p_convertView : view, m_visit.StartDate, m_visit.EndDate);
                break;
            case DetailVisitRow.VIEW_TEXT:
                buildTextView(p_convertView != null ? p_convertView : view, row);
                break;
            case DetailVisitRow.VIEW_TITLE:
                buildTitleView(p_convertView != null ? p_convertView : view, row);
                break;
            case DetailVisitRow.VIEW_VISITOR:
                buildVisitorView(p_convertView != null ? p_convertView : view, row);
                break;
        }

        return (p_convertView != null ? p_convertView : view);
    }

    /**
     * Expects a layout with tv_title and tv_text, as inflated for VIEW_TEXT.
     */
    private void buildTextView(View p_view, DetailVisitRow p_row) {
        TextView titleView = (TextView) p_view.findViewById(R.id.tv_title);
        TextView textView = (TextView) p_view.findViewById(R.id.tv_text);

        titleView.setText(p_row.Title);
        textView.setText(p_row.Text);
    }

    private void buildTitleView(View p_view, DetailVisitRow p_row) {
        TextView titleView = (TextView) p_view.findViewById(R.id.tv_title);

        titleView.setText(p_row.Title);
    }

    /**
     * Fills in the name and company, then looks the picture up in the cache first and loads it
     * only on a miss.
     */
    private void buildVisitorView(View p_view, DetailVisitRow p_row) {
        ImageView pictureView = (ImageView) p_view.findViewById(R.id.iv_picture);
        TextView nameView = (TextView) p_view.findViewById(R.id.tv_name);
        TextView companyView = (TextView) p_view.findViewById(R.id.tv_company);

        nameView.setText(p_row.Visitor.Name);
        companyView.setText(p_row.Visitor.Company);

        // Chargement de l'image, via le cache si possible
        String pictureUrl = p_row.Visitor.PictureUrl;
        Bitmap picture = null;
        // An empty or missing URL means no picture, and the image view is hidden below.
        if (!MViewTools.Strings.isEmpty(pictureUrl)) {
            picture = m_pictureCache.get(pictureUrl);
            if (picture == null) {
                // A null result is not cached, so the load is tried again the next time this row
                // is bound.
                picture = Application.getLoadedPicture(m_context, pictureUrl);
                if (picture != null)
                    m_pictureCache.put(pictureUrl, picture);
            }
        }

        // Setting visibility on every bind matters because a recycled view may still show an
        // earlier visitor's picture.
        pictureView.setVisibility(picture != null ? View.VISIBLE : View.GONE);
        if (picture != null) {
            pictureView.setImageBitmap(picture);
            pictureView.setClickable(true);
            // The URL is kept in the tag so the click handler opens the picture of whichever
            // visitor the view currently shows.
            pictureView.setTag(pictureUrl);
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof String)
                        displayPicture((String)tag);
                }
            });
        }
    }

    /**
     * m_context must be a FragmentActivity, or the cast throws. The picture fragment replaces the
     * content of l_activity and goes on the back stack, so Back returns to this list.
     */
    private void displayPicture(String p_pictureUrl) {
        Fragment newFragment = new fgm_picture();
        Bundle args = new Bundle();
        // Argument key under which the picture URL is passed to the fragment.
        args.putString("fgm_picture.pictureUrl", p_pictureUrl);
        newFragment.setArguments(args);

        FragmentManager fragmentManager = ((FragmentActivity)m_context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.replace(R.id.l_activity, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    // Classe Adapter de base

    @Override
    public int getCount() {
        return m_rows.size();
    }

    @Override
    public Object getItem(int p_position) {
        return m_rows.get(p_position);
    }

    @Override
    public long getItemId(int p_position) {
        // Rows have no identity of their own, so the position serves as the id.
        return p_position;
    }

    @Override
    public int getItemViewType(int p_position) {
        return ((DetailVisitRow)getItem(p_position)).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Returns 6, which is more than the four view types 0 to 3 that getItemViewType can
        // return.
        return 6;
    }
}
