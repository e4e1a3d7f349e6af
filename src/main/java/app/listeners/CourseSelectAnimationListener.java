/*
 * After the course-select screen's animation ends, focuses the search input, shows the keyboard
 * only when focus was granted, then filters the course list; start and repeat events are ignored.
 */
package app.listeners;

import android.view.animation.Animation;

import app.util.DeviceUtils;

import com.nortedor.mpost.ui2.frm_course_select;

public final class CourseSelectAnimationListener implements Animation.AnimationListener {

    private final frm_course_select screen;

    public CourseSelectAnimationListener(frm_course_select screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        if (screen.searchInput.requestFocus()) {
            DeviceUtils.showKeyboard(screen, screen.searchInput);
        }

        frm_course_select.filterCourses(screen);
    }

}
