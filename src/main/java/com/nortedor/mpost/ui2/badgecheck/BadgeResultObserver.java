package com.nortedor.mpost.ui2.badgecheck;

import app.ids.StringIds;

import app.sync.TranslationManager;

import app.util.StringUtils;

import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

/**
 * Fills the badge check screen from a BadgeResult. It runs for every result the view model emits.
 */
public final class BadgeResultObserver implements Observer {
    public final frm_badge_check screen;

    public BadgeResultObserver(frm_badge_check frm_badge_check) {
        this.screen = frm_badge_check;
    }

    @Override
    public final void onChanged(Object obj) {
        BadgeCheckViewModel.BadgeResult badgeResult2 = (BadgeCheckViewModel.BadgeResult) obj;
        frm_badge_check frm_badge_check = this.screen;
        TextView nameView = frm_badge_check.nameText;
        String str = badgeResult2.holderName;
        // Empty or missing name, number and department fields all fall back to the same translated
        // "unknown" text.
        if (StringUtils.isEmpty(str)) {
            str = TranslationManager.getTranslation(StringIds.mpost_badgecheck_unknown);
        }
        nameView.setText(str);
        TextView idView = frm_badge_check.idText;
        String str2 = badgeResult2.badgeNumber;
        if (StringUtils.isEmpty(str2)) {
            str2 = TranslationManager.getTranslation(StringIds.mpost_badgecheck_unknown);
        }
        idView.setText(str2);
        TextView departmentView = frm_badge_check.departmentText;
        String str3 = badgeResult2.department;
        if (StringUtils.isEmpty(str3)) {
            str3 = TranslationManager.getTranslation(StringIds.mpost_badgecheck_unknown);
        }
        departmentView.setText(str3);
        // The result container is shown and the status icon hidden on every result, including
        // status 3.
        frm_badge_check.resultContainer.setVisibility(0);
        frm_badge_check.statusIcon.setVisibility(8);
        switch (badgeResult2.status) {
            case 0:
                frm_badge_check.statusImage.setImageResource(2131165650);
                frm_badge_check.resultView.setBackgroundColor(frm_badge_check.getResources().getColor(2131034208));
                frm_badge_check.statusText2.setText(TranslationManager.getTranslation(StringIds.mpost_badgecheck_badge_unknown));
                break;
            case 1:
                frm_badge_check.statusImage.setImageResource(2131165715);
                frm_badge_check.resultView.setBackgroundColor(frm_badge_check.getResources().getColor(2131034175));
                frm_badge_check.statusText2.setText(TranslationManager.getTranslation(StringIds.mpost_badgecheck_badge_valid));
                break;
            case 2:
                frm_badge_check.statusImage.setImageResource(2131165545);
                frm_badge_check.resultView.setBackgroundColor(frm_badge_check.getResources().getColor(2131034189));
                frm_badge_check.statusText2.setText(TranslationManager.getTranslation(StringIds.mpost_badgecheck_badge_invalid));
                break;
            // Status 3 has no image, colour or text of its own. It is handled after the views are
            // shown.
            default:
                break;
        }
        // Moves the screen out of the state resetView sets. The visible scan button then makes
        // onBadgeDiscovered ignore further badges.
        frm_badge_check.loadingView.setVisibility(8);
        frm_badge_check.idleView.setVisibility(0);
        frm_badge_check.statusText2.setVisibility(0);
        frm_badge_check.resultView.setVisibility(0);
        frm_badge_check.scanButton.setVisibility(0);
        frm_badge_check.progressView.setVisibility(8);
        // For a failed lookup, resetView runs last, so it hides the views just shown and the
        // screen waits for another badge.
        if (badgeResult2.status == 3) {
            Toast.makeText(this.screen, TranslationManager.getTranslation(StringIds.mpost_loading_error), 0).show();
            this.screen.resetView();
        }
    }
}
