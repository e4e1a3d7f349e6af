/*
 * Sends a stored bunch check-out to the server and records the result locally. upload loads the
 * bunch event row by ID and decodes its check-out payload. dependenciesUploaded then uploads any
 * pending taker signature, and upload builds the request and calls bunchCheckOut. A returned
 * result is written back in one database transaction, followed by a change broadcast. The event ID
 * and the optional task occurrence ID are the state written to and read from the buffer.
 */
package com.nortedor.mpost.queued.action;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.mpost.business.dom.BunchCheckOutBSE;
import com.nortedor.mpost.business.dom.BunchTakerBSE;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BunchEventDAE;
import com.nortedor.mpost.dataaccess.dom.PersonAddedDAE;
import com.nortedor.mpost.queued.QueuedAction;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class BunchCheckOutQAE extends QueuedAction {
    private String m_bunchEventID;
    private String m_taskOccurrenceID;

    @Override
    public boolean upload(Context context) {
        BunchEventDAE bunchEvent = new BunchEventDAE();

        // When the row or its payload can't be loaded, upload skips the server call and still
        // returns true.
        if( bunchEvent.load(context, m_bunchEventID) ) {
            BunchCheckOutBSE bunchCheckOut = BunchCheckOutBSE.buildFromString(context, bunchEvent.getBunchCheckOutB64());

            if( bunchCheckOut != null ) {
                IMobileGuardManager.BunchCheckOutMGE checkOutRequest = null;
                IMobileGuardManager.BunchCheckOutResult checkOutResult = null;

                if( dependenciesUploaded(context, bunchEvent, bunchCheckOut) ) {
                    checkOutRequest = new IMobileGuardManager.BunchCheckOutMGE();
                    checkOutRequest.BunchID = bunchEvent.getBunchID();
                    checkOutRequest.ActionDate = bunchEvent.getStartDate();

                    PictureHolderBSE takerSignature = bunchCheckOut.getTakerSignature();
                    checkOutRequest.TakerSignatureUrl = takerSignature != null ? takerSignature.getPictureUrl() : null;

                    BunchTakerBSE taker = bunchCheckOut.getTaker();
                    String companyUserID = taker.getCompanyUser() != null ? taker.getCompanyUser().getId() : null;
                    String knownPersonID = taker.getKnownPerson() != null ? taker.getKnownPerson().getId() : null;

                    // The locally added person is a fallback, used only when neither ID is set.
                    // For example, a taker with only a person-added ID of 42 is sent with
                    // TakerPersonID set to row 42's server ID, or null if that row can't be
                    // loaded.
                    if( Tools.Strings.isEmpty(knownPersonID) && Tools.Strings.isEmpty(companyUserID) ) {
                        Long personAddedID = taker.getPersonAddedID();

                        if( personAddedID != null ) {
                            PersonAddedDAE personAdded = new PersonAddedDAE();

                            if( personAdded.load(context, personAddedID.longValue()) ) {
                                knownPersonID = personAdded.getServerID();
                            }
                        }
                    }

                    checkOutRequest.TakerPersonID = knownPersonID;
                    checkOutRequest.TakerUserID = companyUserID;
                    checkOutRequest.MissionTaskOccurrenceGUID = m_taskOccurrenceID;

                    checkOutResult = Repository.getMobileGuardManager().bunchCheckOut(checkOutRequest);
                }

                // A null result means the signature upload failed or bunchCheckOut returned null;
                // in both cases no local state changes.
                if( checkOutResult == null ) {
                    return false;
                }

                SupportSQLiteDatabase db = DataContext.getDatabase(context);
                db.beginTransaction();

                try {
                    // The row is reloaded inside the transaction because dependenciesUploaded may
                    // have rewritten it; the bunch ID and dates used below come from this copy.
                    bunchEvent.load(db, bunchEvent.getId());

                    // When the server returns an event ID, a new local row is stored under that
                    // ID. It copies the taker IDs actually sent, including the person-added
                    // fallback.
                    if( !Tools.Strings.isEmpty(checkOutResult.BunchEventID) ) {
                        BunchEventDAE bunchCheckOutEvent = new BunchEventDAE();

                        bunchCheckOutEvent.setId(checkOutResult.BunchEventID);
                        bunchCheckOutEvent.setBunchID(bunchEvent.getBunchID());
                        bunchCheckOutEvent.setTakerPersonID(checkOutRequest.TakerPersonID);
                        bunchCheckOutEvent.setTakerUserID(checkOutRequest.TakerUserID);
                        bunchCheckOutEvent.setStartDate(bunchEvent.getStartDate());
                        bunchCheckOutEvent.setEndDate(bunchEvent.getEndDate());
                        bunchCheckOutEvent.insert(db);
                    }

                    // The original row keeps the server's event ID but drops its payload and bunch
                    // ID. This must come after the insert, which reads the bunch ID first.
                    bunchEvent.setServerID(checkOutResult.BunchEventID);
                    bunchEvent.setBunchCheckOutB64(null);
                    bunchEvent.setBunchID("");

                    bunchEvent.update(db);
                    db.setTransactionSuccessful();
                } finally {
                    // Ending without setTransactionSuccessful, as when insert or update throws,
                    // rolls back both writes.
                    db.endTransaction();
                }

                BroadcastManager.send(context, "Broadcast.BUNCHEVENT_CHANGE");
            }
        }

        return true;
    }

    /**
     * Returns false only when a signature with picture data and no URL fails to upload. Having no
     * signature, no data or an existing URL all return true.
     */
    private static boolean dependenciesUploaded(Context context, BunchEventDAE bunchEvent, BunchCheckOutBSE bunchCheckOut) {
        boolean success = true;

        if( bunchEvent != null ) {
            PictureHolderBSE takerSignature = bunchCheckOut != null ? bunchCheckOut.getTakerSignature() : null;

            if( takerSignature != null && takerSignature.hasPictureData() && Tools.Strings.isEmpty(takerSignature.getPictureUrl()) ) {
                String signatureUrl = Repository.getMobileGuardManager().uploadFile("signature", takerSignature.getFileExtension(), "Bunch", takerSignature.getPictureData());
                success = !Tools.Strings.isEmpty(signatureUrl);
                if( success ) {
                    takerSignature.setPictureUrl(signatureUrl);

                    // Persist the uploaded signature URL so the picture is not uploaded again
                    bunchEvent.setBunchCheckOutB64(bunchCheckOut.serializeAsString());
                    // This write goes through the context, outside the later transaction, so the
                    // URL is kept even if the check-out call then fails.
                    bunchEvent.update(context);
                }
            }
        }

        return success;
    }

    /**
     * Leaves both fields null until buildEntityFromBuffer sets them.
     */
    public BunchCheckOutQAE() {}

    public BunchCheckOutQAE(String bunchEventID, String taskOccurrenceID) {
        super();

        m_bunchEventID = bunchEventID;
        m_taskOccurrenceID = taskOccurrenceID;
    }

    @Override
    protected void buildEntityFromBuffer(Tools.Buffer.Reader reader) throws IOException {
        m_bunchEventID = reader.peekString8();
        // The task occurrence ID is optional on read, so a buffer holding only the event ID gives
        // null here. fillBufferWithEntity writes the two strings in this same order.
        m_taskOccurrenceID = reader.hasMoreData() ? reader.peekString8() : null;
    }

    @Override
    protected void fillBufferWithEntity(Tools.Buffer.Writer writer) {
        writer.addString8(m_bunchEventID);
        writer.addString8(m_taskOccurrenceID);
    }
}
