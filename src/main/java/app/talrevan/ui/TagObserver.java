/*
 * Observer that applies lookup state to the tag-identify screen. The constructor's mode tells
 * which kind of value it receives: 0 a list of IdentifyTagItem, 1 a Boolean loading flag, and any
 * other mode a String shown as a long toast. Each mode casts the argument without checking, so the
 * observer must be registered on LiveData of the matching type.
 */
package app.talrevan.ui;

import app.ids.StringIds;

import app.sync.TranslationManager;

import app.util.ServiceLocator;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.identifytag.IdentifyTagItem;
import com.nortedor.mpost.ui2.identifytag.frm_tag_identify;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag identify observer
 */
@SuppressWarnings("Convert2MethodRef")
public final class TagObserver
        implements Observer {

    /**
     * Screen instance
     */
    public final frm_tag_identify screen;

    /**
     * Observing mode
     */
    public final int mode;

    /**
     * Tag observer constructor
     *
     * @param p_screen Screen instance
     * @param p_mode   Observing mode
     */
    public TagObserver(frm_tag_identify p_screen, int p_mode) {
        this.mode = p_mode;
        this.screen = p_screen;
    }

    @Override
    public final void onChanged(Object p_arg) {

        frm_tag_identify screen = this.screen; switch (mode) {
            case 0: {
                List<IdentifyTagItem> l = (List<IdentifyTagItem>)p_arg;
                screen.showResults(true);
                // A non-empty list fills the adapter and hides the empty text. A null or empty
                // list clears the adapter and shows an error text when syncInfo.isEmpty() is true,
                // or the no-network text when it is false.
                if (l != null && !l.isEmpty()) {
                    screen.tagAdapter.setItems(l);
                    screen.emptyText.setVisibility(android.view.View.GONE);; break;
                } screen.emptyText.setText(ServiceLocator.syncInfo.isEmpty() ? TranslationManager.getTranslation(StringIds.mpost_tag_identify_error)
                        : TranslationManager.getTranslation(StringIds.mpost_tag_identifier_no_network_message)); screen.emptyText.setVisibility(android.view.View.VISIBLE); screen.tagAdapter.setItems(new ArrayList<>()); break;
            }
            case 1: {
                boolean hl = (Boolean)p_arg;
                // While loading, the results, lookup button, panels, list and empty text are
                // hidden and the progress view is shown. When loading ends, only the progress
                // view, lookup button and result panel are changed; the list, scan panel and empty
                // text are not re-shown here.
                if (hl) { screen.showResults(false); screen.progressView.setVisibility(android.view.View.VISIBLE);  screen.lookupButton.setVisibility(android.view.View.GONE); screen.resultPanel.setVisibility(android.view.View.GONE); screen.tagList.setVisibility(android.view.View.GONE); screen.scanPanel.setVisibility(android.view.View.GONE); screen.emptyText.setVisibility(android.view.View.GONE); break; }
                screen.progressView.setVisibility(android.view.View.GONE); screen.lookupButton.setVisibility(android.view.View.VISIBLE); screen.resultPanel.setVisibility(android.view.View.VISIBLE); break;
            }
            case 2:
            default: {
                String msg = (String)p_arg;
                Toast.makeText(screen, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
