/*
 * Static helpers for campaign screens: building a column of tappable link labels, joining strings
 * with line breaks, looking up status colours and showing or hiding the soft keyboard. No state is
 * kept; each call works only on the context and views it is given.
 */
package com.nortedor.mpost.ui2.campaign.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.nortedor.mpost.R;
import com.nortedor.shared.Tools;

import java.util.List;

public class UIUtils {

    /**
     * Clears the container first, so each call replaces the links rather than adding to them; one
     * TextView is added per pair, in list order.
     */
    public static void addLinkTextToLayout(final Context context, LinearLayout container, List<Pair<String, Runnable>> campaignLinks) {
        container.removeAllViews();

        for ( final Pair<String, Runnable> campaignLink : campaignLinks ) {
            TextView    linkTextView    =   new TextView(context, null, 0, R.style.ui2_text_small);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linkTextView.setTextColor(ContextCompat.getColor(context, R.color.text_link_blue));
            // A 12 dp bottom margin, converted to pixels for the screen density, spaces the links
            // apart.
            layoutParams.setMargins(0, 0, 0, (int) Tools.Android.pxFromDp(12, context));
            linkTextView.setLayoutParams(layoutParams);
            linkTextView.setText(campaignLink.first);
            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pair with a null Runnable still shows its label, but tapping it does
                    // nothing.
                    if(campaignLink.second != null)
                        campaignLink.second.run();
                }
            });

            container.addView(linkTextView);
        }
    }

    /**
     * Each value is followed by a newline and trim drops the last one: ["a", "b"] gives "a\nb" and
     * an empty list gives "". Trim also strips leading and trailing whitespace from the first and
     * last values.
     */
    public static String    getNewLineSeparatedString(List<String> values) {
        StringBuilder   sb      =   new StringBuilder();

        for(String value : values) {
            sb.append(value);
            sb.append("\n");
        }

        return sb.toString().trim();
    }


    /**
     * Green is the same colour resource the map marker uses for INSPECTED, and yellow below is the
     * one for UNINSPECTED.
     */
    public static int   getStatusGreenColor(Context context) {
        return ContextCompat.getColor(context, R.color.campaign_status_ready);
    }

    public static int   getStatusYellowColor(Context context) {
        return ContextCompat.getColor(context, R.color.campaign_status_in_progress);
    }

    public static int   getStatusGreyColor(Context context) {
        return ContextCompat.getColor(context, R.color.campaign_status_closed);
    }

    public static int   getStatusAnomalyColor(Context context) {
        return ContextCompat.getColor(context, R.color.campaign_anomalies);
    }

    public static void hideKeyboard(Context context, View view) {
        // If the input method service is unavailable, the call does nothing.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText view) {
        // Focus is requested first so that the keyboard opens for this field; SHOW_IMPLICIT asks
        // without forcing it open.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
