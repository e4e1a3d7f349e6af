package app.sync2;

import android.content.Context;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.CertifiedMessage;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import com.nortedor.mpost.queued.action.CertifiedMessageDeliveredQAE;

import java.util.List;

/**
 * Stores delivered certified messages and queues a delivery confirmation
 * for each newly stored one.
 */
public final class DeliveredMessageSync {

    /**
     * @param context the context object
     * @param result the ticket data
     * @return true if the ticket was stored, false if it was already there
     */
    public static boolean storeDeliveredMessage(Context context, DataStore.Ticket result) {
        long messageId = result.id;
        // The numeric ticket id is used as a string key.
        CertifiedMessage cm = DatabaseManager.findById(context, CertifiedMessage.class, String.valueOf(messageId));
        // Only new messages are stored and confirmed. A repeated ticket returns false and queues
        // nothing.
        if (cm == null) {
            cm = new CertifiedMessage(String.valueOf(messageId));
            String msg = result.message;
            // A null message is stored as an empty string. Surrounding whitespace is trimmed.
            cm.message = (msg != null ? msg : "").trim();
            cm.expirationTime = result.expirationTime;
            // The message is saved before its confirmation is queued.
            DatabaseManager.save(context, cm, true);

            // Queue the delivery confirmation
            int delcode = StringUtils.parseInt(StringUtils.getStoredCode(context));
            CertifiedMessageDeliveredQAE payload = new CertifiedMessageDeliveredQAE(0);
            payload.messageId = messageId;
            payload.deliveryCode = delcode;
            MPostHelper.requestUpload(payload);
            return true;
        }
        return false;
    }

    /**
     * Main entry point into this class
     *
     */
    public static boolean syncDeliveredMessages(Context context) {

        List<DataStore.Ticket> result = ServiceLocator.syncInfo.getTickets();
        if (result != null) {
            // Per-ticket results are ignored. True only means the ticket list was received.
            for (DataStore.Ticket e : result) storeDeliveredMessage(context, e);
            return true;
        }
        // A null ticket list gives false.
        return false;
    }
}
