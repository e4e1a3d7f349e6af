/*
 * Sends a stored bunch return to the server and, once it is accepted, deletes the local event row.
 * upload loads the event by ID, decodes its return payload and lets dependenciesUploaded upload a
 * pending returner signature. It then builds the request and calls bunchReturn, whose boolean
 * result upload returns. getOutBunchEventID supplies the ID of the referenced check-out event. The
 * event ID and the optional task occurrence ID are the state kept in the buffer.
 */
package com.nortedor.mpost.queued.action;

import android.content.Context;

import com.nortedor.mpost.business.dom.BunchReturnBSE;
import com.nortedor.mpost.business.dom.BunchTakerBSE;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.dataaccess.dom.BunchEventDAE;
import com.nortedor.mpost.dataaccess.dom.PersonAddedDAE;
import com.nortedor.mpost.queued.QueuedAction;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class BunchReturnQAE extends QueuedAction {
    private String m_bunchEventID;
    private String m_taskOccurrenceID;

    @Override
    public boolean upload(Context context) {
        BunchEventDAE bunchEvent = new BunchEventDAE();

        // When the row or its payload can't be loaded, upload returns true without any server
        // call. False comes only from a failed signature upload or a false from bunchReturn.
        if( bunchEvent.load(context, m_bunchEventID) ) {
            BunchReturnBSE bunchCheckOut = BunchReturnBSE.buildFromB64Buffer(context, bunchEvent.getBunchReturnB64());
            boolean success = false;

            if( bunchCheckOut != null ) {
                if( dependenciesUploaded(context, bunchEvent, bunchCheckOut) ) {
                    IMobileGuardManager.BunchReturnMGE bunchReturn = new IMobileGuardManager.BunchReturnMGE();

                    bunchReturn.BunchID = bunchCheckOut.getBunchID();
                    bunchReturn.BunchEventID = getOutBunchEventID(bunchCheckOut.getOutBunchEvent());
                    // The end date is the action date here, while the check-out sends the start
                    // date.
                    bunchReturn.ActionDate = bunchEvent.getEndDate();

                    PictureHolderBSE returnerSignature = bunchCheckOut.getReturnerSignature();
                    bunchReturn.ReturnerSignatureUrl = returnerSignature != null ? returnerSignature.getPictureUrl() : null;
                    bunchReturn.Comment = bunchCheckOut.getOutComment();

                    BunchTakerBSE returner = bunchCheckOut.getReturner();
                    String knownPersonID = returner.getKnownPerson() != null ? returner.getKnownPerson().getId() : null;
                    String companyUserID = returner.getCompanyUser() != null ? returner.getCompanyUser().getId() : null;

                    // As in the check-out, the locally added person's server ID is used only when
                    // neither the known person nor the company user gives an ID.
                    if( Tools.Strings.isEmpty(knownPersonID) && Tools.Strings.isEmpty(companyUserID) ) {
                        Long personAddedID = returner.getPersonAddedID();

                        if( personAddedID != null ) {
                            PersonAddedDAE personAdded = new PersonAddedDAE();

                            if( personAdded.load(context, personAddedID.longValue()) ) {
                                knownPersonID = personAdded.getServerID();
                            }
                        }
                    }

                    bunchReturn.ReturnerPersonID = knownPersonID;
                    bunchReturn.ReturnerUserID = companyUserID;

                    bunchReturn.MissionTaskOccurrenceGUID = m_taskOccurrenceID;

                    success = Repository.getMobileGuardManager().bunchReturn(bunchReturn);
                }

                // The row is deleted only after the server accepts the return, so a failure leaves
                // the row and its payload in place.
                if( success ) {
                    bunchEvent.delete(context);
                    BroadcastManager.send(context, "Broadcast.BUNCHEVENT_CHANGE");
                }

                return success;
            }
        }

        return true;
    }

    /**
     * A locally created check-out event is referred to by the ID the server gave it, and any other
     * event by its own ID. For example, a local event with server ID S yields S, and a null event
     * yields null.
     */
    private static String getOutBunchEventID(BunchEventDAE outBunchEvent) {
        return outBunchEvent != null ? (outBunchEvent.isLocallyCreated() ? outBunchEvent.getServerID() : outBunchEvent.getId()) : null;
    }

    /**
     * Returns false only when a signature with picture data and no URL fails to upload. Every
     * other case returns true, including a null payload.
     */
    private static boolean dependenciesUploaded(Context context, BunchEventDAE bunchEvent, BunchReturnBSE bunchCheckOut) {
        boolean success = true;

        if( bunchEvent != null ) {
            PictureHolderBSE returnerSignature = bunchCheckOut != null ? bunchCheckOut.getReturnerSignature() : null;

            if( returnerSignature != null && returnerSignature.hasPictureData() && Tools.Strings.isEmpty(returnerSignature.getPictureUrl()) ) {
                String signatureUrl = Repository.getMobileGuardManager().uploadFile("signature", returnerSignature.getFileExtension(), "Bunch", returnerSignature.getPictureData());
                success = !Tools.Strings.isEmpty(signatureUrl);
                if( success ) {
                    returnerSignature.setPictureUrl(signatureUrl);

                    // Persist the uploaded signature URL so the picture is not uploaded again
                    bunchEvent.setBunchReturnB64(bunchCheckOut.serializeInstance());
                    // Saved through the context right away, so the URL survives even if
                    // bunchReturn then fails.
                    bunchEvent.update(context);
                }
            }
        }

        return success;
    }

    public BunchReturnQAE() {}

    public BunchReturnQAE(String bunchEventID, String taskOccurrenceID) {
        super();

        m_bunchEventID = bunchEventID;
        m_taskOccurrenceID = taskOccurrenceID;
    }

    @Override
    protected void buildEntityFromBuffer(Tools.Buffer.Reader reader) throws IOException {
        m_bunchEventID = reader.peekString8();
        // A buffer holding only the event ID leaves the task occurrence ID null. The write order
        // in fillBufferWithEntity must match this read order.
        m_taskOccurrenceID = reader.hasMoreData() ? reader.peekString8() : null;
    }

    @Override
    protected void fillBufferWithEntity(Tools.Buffer.Writer writer) {
        writer.addString8(m_bunchEventID);
        writer.addString8(m_taskOccurrenceID);
    }
}
