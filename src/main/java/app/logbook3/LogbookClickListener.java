package app.logbook3;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.ui2.logbook.frm_logbook;

import java.util.ArrayList;

import app.db.DatabaseManager;
import app.dispatch.DispatchRunnable;
import app.listitems.RadioItem;
import app.model4.LogbookGuardroom;
import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;

/**
 * Clicks of the logbook screen: 0 the sheet handle hides both sheets, 1 the change-guardroom
 * button opens the guardroom sheet with the stored guardrooms, the current one checked.
 */
public final class LogbookClickListener implements View.OnClickListener {
    public final frm_logbook logbook;
    public final int kind;

    public LogbookClickListener(frm_logbook logbook, int kind) {
        this.logbook = logbook;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            logbook.collapseSheets();
            return;
        }
        Context context = AppBootstrap.appContext;
        RecipientSelection selection = new RecipientSelection(new LogbookCallback(logbook, 5));
        selection.guardroomId = FormSyncHelper.getSecureValue(context, "GuardroomID");
        ArrayList<RadioItem> items = new ArrayList<>();
        for (LogbookGuardroom guardroom : DatabaseManager.queryAllWith(context, LogbookGuardroom.class, null, null, null)) {
            // A row's click goes to DispatchRunnable's guardroom case with the selection.
            items.add(new RadioItem(guardroom.guardroomId, guardroom.name,
                    guardroom.guardroomId.equals(selection.guardroomId), new DispatchRunnable(selection, 15, guardroom)));
        }
        selection.items = items;
        logbook.sheetModel = selection;
        logbook.collapseSheets();
        logbook.topSheet.bind(selection);
        logbook.topSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
