/*
 * List adapter for select-dialog rows that draws an icon at the start of each row's text, with
 * 12dp of spacing.
 */
package app.listeners;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class IconArrayAdapter extends ArrayAdapter<String> {
    public final List<Integer> iconIds;

    public IconArrayAdapter(Context context, String[] items, Integer[] integerIconIds) {
        super(context, android.R.layout.select_dialog_item, items);
        // Icons are matched to items by position, so integerIconIds must be at least as long as
        // items.
        iconIds = Arrays.asList(integerIconIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        int drawableId = iconIds.get(position);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
        // 12dp is converted to pixels for the current screen density each time a row is built, for
        // example 36px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        textView.setCompoundDrawablePadding(padding);
        return view;
    }
}
