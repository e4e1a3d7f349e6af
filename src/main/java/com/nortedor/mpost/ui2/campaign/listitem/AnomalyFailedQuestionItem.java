/*
 * A list row that shows the text of a single failed question. The holder looks up its one TextView
 * in its constructor, and bind copies the item's question text into it.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

/**
 * Anomalies item used for question and element anomalies
 * in the campaign details activity
 */
public class AnomalyFailedQuestionItem extends ListItem {

    private final String questionText;

    public AnomalyFailedQuestionItem(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionText() {
        return questionText;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_anomaly_failed_question;
    }

    @Override
    public AnomalyFailedQuestionViewHolder getViewHolder(View view) {
        return new AnomalyFailedQuestionViewHolder(view);
    }


    public static class AnomalyFailedQuestionViewHolder extends ListItemAdapter3.ViewHolder<AnomalyFailedQuestionItem> {

        private final TextView questionText;

        public AnomalyFailedQuestionViewHolder(View v) {
            super(v);

            // The view is looked up once here so that each bind is a single setText call.
            this.questionText = v.findViewById(R.id.failed_inspection_question_text);
        }

        @Override
        public void bind(AnomalyFailedQuestionItem item) {
            // The text is copied as given, with no translation and no fallback for null or empty
            // input.
            questionText.setText(item.getQuestionText());
        }
    }
}
