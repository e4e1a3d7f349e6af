/*
 * Lists every stored guardroom with a radio button, and checks the one whose id matches the
 * current selection. The list and the starting selection are read once in the constructor, from
 * the data store and the "GuardroomID" preference. setCurrentGuardroomId changes which row is
 * checked on the next bind.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.PreferenceManager;
import com.nortedor.mview.dataaccess.DataContext;
import com.nortedor.mview.dataaccess.objectmodel.GuardroomDAE;

import java.util.List;

public class LogMainGuardroomAdapter extends BaseAdapter {

    /**
     * Loaded once, so guardrooms added later to the store do not appear in this adapter.
     */
    private List<GuardroomDAE> m_guardrooms;
    private String m_currentGuardroomId;

    @Override
    public int getCount() {
        return m_guardrooms.size();
    }

    @Override
    public Object getItem(int p_position) {
        return m_guardrooms.get(p_position);
    }

    @Override
    public long getItemId(int p_position) {
        return p_position;
    }

    @Override
    public View getView(final int p_position, View p_view, ViewGroup p_parent) {
        View view = p_view;
        GuardroomDAE row = (GuardroomDAE)getItem(p_position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(p_parent.getContext());
            view = inflater.inflate(R.layout.fgm_log_guardroom_row, p_parent, false);
        }

        TextView textView = (TextView)view.findViewById(R.id.textview);
        RadioButton radioButton = (RadioButton)view.findViewById(R.id.radiobutton);

        textView.setText(row.getName());
        // The current id is never null because of emptyIfNull, so equals can be called on it. An
        // empty selection checks no row unless a guardroom has an empty id.
        radioButton.setChecked(m_currentGuardroomId.equals(row.getId()));

        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list for the new check to
     * show.
     */
    public void setCurrentGuardroomId(String p_guardroomId) {
        m_currentGuardroomId = MViewTools.Strings.emptyIfNull(p_guardroomId);
    }

    /**
     * The preference read here is the same "GuardroomID" key that the event log loader uses.
     */
    public LogMainGuardroomAdapter(Context p_context) {
        m_guardrooms = DataContext.findAll(p_context, GuardroomDAE.class);
        m_currentGuardroomId = MViewTools.Strings.emptyIfNull(PreferenceManager.getStringPreference(p_context, "GuardroomID"));
    }
}
