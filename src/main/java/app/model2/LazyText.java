/*
 * Looks up the company name of a person only when the text is first asked for, then keeps it.
 */
package app.model2;

import android.content.Context;

import app.model4.Person;
import app.model4.PersonCompany;
import app.sync.AppBootstrap;

public final class LazyText {
    public Object source;
    public boolean loaded;
    public Object value;

    public LazyText(Person source) {
        this.source = source;
    }

    /**
     * loaded is set even when the person has no company id or the row does not load, so the lookup
     * never repeats and getText keeps returning null in those cases.
     */
    public String getText() {
        if (!loaded) {
            final Long elementId = ((Person) source).personCompanyId;
            if (elementId != null) {
                final PersonCompany business = new PersonCompany();
                final Context db = AppBootstrap.appContext;
                if (business.loadById(db, elementId))
                value = business.name;
            }

            loaded = true;
        }

        return (String) value;
    }

    public LazyText() {
    }
}
