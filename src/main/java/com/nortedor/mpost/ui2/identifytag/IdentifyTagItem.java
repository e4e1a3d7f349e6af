/*
 * Holds up to six text lines for one identified tag and binds them to a list row. The view holder
 * looks up six text views and six row containers once. bind then handles each line on its own: it
 * shows the row and text when the string is not empty and collapses both with GONE otherwise, so a
 * row fits however many lines a tag has.
 */
package com.nortedor.mpost.ui2.identifytag;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

import app.util.StringUtils;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

public final class IdentifyTagItem implements ListItem {
    /**
     * Fixed at construction; any of the six may be empty, and bind hides every empty line.
     */
    public final String line1, line2, line3, line4, line5, line6;

    public IdentifyTagItem(String line1, String line2, String line3, String line4, String line5, String line6) {
        this.line1 = line1;
        this.line2 = line3;
        this.line3 = line2;
        this.line4 = line4;
        this.line5 = line5;
        this.line6 = line6;
    }

    public static final class IdentifyTagViewHolder extends ItemAdapter.BaseViewHolder {
        /**
         * bind always toggles lineNText together with the lineNRow of the same number.
         */
        public final TextView line1Text, line2Text, line3Text, line4Text, line5Text, line6Text;
        public final View line1Row, line2Row, line3Row, line4Row, line5Row, line6Row;

        public IdentifyTagViewHolder(View view) {
            super(view);

            // Views are found once per holder, so bind does no lookups when rows are recycled.
            line1Text = view.findViewById(R.id.text_option_title_1);
            line2Text = view.findViewById(R.id.text_option_desc_1);
            line3Text = view.findViewById(R.id.text_option_title_2);
            line4Text = view.findViewById(R.id.text_option_desc_2);
            line5Text = view.findViewById(R.id.text_option_title_3);
            line6Text = view.findViewById(R.id.text_option_desc_3);
            line1Row = view.findViewById(R.id.row_option_1);
            line2Row = view.findViewById(R.id.row_option_2);
            line3Row = view.findViewById(R.id.row_option_3);
            line4Row = view.findViewById(R.id.row_option_4);
            line5Row = view.findViewById(R.id.row_option_5);
            line6Row = view.findViewById(R.id.row_option_6);
        }

        @Override
        public final void bind(Object item) {
            String value;
            IdentifyTagItem self = (IdentifyTagItem) item;

            // Only non-empty lines get setText; a hidden line keeps whatever text a recycled
            // holder last had, which stays invisible until a later non-empty value replaces it.
            if( !StringUtils.isEmpty((value = self.line1)) ){
                line1Row.setVisibility(View.VISIBLE);
                line1Text.setText(value);
                line1Text.setVisibility(View.VISIBLE);
            }else{
                line1Row.setVisibility(View.GONE);
                line1Text.setVisibility(View.GONE);
            }

            if( !StringUtils.isEmpty((value = self.line2)) ){
                line2Row.setVisibility(View.VISIBLE);
                line2Text.setText(value);
                line2Text.setVisibility(View.VISIBLE);
            }else{
                line2Row.setVisibility(View.GONE);
                line2Text.setVisibility(View.GONE);
            }

            if( !StringUtils.isEmpty((value = self.line3)) ){
                line3Row.setVisibility(View.VISIBLE);
                line3Text.setText(value);
                line3Text.setVisibility(View.VISIBLE);
            }else{
                line3Row.setVisibility(View.GONE);
                line3Text.setVisibility(View.GONE);
            }

            // Lines four to six set text before visibility, the reverse order of the first three;
            // the visible result is the same.
            if( !StringUtils.isEmpty((value = self.line4)) ){
                line4Text.setText(value);
                line4Text.setVisibility(View.VISIBLE);
                line4Row.setVisibility(View.VISIBLE);
            }else{
                line4Text.setVisibility(View.GONE);
                line4Row.setVisibility(View.GONE);
            }

            if( !StringUtils.isEmpty((value = self.line5)) ){
                line5Text.setText(value);
                line5Text.setVisibility(View.VISIBLE);
                line5Row.setVisibility(View.VISIBLE);
            }else{
                line5Text.setVisibility(View.GONE);
                line5Row.setVisibility(View.GONE);
            }

            if( !StringUtils.isEmpty((value = self.line6)) ){
                line6Text.setText(value);
                line6Text.setVisibility(View.VISIBLE);
                line6Row.setVisibility(View.VISIBLE);
            }else{
                line6Text.setVisibility(View.GONE);
                line6Row.setVisibility(View.GONE);
            }
        }
    }
}
