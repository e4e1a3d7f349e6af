/*
 * Draws a BadgeResult onto frm_badge_check each time the view model's result LiveData changes. It
 * fills name, badge number and department, and picks the status image, background color and text
 * from the status code. It then switches the screen from its waiting layout to its result layout.
 * A failed lookup ends with a toast and a return to waiting.
 */
package com.nortedor.mpost.ui2.badgecheck;

import app.ids.StringIds;

import app.sync.TranslationManager;

import app.util.StringUtils;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

public final class BadgeResultObserver implements Observer {
    public final frm_badge_check screen;

    public BadgeResultObserver(frm_badge_check screen) {
        this.screen = screen;
    }

    @Override
    public final void onChanged(Object value) {
        BadgeCheckViewModel.BadgeResult badgeResult = (BadgeCheckViewModel.BadgeResult) value;
        frm_badge_check screen = this.screen;
        TextView nameView = screen.nameText;
        String holderName = badgeResult.holderName;
        // Each of the three text rows falls back to the translated unknown label when its value is
        // empty, so a result with no credential still fills every row.
        if (StringUtils.isEmpty(holderName)) {
            holderName = TranslationManager.getTranslation(StringIds.mpost_badgecheck_unknown);
        }
        nameView.setText(holderName);
        TextView idView = screen.idText;
        String badgeNumber = badgeResult.badgeNumber;
        if (StringUtils.isEmpty(badgeNumber)) {
            badgeNumber = TranslationManager.getTranslation(StringIds.mpost_badgecheck_unknown);
        }
        idView.setText(badgeNumber);
        TextView departmentView = screen.departmentText;
        String department = badgeResult.department;
        if (StringUtils.isEmpty(department)) {
            department = TranslationManager.getTranslation(StringIds.mpost_badgecheck_unknown);
        }
        departmentView.setText(department);
        screen.resultContainer.setVisibility(View.VISIBLE);
        screen.statusIcon.setVisibility(View.GONE);
        // Statuses 0 to 2 each set their own image, color and status text. Status 3 matches no
        // case, so those three views keep whatever they showed before.
        switch (badgeResult.status) {
            case 0:
                screen.statusImage.setImageResource(2131165650);
                screen.resultView.setBackgroundColor(screen.getResources().getColor(2131034208));
                screen.badgeStatusText.setText(TranslationManager.getTranslation(StringIds.mpost_badgecheck_badge_unknown));
                break;
            case 1:
                screen.statusImage.setImageResource(2131165715);
                screen.resultView.setBackgroundColor(screen.getResources().getColor(2131034175));
                screen.badgeStatusText.setText(TranslationManager.getTranslation(StringIds.mpost_badgecheck_badge_valid));
                break;
            case 2:
                screen.statusImage.setImageResource(2131165545);
                screen.resultView.setBackgroundColor(screen.getResources().getColor(2131034189));
                screen.badgeStatusText.setText(TranslationManager.getTranslation(StringIds.mpost_badgecheck_badge_invalid));
                break;
            default:
                break;
        }
        // These steps undo resetView: loading and progress hide, while the result views and the
        // scan button show. A visible scan button also makes onBadgeDiscovered ignore further
        // badges until resetView hides it again.
        screen.loadingView.setVisibility(View.GONE);
        screen.idleView.setVisibility(View.VISIBLE);
        screen.badgeStatusText.setVisibility(View.VISIBLE);
        screen.resultView.setVisibility(View.VISIBLE);
        screen.scanButton.setVisibility(View.VISIBLE);
        screen.progressView.setVisibility(View.GONE);
        // A failed lookup does not stay on screen: a short error toast appears and resetView
        // returns the screen to waiting.
        if (badgeResult.status == 3) {
            Toast.makeText(this.screen, TranslationManager.getTranslation(StringIds.mpost_loading_error), Toast.LENGTH_SHORT).show();
            this.screen.resetView();
        }
    }
}
