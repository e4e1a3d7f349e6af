/*
 * Routes clicks on the message list screen by kind: 0 opens search, 1 selects tab 1, 2 opens the
 * compose screen for a result, and any other kind selects tab 2.
 */
package app.messaging.list;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.messaging.frm_messages;
import com.nortedor.mpost.ui2.messaging.frm_messages_compose;
import com.nortedor.mpost.ui2.messaging.frm_messages_search;

public final class MessageListClickListener implements View.OnClickListener {
    public final int kind;
    public final frm_messages screen;

    public MessageListClickListener(frm_messages s, int k) {
        this.kind = k;
        this.screen = s;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                screen.startActivity(new Intent(screen, frm_messages_search.class));
                return;
            case 1:
                screen.selectTab(1);
                return;
            case 2:
                Intent composeIntent = new Intent(screen, frm_messages_compose.class);
                screen.startActivityForResult(composeIntent, 17);
                return;
            default:
                screen.selectTab(2);
        }
    }
}
