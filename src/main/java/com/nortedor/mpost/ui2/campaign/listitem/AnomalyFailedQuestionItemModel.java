/*
 * Carries the text of one failed inspection question for a list row; the constructor sets it and
 * only the getter reads it.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class AnomalyFailedQuestionItemModel extends ListItemModel {
    private String questionText;

    public AnomalyFailedQuestionItemModel(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionText() {
        return questionText;
    }
}
