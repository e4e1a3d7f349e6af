/*
 * Represents one visit type by its tag. It lazily loads that type's sub-forms, ordered by Rank,
 * into cached VisitTypeItem wrappers, and derives two flags from the first non-checkout sub-form
 * of type Visitor. hasVisitType and refreshFlags both go through getVisitTypes, so whichever runs
 * first triggers the database query.
 */
package app.model2;

import app.db.DatabaseManager;
import app.model4.VisitSubForm;
import app.model4.VisitType;
import app.sync.AppBootstrap;

import java.util.ArrayList;
import java.util.List;

public final class VisitSession {
    public String tag;
    public boolean requiresCheck;
    public boolean flagged;
    public boolean initialized;
    public VisitType visitTypes;
    public ArrayList visitTypeCache;

    public final boolean hasVisitType(String typeName) {
        for (VisitTypeItem visitTypeItem : getVisitTypes()) {
            String type = visitTypeItem.visitType.type;
            // A null type is compared as an empty string.
            if (type == null) {
                type = "";
            }
            if (type.equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    public final List<VisitTypeItem> getVisitTypes() {
        // The cache is filled once and never refreshed, so rows added later are not seen.
        if (this.visitTypeCache == null) {
            this.visitTypeCache = new ArrayList();
            List<VisitSubForm> visitSubForms = (ArrayList<VisitSubForm>) DatabaseManager.queryAll(AppBootstrap.appContext, VisitSubForm.class, "FK_VisitType=?", this.tag, "Rank ASC");
            for (VisitSubForm visitSubForm : visitSubForms) {
                // A null row becomes an empty VisitSubForm, so every item has a non-null
                // visitType.
                if (visitSubForm == null) {
                    visitSubForm = new VisitSubForm();
                }
                VisitTypeItem visitTypeItem = new VisitTypeItem();
                visitTypeItem.visitType = visitSubForm;
                this.visitTypeCache.add(visitTypeItem);
            }
        }
        return this.visitTypeCache;
    }

    public final void refreshFlags() {
        VisitTypeItem visitorItem = null;
        for (VisitTypeItem item : getVisitTypes()) {
            // Checkout sub-forms are ignored, and the first remaining Visitor wins.
            if (item.visitType.forCheckout) {
                continue;
            }
            String type = item.visitType.type;
            if (type == null) {
                type = "";
            }
            if (type.equals("Visitor")) {
                visitorItem = item;
                break;
            }
        }
        if (visitorItem != null) {
            // Example: isVisitorName false and isVisitorCompany true give requiresCheck false and
            // flagged true. With no Visitor sub-form, requiresCheck is true and flagged is false.
            this.requiresCheck = visitorItem.visitType.isVisitorName || !visitorItem.visitType.isVisitorCompany;
            this.flagged = visitorItem.visitType.isVisitorCompany;
        } else {
            this.requiresCheck = true;
            this.flagged = false;
        }
        // Marks that the flags have been computed at least once.
        this.initialized = true;
    }
}
