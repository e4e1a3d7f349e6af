/*
 * Sends a visitor check-in recorded on the device to the server and stores the server's answer.
 * execute() loads the VisitAdded row by its row id, uploads pending response pictures and saves
 * their references. It then maps the visit, the resolved visitor and employee ids, location,
 * custom fields, responses, position and signature into an order for the server. When the server
 * replies, it may insert a local Visit for visit types tracked on exit, records the server id on
 * the VisitAdded row and broadcasts VISITOR_CHANGE.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.CustomFieldRecord;
import app.model2.FieldResponse;
import app.model4.PersonAdded;
import app.model4.Visit;
import app.model4.VisitAdded;
import app.model4.VisitType;
import app.sync.QueuedAction;
import app.util.StringUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class VisitorCheckInQAE extends QueuedAction {

    /**
     * Local row id of the VisitAdded record, and the only state that write() saves.
     */
    public long visitRowId;

    public VisitorCheckInQAE() {
    }

    public VisitorCheckInQAE(long visitRowId) {
        this.visitRowId = visitRowId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader r) throws IOException {
        this.visitRowId = r.readLong();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter w) {
        w.writeLong(this.visitRowId);
    }

    @Override
    public final boolean execute(Context context) {
        VisitAdded entity = new VisitAdded();
        if (!entity.loadById(context, this.visitRowId)) {
            // If the row no longer exists, the action completes without sending anything.
            return true;
        }
        boolean ok = true;
        boolean changed = false;
        // Upload pending pictures before sending the check-in
        if (entity.mapElements != null) {
            for (FieldResponse response : (ArrayList<FieldResponse>) entity.mapElements) {
                CachedBitmap picture = response.picture;
                // Pictures that are already uploaded (non-blank contentType) or that have no image
                // data are skipped, so a retry uploads only what is still pending.
                if (picture == null || !picture.hasImageData() || !StringUtils.isBlank(picture.contentType)) {
                    continue;
                }
                String signedUrl = ServiceLocator.syncInfo.signPayload(
                        "picture",
                        picture.getFileExtension(),
                        "Visitor",
                        picture.data);
                if (StringUtils.isBlank(signedUrl)) {
                    // Stops at the first failed upload; references obtained before it are still
                    // saved below.
                    ok = false;
                    break;
                }
                picture.contentType = signedUrl;
                changed = true;
            }
        }
        // References are saved even when a later upload failed, so they are not uploaded twice.
        if (changed) {
            entity.updateFromContext(context);
        }
        DataStore.Order2 order = null;
        DataStore.Wrapper3 check = null;
        if (ok) {
            order = new DataStore.Order2();
            order.visitTypeId = entity.visitTypeId;
            order.startDate = entity.startDate;
            order.plannedVisitId = entity.plannedVisitId;
            order.direction = entity.direction;
            order.visitorId = entity.visitorId;
            // If visitorId is blank, the server id comes from the PersonAdded row named by
            // visitorAddedId; it stays blank if that row cannot be loaded.
            if (StringUtils.isBlank(order.visitorId) && entity.visitorAddedId != null) {
                PersonAdded visitor = new PersonAdded();
                if (visitor.loadById(context, entity.visitorAddedId)) {
                    order.visitorId = visitor.serverId;
                }
            }
            order.employeeId = entity.externalId;
            // If externalId is blank, the PersonAdded row whose id is visitorCount supplies the
            // employee server id.
            if (StringUtils.isBlank(order.employeeId) && entity.visitorCount != null) {
                PersonAdded employee = new PersonAdded();
                if (employee.loadById(context, entity.visitorCount)) {
                    order.employeeId = employee.serverId;
                }
            }
            order.priority = entity.priority;
            if (entity.location != null) {
                DataStore.Contract location = new DataStore.Contract();
                location.addressLine1 = entity.location.addressLine1;
                location.addressLine2 = entity.location.addressLine2;
                location.addressLine3 = entity.location.addressLine3;
                order.location = location;
            }
            if (entity.items != null && !entity.items.isEmpty()) {
                ArrayList<DataStore.Tier> fields = new ArrayList<DataStore.Tier>();
                for (CustomFieldRecord field : (ArrayList<CustomFieldRecord>) entity.items) {
                    DataStore.Tier entry = null;
                    if (field != null) {
                        entry = new DataStore.Tier();
                        entry.name = field.name;
                        entry.description = field.description;
                        entry.code = null;
                        // A non-numeric or null code leaves code null instead of failing the
                        // check-in, e.g. "12" gives 12 and "A1" gives null.
                        try {
                            entry.code = Integer.parseInt(field.code);
                        } catch (NumberFormatException ignored) {
                        }
                        entry.notes = field.notes;
                    }
                    // Null fields are dropped, so the list can be shorter than items.
                    if (entry != null) {
                        fields.add(entry);
                    }
                }
                order.customFields = fields;
            }
            if (entity.mapElements != null && !entity.mapElements.isEmpty()) {
                ArrayList<DataStore.Quote> responses = new ArrayList<DataStore.Quote>();
                for (FieldResponse source : (ArrayList<FieldResponse>) entity.mapElements) {
                    DataStore.Quote entry = null;
                    if (source != null) {
                        CachedBitmap picture = null;
                        // A response whose picture has image data sends the uploaded reference in
                        // text, replacing its own text.
                        if (source.picture != null && source.picture.hasImageData()) {
                            picture = source.picture;
                        }
                        entry = new DataStore.Quote();
                        entry.name = source.name;
                        entry.numberValue = source.numberValue;
                        entry.text = picture != null
                                ? picture.contentType
                                : source.text;
                        if (source.location != null) {
                            DataStore.Location2 location = new DataStore.Location2();
                            location.latitude = source.location.latitude;
                            location.longitude = source.location.longitude;
                            // The time sent is the location's endTime.
                            location.time = source.location.endTime;
                            entry.location = location;
                        }
                        // hasPicture also requires the picture's hasData flag, which is checked
                        // separately from hasImageData().
                        entry.hasPicture = picture != null && picture.hasData;
                    }
                    if (entry != null) {
                        responses.add(entry);
                    }
                }
                order.quotes = responses;
            }
            if (entity.position != null) {
                DataStore.Link position = new DataStore.Link();
                position.name = entity.position.name;
                position.value = entity.position.value;
                order.position = position;
            }
            order.signature = entity.signature;
            check = ServiceLocator.syncInfo.buildOrderRecord(order);
        }
        if (check != null) {
            DataStore.Order2 remote = check.order;
            if (remote != null) {
                Boolean security = null;
                VisitType visitType = new VisitType();
                // If the visit type is not found locally, security stays null and no Visit is
                // written.
                if (visitType.loadByStringId(context, order.visitTypeId)) {
                    security = visitType.trackOut;
                }
                // Visit types tracked on exit keep a local visit record
                if (security != null && security) {
                    Visit visitor = new Visit();
                    // An existing Visit with this server id is left unchanged, so replaying the
                    // action does not insert a duplicate.
                    if (!visitor.loadByStringId(context, remote.id)) {
                        visitor.id = remote.id;
                        visitor.visitTypeId = order.visitTypeId;
                        visitor.startDate = order.startDate;
                        visitor.direction = order.direction;
                        visitor.visitorId = order.visitorId;
                        visitor.employeeId = order.employeeId;
                        visitor.customFieldValue = order.customFieldValue;
                        visitor.stateDate = remote.stateDate;
                        visitor.insertFromContext(context);
                    }
                }
                // Storing the server id and the resolved visitorId, and clearing visitorAddedId,
                // links the local row to the server visit.
                entity.serverId = remote.id;
                entity.visitorId = order.visitorId;
                entity.visitorAddedId = null;
                entity.updateFromContext(context);
            }
            // Broadcast whenever the server replied, even when its order was null.
            StringUtils.sendBroadcast(context, "Broadcast.VISITOR_CHANGE", null);
        } else {
            // Reached after a failed upload or a null server reply; both make the action return
            // false.
            ok = false;
        }
        return ok;
    }
}
