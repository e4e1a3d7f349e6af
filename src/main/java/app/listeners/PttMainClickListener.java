/*
 * Handles the push-to-talk main screen's buttons. Code 0 opens channel selection, 1 flips the
 * shared manager's ready flag and refreshes the status shown, and any other value opens the
 * history screen only once a channel is set.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.audio.PushToTalkManager;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_ptt_channel_select;
import com.nortedor.mpost.ui2.frm_ptt_history;
import com.nortedor.mpost.ui2.frm_ptt_main;

public final class PttMainClickListener implements View.OnClickListener {

    private final int action;
    private final frm_ptt_main screen;

    public PttMainClickListener(frm_ptt_main screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                screen.startActivity(new Intent(screen, frm_ptt_channel_select.class));
                break;

            case 1:
                // Reads the current flag and writes its negation, so each click switches ready on
                // or off.
                boolean ready = !PushToTalkManager.getInstance().ready;
                PushToTalkManager.getInstance().setReady(ready);
                screen.updateStatus();
                break;

            default:
                if (!StringUtils.isNullOrEmpty(PushToTalkManager.getInstance().currentChannel)) {
                    screen.startActivity(new Intent(screen, frm_ptt_history.class));
                }
                break;
        }
    }

}
