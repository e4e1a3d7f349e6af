/*
 * Builds the comment dialog for one visit on the checkout screen, titled with the visit name and
 * prefilled from an earlier field response if there is one. checkoutScreen and checkoutRecord must
 * be set before createDialog is called.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.model2.FieldResponse;
import app.model2.VisitContext;
import app.sync.TranslationManager;
import app.dialog.DialogClickListener;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

public final class VisitorCheckoutDialog extends CursorAccessors {
    public frm_visitor_checkout checkoutScreen;
    public VisitContext checkoutRecord;

    @Override
    public Dialog createDialog(FieldResponse fieldResponse) {
        frm_visitor_checkout screen = checkoutScreen;
        AlertDialog.Builder builder = new AlertDialog.Builder(screen);
        builder.setCancelable(true);
        builder.setTitle(checkoutRecord.visit.name);
        View contentView = LayoutInflater.from(screen).inflate(2131427382, null);
        EditText editText = (EditText) contentView.findViewById(2131232375);
        // A null response leaves the comment field empty.
        editText.setText(fieldResponse != null ? fieldResponse.text : null);
        builder.setView(contentView);
        // The OK button passes this object and the whole content view to DialogClickListener with
        // id 17; this method reads no text itself.
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok),
                new DialogClickListener(this, 17, contentView));
        return builder.create();
    }
}
