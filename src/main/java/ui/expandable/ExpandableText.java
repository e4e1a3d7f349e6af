/*
 * Holds the views and state of a collapsible text block; collapse limits the summary to one line
 * and the body to two, sets collapsed, and sets the toggle text to a translated label.
 */
package ui.expandable;

import app.ids.StringIds;
import app.sync.TranslationManager;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public final class ExpandableText {

    public TextView toggleButton;
    public TextView titleView;
    public TextView bodyText;
    public TextView summaryLine;
    public int minSize;
    public int maxSize;
    public int padding;
    public String text;
    /**
     * True while the short line limits apply; ExpandToggleListener reads it to choose which way
     * the next click toggles.
     */
    public boolean collapsed;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public View firstRow;
    public View secondRow;
    public View thirdRow;
    public View fourthRow;
    public View fifthRow;
    public View sixthRow;

    public final void collapse() {
        summaryLine.setMaxLines(1);
        bodyText.setMaxLines(2);
        collapsed = true;

        String labelMore = TranslationManager.getTranslation(StringIds.mpost_dorlatec_show_more);
        toggleButton.setText(labelMore);
    }
}
