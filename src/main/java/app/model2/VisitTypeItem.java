/*
 * Wraps one VisitSubForm and lazily loads its VisitCustomField rows, ordered by Rank, into a
 * cached list of VisitContext wrappers.
 */
package app.model2;

import app.db.DatabaseManager;
import app.model4.VisitCustomField;
import app.model4.VisitSubForm;
import app.sync.AppBootstrap;

import java.util.ArrayList;
import java.util.List;

public final class VisitTypeItem {
    public VisitSubForm visitType;
    public ArrayList subForms;

    public final List<VisitContext> getSubForms() {
        List list = this.subForms;
        if (list == null) {
            list = new ArrayList();
            // The list is stored before the query, so later calls reuse it and never query again.
            this.subForms = (ArrayList)list;
            // visitType must be set first, because its id selects the fields.
            List<VisitCustomField> visits = (ArrayList<VisitCustomField>) DatabaseManager.queryAll(AppBootstrap.appContext, VisitCustomField.class, "FK_VisitSubForm=?", this.visitType.id, "Rank ASC");
            for (VisitCustomField field : visits) {
                // A null row becomes an empty VisitCustomField, so each context holds a non-null
                // visit.
                if (field == null) {
                    field = new VisitCustomField();
                }
                VisitContext context = new VisitContext();
                context.visit = field;
                this.subForms.add(context);
            }
        }
        return this.subForms;
    }


}
