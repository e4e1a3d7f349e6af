/*
 * Queued action that starts a guard's shift on the server. The constructor turns the materials,
 * picture and GPS coordinates into storable types, and read() and write() keep every field in one
 * fixed order with var-length encodings. execute() uploads the picture first if it has image data
 * but no stored id, keeping that id in picture.contentType, then calls createCampaign. When that
 * call returns a result and the session for sessionId still has timeoutSeconds equal to
 * shiftNumber, the current ShiftInfo is refreshed from the returned schedule, break occurrences
 * are scheduled and a SHIFTINFO_CHANGE broadcast is sent.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.RecordList;

import app.model4.Session;
import app.model4.ShiftInfo;

import app.sync.QueuedAction;

import app.sync.SessionManager;
import app.sync.ShiftManager;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Transfer;
import app.util.DataStore.Location2;
import app.util.DataStore.Wrapper;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import android.content.Context;

import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IMobileGuardManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Queued action to start a shift
 */
public class StartShiftQAE extends QueuedAction {
    public String employeeId;
    public Date startDate;
    /**
     * Stays null when the constructor gets a null list.
     */
    public List<Transfer> materials;
    /**
     * Once execute() has uploaded the picture, contentType holds the id returned for it.
     */
    public CachedBitmap picture;
    public TrackPoint location;
    public String siteId;
    public String sessionId;
    /**
     * Compared with the session's timeoutSeconds in execute() to decide whether local shift info
     * is updated.
     */
    public int shiftNumber;

    public StartShiftQAE() {
    }

    // the argument is ignored
    public StartShiftQAE(int ignored) {
    }

    /**
     * The shift start as ShiftManager hands it over: the guardroom materials, the picture and the
     * GPS fix are copied field by field into the types this action stores.
     */
    public StartShiftQAE(String employeeId, Date startDate, List<IMobileGuardManager.GuardroomMaterialMGE> materials,
            PictureHolderBSE picture, IGPSManager.GPSCoordinates gps, String siteId, String sessionId, int shiftNumber) {
        this.employeeId = employeeId;
        this.startDate = startDate;
        // A null list stays null rather than becoming empty.
        if (materials != null) {
            this.materials = new ArrayList<>();
            for (IMobileGuardManager.GuardroomMaterialMGE material : materials) {
                Transfer transfer = new Transfer();
                transfer.id = material.Id;
                transfer.name = material.Name;
                transfer.reference = material.Reference;
                transfer.materialState = material.MaterialState;
                transfer.stateDate = material.StateDate;
                this.materials.add(transfer);
            }
        }
        this.picture = CachedBitmap.fromPicture(picture);
        if (gps != null) {
            this.location = new TrackPoint(gps.getLatitude(), gps.getLongitude(), gps.getServerTime(), gps.getFixTime());
            // The bearing is kept in the accuracy field and the speed in the altitude field.
            this.location.accuracy = gps.getBearing();
            this.location.altitude = gps.getSpeed();
        }
        this.siteId = siteId;
        this.sessionId = sessionId;
        this.shiftNumber = shiftNumber;
    }

    /**
     * Every field is read unconditionally here. Order and var encodings must match write()
     * exactly.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.employeeId = in.readVarString();
        this.startDate = StringUtils.secondsToDate(in.readInt());
        // materials is rebuilt from the block that write() builds with a RecordList.
        this.materials = RecordList.fromBytes(in.readVarBytes());
        byte[] photo = in.readVarBytes();
        this.picture = CachedBitmap.fromBytes(photo);
        this.location = TrackPoint.decode(in.readVarBytes());
        this.siteId = in.readVarString();
        this.sessionId = in.readVarString();
        // shiftNumber is the last field and uses the var-int encoding, as in write().
        this.shiftNumber = in.readVarInt();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeVarString(this.employeeId);
        out.writeInt(StringUtils.dateToSeconds(this.startDate));
        // materials is always written through a RecordList, whatever the list holds.
        out.writeVarBytes(new RecordList(this.materials).toBytes());

        // A null picture or location is written as a null block.
        byte[] photo = this.picture != null ? this.picture.toBytes() : null;
        out.writeVarBytes(photo);
        byte[] locationBytes = this.location != null ? this.location.encode() : null;
        out.writeVarBytes(locationBytes);
        out.writeVarString(this.siteId);
        out.writeVarString(this.sessionId);
        out.writeVarInt(this.shiftNumber);
    }

    @Override
    public final boolean execute(Context ctx) {
        // The upload runs only when there is image data and contentType is still blank. Once an id
        // is set, a later execute() on the same object skips the upload.
        if (this.picture != null && this.picture.hasImageData() && StringUtils.isBlank(this.picture.contentType)) {
            String extension = this.picture.getFileExtension();

            // store the shift start picture first
            String pictureOid = ServiceLocator.syncInfo.signPayload("picture", extension, "Shift", this.picture.data);
            // A blank id fails the action before createCampaign is called, leaving contentType
            // unchanged.
            if (StringUtils.isBlank(pictureOid)) return false;
            this.picture.contentType = pictureOid;
        }
        // photoId is null when there is no picture; otherwise it is whatever contentType holds,
        // even if no upload happened.
        String photoId = this.picture != null ? this.picture.contentType : null;

        Location2 position = null;
        if (this.location != null) {
            position = new Location2();
            position.latitude = this.location.latitude;
            position.longitude = this.location.longitude;
            // The position time is taken from the track point's endTime.
            position.time = this.location.endTime;
        }

        // sessionId and shiftNumber are not sent; they only gate the local update below.
        Wrapper wrapper = ServiceLocator.syncInfo.createCampaign(this.employeeId, this.startDate, this.materials, photoId, position, this.siteId);
        if (wrapper != null) {
            Session session = SessionManager.getSessionForUser(this.sessionId);
            // If the session is gone or its timeoutSeconds no longer equals shiftNumber, nothing
            // local changes, yet the action still returns true.
            if (session != null && session.timeoutSeconds == shiftNumber) {
                ShiftInfo si = ShiftManager.getCurrentShift(ctx);
                // Set in both branches, since a reply without a schedule still tells the app that
                // it is out of shift.
                si.shiftStatusKnown = true;
                if (wrapper.schedule != null) {
                    si.inShift = true;
                    si.shiftRealStart = wrapper.schedule.realStart;
                    si.shiftScheduledStart = wrapper.schedule.scheduledStart;
                    si.shiftScheduledEnd = wrapper.schedule.scheduledEnd;
                    si.shiftGuardroomId = StringUtils.nullToEmpty(wrapper.schedule.guardroomId);
                } else {
                    // No schedule means not in shift, so all shift times are cleared.
                    si.inShift = false;
                    si.shiftRealStart = null;
                    si.shiftScheduledStart = null;
                    si.shiftScheduledEnd = null;
                    si.shiftGuardroomId = StringUtils.nullToEmpty(null);
                }
                // Break occurrences are scheduled from si before updateFromContext is called on
                // it, and the broadcast goes out last.
                ShiftManager.scheduleBreakOccurrences(ctx, si);
                si.updateFromContext(ctx);
                StringUtils.sendBroadcast(ctx, "Broadcast.SHIFTINFO_CHANGE", null);
            }
        }
        // The result depends only on the createCampaign reply, not on whether local shift info was
        // updated.
        return wrapper != null;
    }
}
