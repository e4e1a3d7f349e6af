/*
 * Shows a failed inspection question in a list row: the constructor finds the question text view
 * once, and each bind copies the model's question text into it, replacing any earlier text.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class AnomalyFailedQuestionViewHolder extends ListItemView2<AnomalyFailedQuestionItemModel>{
    private TextView questionText;

    public AnomalyFailedQuestionViewHolder(final View view) {
        super(view);
        questionText = (TextView)view.findViewById(R.id.failed_inspection_question_text);
    }

    @Override
    public void bind(final AnomalyFailedQuestionItemModel model) {
        questionText.setText(model.getQuestionText());
    }
}
