/*
 * Click handler that toggles an ExpandableText. When it is collapsed, the handler raises the
 * summary and body line limits to 100 and 1000, clears collapsed and sets the button text to the
 * translation of StringIds.mpost_dorlatec_show_less. Otherwise it calls collapse.
 */
package ui.expandable;

import app.ids.StringIds;
import app.sync.TranslationManager;

import android.view.View;

public final class ExpandToggleListener implements View.OnClickListener {
    public final ExpandableText expandable;

    public ExpandToggleListener(ExpandableText expandable) {
        this.expandable = expandable;
    }

    @Override
    public final void onClick(View view) {
        ExpandableText target = expandable;
        if (target.collapsed) {
            target.summaryLine.setMaxLines(100);
            target.bodyText.setMaxLines(1000);
            target.collapsed = false;

            String labelMore = TranslationManager.getTranslation(StringIds.mpost_dorlatec_show_less);
            target.toggleButton.setText(labelMore);

            return;
        }

        target.collapse();
    }
}
