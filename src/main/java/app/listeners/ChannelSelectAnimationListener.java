/*
 * Runs when the channel-select screen's animation ends: it moves focus to the screen's search
 * field, shows the keyboard only if focus was granted, then filters the channel list. Start and
 * repeat events do nothing.
 */
package app.listeners;

import android.view.animation.Animation;

import app.util.DeviceUtils;

import com.nortedor.mpost.ui2.frm_ptt_channel_select;

public final class ChannelSelectAnimationListener implements Animation.AnimationListener {

    private final frm_ptt_channel_select screen;

    public ChannelSelectAnimationListener(frm_ptt_channel_select screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // requestFocus returns false when the field cannot take focus, and the keyboard is skipped
        // in that case.
        if (screen.searchField.requestFocus()) {
            DeviceUtils.showKeyboard(screen, screen.searchField);
        }
        frm_ptt_channel_select.filterChannels(screen);
    }

}
