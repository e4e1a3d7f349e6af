/*
 * Equipment condition row. The item takes name, reference and state from a MaterialStateInfoRSE.
 * The view holder shows the name and reference and turns the state string into one of three
 * condition icons on a tinted circle. Colours and the circle drawable are resolved once per view
 * holder and reused on every bind.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.remote.rest.objectmodel.MaterialStateInfoRSE;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

public class LogbookMaterialConditionItem implements ListItem {

    private final String name;
    private final String imei;
    private final String state;

    public LogbookMaterialConditionItem(MaterialStateInfoRSE materialStateInfoRSE) {
        name = materialStateInfoRSE.Name;
        imei = materialStateInfoRSE.Reference;
        state = materialStateInfoRSE.State;
    }

    public static class LogbookMaterialConditionViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookMaterialConditionItem> {

        private final TextView nameText;
        private final TextView imeiText;
        private final ImageView conditionIconImage;
        private final int conditionGoodColor;
        private final int conditionMidColor;
        private final int conditionBadColor;
        /**
         * There is one circle drawable per holder, and each matched bind retints it, so its colour
         * follows the last bound state.
         */
        private final Drawable background;

        public LogbookMaterialConditionViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.material_name);
            imeiText = view.findViewById(R.id.material_imei);
            conditionIconImage = view.findViewById(R.id.material_condition_icon);
            conditionGoodColor = ContextCompat.getColor(getContext(), R.color.logbook_priority_low);
            conditionMidColor = ContextCompat.getColor(getContext(), R.color.logbook_priority_medium);
            conditionBadColor = ContextCompat.getColor(getContext(), R.color.logbook_priority_high);
            background = ContextCompat.getDrawable(getContext(), R.drawable.circle);
        }

        @Override
        public void bind(LogbookMaterialConditionItem item) {
            nameText.setText(item.name);
            imeiText.setText(item.imei);
            // Matching is exact and case-sensitive: Good and VeryGood map to the good icon and
            // colour, Average to the middle one, and Bad, OutOfOrder and Absent to the poor one.
            // state must be non-null, since a switch on a null String throws NullPointerException.
            switch (item.state) {
                case "Good":
                case "VeryGood":
                    conditionIconImage.setImageResource(R.drawable.ic_material_condition_good);
                    LogbookUtils.tintIcon(background, conditionGoodColor);
                    break;
                case "Average":
                    conditionIconImage.setImageResource(R.drawable.ic_material_condition_mid);
                    LogbookUtils.tintIcon(background, conditionMidColor);
                    break;
                case "Bad":
                case "OutOfOrder":
                case "Absent":
                    conditionIconImage.setImageResource(R.drawable.ic_material_condition_poor);
                    LogbookUtils.tintIcon(background, conditionBadColor);
                    break;
                // Any other text clears both the icon and the background and returns early, so the
                // circle is not reattached for unknown states.
                default:
                    conditionIconImage.setImageDrawable(null);
                    conditionIconImage.setBackground(null);
                    return;
            }
            // Reached only from a matched case, after the circle has been tinted for that state.
            conditionIconImage.setBackground(background);
        }
    }
}
