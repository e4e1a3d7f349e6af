/*
 * Sends an edited campaign element to the server, together with its optional photo, map position,
 * attribute ids and scanned tag location. The constructor turns the picture and tag into
 * serializable forms. write() and read() persist every field in one fixed order, with photo,
 * attributes and location as nested byte blobs. execute() first uploads a photo that has no
 * reference yet and saves the queued state, then builds the customer record for the server; a
 * failed upload or a null server reply makes it return false.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.NamePair;
import app.sync.QueuedAction;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.business.dom.ScannedTagBSE;
import app.util.StringUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.view.ViewInflater;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateCampaignElementQAE extends QueuedAction {

    public String elementId;
    public String name;
    public String categoryId;
    public String comment;
    public String locationComment;
    /**
     * Its contentType field is reused to hold the uploaded photo's reference, and a blank value
     * means the upload is still pending.
     */
    public CachedBitmap photo;
    public boolean active;
    public String mapId;
    /**
     * Boxed so that read() can restore an absent value as null, while the constructor always
     * supplies a number.
     */
    public Double topPercent;
    public Double leftPercent;
    public List<String> attributeIds;
    public NamePair location;

    public UpdateCampaignElementQAE() {
    }

    public UpdateCampaignElementQAE(int ignored) {
    }

    public UpdateCampaignElementQAE(String elementId, String name, String categoryId, String comment,
            String locationComment, PictureHolderBSE picture, boolean active, String mapId, double topPercent,
            double leftPercent, List<String> attributeIds, ScannedTagBSE tag) {
        this.elementId = elementId;
        this.name = name;
        this.categoryId = categoryId;
        this.comment = comment;
        this.locationComment = locationComment;
        this.photo = CachedBitmap.fromPicture(picture);
        this.active = active;
        this.mapId = mapId;
        this.topPercent = topPercent;
        this.leftPercent = leftPercent;
        this.attributeIds = attributeIds;
        // Pairs the tag id with its technology; a null tag leaves location null, and then no
        // coordinates are sent.
        this.location = tag != null ? new NamePair(tag.getTagID(), tag.getTechnology()) : null;
    }

    /**
     * The field order must match write() exactly. Photo, tags and location travel as nested byte
     * blobs.
     */
    @Override
    public final void read(ByteArrayUtils.ByteReader r) throws IOException {
        this.elementId = r.readVarString();
        this.name = r.readVarString();
        this.categoryId = r.readVarString();
        this.comment = r.readVarString();
        this.locationComment = r.readVarString();
        byte[] photoBlob = r.readVarBytes();
        // write() stores null bytes when there is no photo, and this blob is passed to
        // CachedBitmap.fromBytes as it is.
        this.photo = CachedBitmap.fromBytes(photoBlob);
        // write() stores this as a single byte, 1 or 0.
        this.active = r.readBoolean();
        this.mapId = r.readVarString();
        // Matches writeDoubleObject, so a null coordinate survives the round trip.
        this.topPercent = r.readNullableDouble();
        this.leftPercent = r.readNullableDouble();
        byte[] tagsBlob = r.readVarBytes();
        ByteArrayUtils.ByteReader tagsReader = new ByteArrayUtils.ByteReader(tagsBlob);
        ArrayList<String> tags = null;
        // An empty blob leaves tags null. write() passes null bytes for a null or empty list, so
        // an empty list comes back as null.
        if (tagsReader.hasRemaining()) {
            int tagCount = tagsReader.readUnsignedVarInt();
            tags = new ArrayList<String>(tagCount);
            // each call reads one tag into the list and returns the next index
            for (int i = 0; i < tagCount; i = ViewInflater.addNextString(tagsReader, tags, i, 1)) {
            }
        }
        this.attributeIds = tags;
        byte[] locationBlob = r.readVarBytes();
        // write() stores null bytes for a missing location, and NamePair.fromBytes decodes
        // whatever blob was stored.
        this.location = NamePair.fromBytes(locationBlob);
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter w) {
        w.writeVarString(this.elementId);
        w.writeVarString(this.name);
        w.writeVarString(this.categoryId);
        w.writeVarString(this.comment);
        w.writeVarString(this.locationComment);
        byte[] photoBlob = this.photo != null ? this.photo.toBytes() : null;
        w.writeVarBytes(photoBlob);
        w.writeByte(this.active ? 1 : 0);
        w.writeVarString(this.mapId);
        w.writeDoubleObject(this.topPercent);
        w.writeDoubleObject(this.leftPercent);
        byte[] tagsBlob = null;
        // Only a non-empty list produces a blob, e.g. ["a","b"] becomes a count of 2 followed by
        // two short strings, while [] and null both write null bytes.
        if (this.attributeIds != null && !this.attributeIds.isEmpty()) {
            ByteArrayUtils.ByteWriter tagsWriter = new ByteArrayUtils.ByteWriter();
            // The blob must start with the tag count that read() reads with readUnsignedVarInt,
            // followed by short strings.
            Iterator iterator = ViewInflater.startList(this.attributeIds, tagsWriter);
            while (iterator.hasNext()) {
                tagsWriter.writeShortString((String) iterator.next());
            }
            // The nested writer's bytes become a single var-length field of the outer stream.
            tagsBlob = tagsWriter.buffer.toByteArray();
        }
        w.writeVarBytes(tagsBlob);
        byte[] locationBlob = this.location != null ? this.location.toBytes() : null;
        w.writeVarBytes(locationBlob);
    }

    @Override
    public final boolean execute(Context context) {
        CachedBitmap photo = this.photo;
        // Upload the photo first; its returned reference is sent with the element
        if (photo != null && photo.hasImageData() && StringUtils.isBlank(photo.contentType)) {
            // Uploads to the Campaign/ElementPhotos folder using the photo's own file extension.
            String signedUrl = ServiceLocator.syncInfo.signPayload(
                    "picture",
                    photo.getFileExtension(),
                    "Campaign/ElementPhotos",
                    photo.data);
            if (!StringUtils.isBlank(signedUrl)) {
                // Storing the reference and calling sync() saves it with the queued action, so a
                // retry after a later failure finds contentType set and skips the upload.
                photo.contentType = signedUrl;
                sync();
            } else {
                // A blank reference means the upload failed; the element is not sent, and the
                // action is left for another attempt.
                return false;
            }
        }
        DataStore.Customer customer = new DataStore.Customer();
        customer.id = this.elementId;
        customer.name = this.name;
        customer.campaignCategoryId = this.categoryId;
        customer.comment = this.comment;
        customer.locationComment = this.locationComment;
        // Null when there is no photo, and otherwise whatever reference contentType holds.
        customer.photoUrl = photo != null ? photo.contentType : null;
        customer.active = this.active;
        customer.campaignMapId = this.mapId;
        customer.mapLocationTopPercent = this.topPercent;
        customer.mapLocationLeftPercent = this.leftPercent;
        customer.attributeIds = this.attributeIds;
        if (this.location != null) {
            DataStore.Coords coords = new DataStore.Coords();
            coords.name = this.location.name;
            coords.value = this.location.value;
            customer.location = coords;
        }
        // Only whether the reply is null matters here; its contents are not used.
        DataStore.Console console = ServiceLocator.syncInfo.buildCustomer(customer);
        if (console != null) {
            return true;
        }
        return false;
    }
}
