/*
 * Supplies the children of a ViewSwitcher: each makeView call builds a fresh status TextView, and
 * every mode styles it the same way. The mode only chooses which activity type the host is cast
 * to: 0 to 4 pick specific screens and any other value means the sign-on screen.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nortedor.mpost.ui2.frm_initialize;
import com.nortedor.mpost.ui2.frm_lwp_start_timer;
import com.nortedor.mpost.ui2.frm_lwp_test;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_register_pending_add;
import com.nortedor.mpost.ui2.frm_signon;

public final class TextViewFactory implements ViewSwitcher.ViewFactory {
    public final int mode;
    public final StatusBarActivity host;

    /**
     *
     * @param host StatusBarActivity
     */
    public TextViewFactory(StatusBarActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     *
     * @return View
     */
    @Override
    public View makeView() {
        final StatusBarActivity host = this.host;

        // The mode must match the host's class; for example, mode 2 with a host that is not
        // frm_lwp_test throws ClassCastException.
        switch (mode) {
            case 0:
                return
                    TextViewFactory
                    .createStatusView((frm_initialize) host);
            case 1:
                return
                    TextViewFactory
                    .createStatusView((frm_lwp_start_timer) host);
            case 2:
                return
                    TextViewFactory
                    .createStatusView((frm_lwp_test) host);
            case 3:
                return
                    TextViewFactory
                    .createStatusView((frm_pending_events) host);
            case 4:
                return
                    TextViewFactory
                    .createStatusView((frm_register_pending_add) host);
            default:
                return
                    TextViewFactory
                    .createStatusView((frm_signon) host);
        }
    }

    /**
     *
     * @param host activity hosting the view
     * @return View
     */
    private static <A> TextView createStatusView(A host) {
        // The host is cast to Context for the TextView constructor and the text appearance.
        final TextView statusView = new TextView((Context) host);
        // The text sits at the top and is centred horizontally, with medium text and a fixed
        // gray-blue colour, rgb(73, 80, 96).
        statusView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        statusView.setTextAppearance((Context) host, android.R.style.TextAppearance_Medium);
        statusView.setTextColor(Color.rgb(73, 80, 96));
        return statusView;
    }
}
