/*
 * Fills the details panel for one selected strip: a scan-status line with a matching indicator,
 * the title and description, and post-order and activity-report buttons shown only when they
 * apply. The title and description start truncated, and a show-more button toggles between
 * truncated and expanded. The expanded state survives rebinding the same strip but is reset when a
 * different strip is bound.
 */
package com.nortedor.mpost.ui2.dorlatec.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.dorlatec.map.DorlaTecElementModel;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StripDetailsViewHolder {
    private TextView scanTimeLabelText;
    private TextView tagNameText;
    private TextView tagDetailsText;
    private View postOrdersButton;
    private View activityReportButton;
    private TextView showMoreButton;
    private View buttonsSeparator;
    private View buttonsTopSeparator;
    /**
     * Records whether truncate or expand ran last; the show-more listener reads it to pick the
     * opposite.
     */
    private boolean truncated;
    /**
     * Id of the strip last bound, compared in bind to decide whether to reset truncation.
     */
    private String boundId = "";
    private View indicator;
    private View checkMark;
    private int nextColor;
    private int notScannedColor;
    private int scannedColor;
    /**
     * Both formats use the device's default locale; a scan at 14:05 shows its time as 2:05 PM in
     * an English locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
    private DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public StripDetailsViewHolder(View view, View.OnClickListener onClickClose) {
        view.findViewById(R.id.close_button).setOnClickListener(onClickClose);
        scanTimeLabelText = view.findViewById(R.id.scan_time_text);
        tagNameText = view.findViewById(R.id.tag_name);
        tagDetailsText = view.findViewById(R.id.tag_details);
        postOrdersButton = view.findViewById(R.id.post_orders_button);
        activityReportButton = view.findViewById(R.id.activity_report_button);
        showMoreButton = view.findViewById(R.id.show_more_button);
        buttonsSeparator = view.findViewById(R.id.button_separator);
        buttonsTopSeparator = view.findViewById(R.id.button_top_separator);

        View indicatorRoot = view.findViewById(R.id.indicator);
        indicator = indicatorRoot.findViewById(R.id.tag_indicator);
        checkMark = indicatorRoot.findViewById(R.id.checkmark);
        // The header reuses the marker layout, but its glow is hidden because this panel never
        // highlights.
        indicatorRoot.findViewById(R.id.tag_outer_glow).setVisibility(View.GONE);

        nextColor = ContextCompat.getColor(view.getContext(), R.color.dorlatec_tag_next);
        notScannedColor = ContextCompat.getColor(view.getContext(), R.color.dorlatec_tag_unscanned);
        scannedColor = ContextCompat.getColor(view.getContext(), R.color.dorlatec_tag_scanned);

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (truncated)
                    expand();
                else
                    truncate();
            }
        });
    }

    public void bind(DorlaTecElementModel strip, String nextTagId, View.OnClickListener onClickPostOrders, View.OnClickListener onClickActivityReport) {
        // Truncation resets only when a different strip is bound, so rebinding the same strip
        // after a state change keeps the user's expanded view.
        if (!boundId.equals(strip.getId())) {
            truncate();
            boundId = strip.getId();
        }

        Date dateScanned = strip.getDateScanned();
        // Scanned takes precedence over next: a scanned strip that is also nextTagId still shows
        // the scan date, the scanned colour and the checkmark.
        if (dateScanned != null) {
            scanTimeLabelText.setText(TranslationManager.getString(R.string.mpost_dorlatec_scanned_tag_date,
                    dateFormat.format(dateScanned), timeFormat.format(dateScanned)));
            scanTimeLabelText.setTextColor(scannedColor);
            checkMark.setVisibility(View.VISIBLE);
            this.indicator.setBackgroundResource(R.drawable.dorlatec_tag_done);
        } else if (Tools.Strings.emptyIfNull(strip.getId()).equals(nextTagId)) {
            scanTimeLabelText.setText(TranslationManager.getString(R.string.mpost_dorlatec_next_tag));
            scanTimeLabelText.setTextColor(nextColor);
            checkMark.setVisibility(View.GONE);
            this.indicator.setBackgroundResource(R.drawable.dorlatec_tag_next);
        } else {
            scanTimeLabelText.setText(TranslationManager.getString(R.string.mpost_dorlatec_unscanned_tag));
            scanTimeLabelText.setTextColor(notScannedColor);
            checkMark.setVisibility(View.GONE);
            this.indicator.setBackgroundResource(R.drawable.dorlatec_tag_open);
        }

        // Shown only for a non-empty post-order id. The listener is attached here and again at the
        // end of bind.
        if (strip.getPostOrderId() != null && !strip.getPostOrderId().isEmpty()) {
            postOrdersButton.setOnClickListener(onClickPostOrders);
            postOrdersButton.setVisibility(View.VISIBLE);
        } else {
            postOrdersButton.setVisibility(View.GONE);
        }

        // The activity report is offered only after the strip has been scanned, and only when it
        // has an activity id and its report is not yet filled.
        if (!Tools.Strings.isEmpty(strip.getActivityId()) && strip.getDateScanned() != null && !strip.isReportFilled()) {
            activityReportButton.setOnClickListener(onClickActivityReport);
            activityReportButton.setVisibility(View.VISIBLE);
        } else {
            activityReportButton.setVisibility(View.GONE);
        }

        // The top separator appears when at least one button is visible, and the middle one only
        // when both are.
        buttonsTopSeparator.setVisibility(postOrdersButton.getVisibility() == View.VISIBLE || activityReportButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        buttonsSeparator.setVisibility(postOrdersButton.getVisibility() == View.VISIBLE && activityReportButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        tagNameText.setText(strip.getTitle());

        if (!strip.getDescription().isEmpty()) {
            tagDetailsText.setText(strip.getDescription());
            tagDetailsText.setVisibility(View.VISIBLE);
        } else {
            tagDetailsText.setVisibility(View.GONE);
        }

        // Both listeners are set even when their buttons are hidden, so each button always carries
        // the latest listeners passed in.
        postOrdersButton.setOnClickListener(onClickPostOrders);
        activityReportButton.setOnClickListener(onClickActivityReport);
    }

    public void truncate() {
        tagNameText.setMaxLines(1);
        tagDetailsText.setMaxLines(2);
        truncated = true;
        showMoreButton.setText(TranslationManager.getString(R.string.mpost_dorlatec_show_more));
    }

    private void expand() {
        // Limits of 100 and 1000 lines act as effectively unlimited heights for the expanded text.
        tagNameText.setMaxLines(100);
        tagDetailsText.setMaxLines(1000);
        truncated = false;
        showMoreButton.setText(TranslationManager.getString(R.string.mpost_dorlatec_show_less));
    }

    public boolean isTruncated() {
        return truncated;
    }
}
