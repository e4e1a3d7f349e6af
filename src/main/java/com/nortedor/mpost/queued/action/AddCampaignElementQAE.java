/*
 * Queued action that creates a campaign element on the server. execute() uploads the photo if it
 * has no upload key yet, then copies every field into a DataStore.Customer and succeeds when
 * syncInfo.buildCustomer returns non-null. read and write share a fixed field order, with nullable
 * doubles and variable-length blocks for the photo, the attribute ids and the location. The long
 * constructor turns the UI's picture and scanned tag into these serializable forms.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.NamePair;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.business.dom.ScannedTagBSE;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddCampaignElementQAE extends QueuedAction {
    public String name;
    public String categoryId;
    public String comment;
    public String locationComment;
    public CachedBitmap photo;
    public boolean active;
    public String mapId;
    public Double topPercent;
    public Double leftPercent;
    public List<String> attributeIds;
    public NamePair location;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.name = reader.readVarString();
        this.categoryId = reader.readVarString();
        this.comment = reader.readVarString();
        this.locationComment = reader.readVarString();
        this.photo = CachedBitmap.fromBytes(reader.readVarBytes());
        this.active = reader.readBoolean();
        this.mapId = reader.readVarString();
        this.topPercent = reader.readNullableDouble();
        this.leftPercent = reader.readNullableDouble();
        // Attribute ids sit in their own nested byte block: a varint count, then one short string
        // per id.
        byte[] optionsBytes = reader.readVarBytes();
        List<String> list = null;
        ByteReader optionsReader = new ByteReader(optionsBytes);
        // When the block has nothing to read, attributeIds stays null.
        if (optionsReader.hasRemaining()) {
            int count = optionsReader.readUnsignedVarInt();
            ArrayList<String> options = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                String option = optionsReader.readShortString();
                options.add(option);
            }
            list = options;
        }
        this.attributeIds = list;
        this.location = NamePair.fromBytes(reader.readVarBytes());
    }

    @Override
    public final void write(ByteWriter writer) {
        byte[] optionsBytes = null;
        writer.writeVarString(this.name);
        writer.writeVarString(this.categoryId);
        writer.writeVarString(this.comment);
        writer.writeVarString(this.locationComment);

        CachedBitmap cachedBitmap = this.photo;
        writer.writeVarBytes(cachedBitmap != null ? cachedBitmap.toBytes() : null);
        writer.writeByte(this.active ? (byte) 1 : (byte) 0);
        writer.writeVarString(this.mapId);
        writer.writeDoubleObject(this.topPercent);
        writer.writeDoubleObject(this.leftPercent);
        List<String> list = this.attributeIds;
        // A null list and an empty list both write a null block rather than a block with a zero
        // count.
        if (list != null && !list.isEmpty()) {
            ByteWriter optionsWriter = new ByteWriter();
            List<String> options = this.attributeIds;
            optionsWriter.writeUnsignedVarInt(options.size());
            for (String option : options) {
                optionsWriter.writeShortString(option);
            }
            optionsBytes = optionsWriter.buffer.toByteArray();
        }
        writer.writeVarBytes(optionsBytes);
        NamePair namePair = this.location;
        writer.writeVarBytes(namePair != null ? namePair.toBytes() : null);
    }

    @Override
    public final boolean execute(Context context) {
        CachedBitmap cachedBitmap = this.photo;
        // The photo is uploaded only when it has image data and no contentType. The returned key
        // is kept in contentType and later sent as photoUrl.
        if (cachedBitmap != null && cachedBitmap.hasImageData() && StringUtils.isEmpty(this.photo.contentType)) {
            String extension = cachedBitmap.getFileExtension();
            CachedBitmap elementPhoto = this.photo;
            String result = ServiceLocator.syncInfo.signPayload("picture", extension, "Campaign/ElementPhotos", elementPhoto.data);
            // A failed upload returns false before any element is created.
            if (StringUtils.isEmpty(result)) return false;
            elementPhoto.contentType = result;
            // sync() runs after contentType is set, so it sees the photo already marked with its
            // upload key.
            sync();
        }
        DataStore.Customer config = new DataStore.Customer();
        config.name = this.name;
        config.campaignCategoryId = this.categoryId;
        config.comment = this.comment;
        config.locationComment = this.locationComment;
        CachedBitmap uploadedPhoto = this.photo;
        // photoUrl is the photo's contentType, which is null when no photo is attached.
        config.photoUrl = uploadedPhoto != null ? uploadedPhoto.contentType : null;
        config.active = this.active;
        config.campaignMapId = this.mapId;
        config.mapLocationTopPercent = this.topPercent;
        config.mapLocationLeftPercent = this.leftPercent;
        config.attributeIds = this.attributeIds;
        NamePair elementLocation = this.location;
        // The scanned tag id and technology become the element's location coords; with no tag,
        // location is left unset.
        if (elementLocation != null) {
            DataStore.Coords coords = new DataStore.Coords();
            coords.name = elementLocation.name;
            coords.value = elementLocation.value;
            config.location = coords;
        }
        return ServiceLocator.syncInfo.buildCustomer(config) != null;
    }

    public AddCampaignElementQAE() {
    }

    public AddCampaignElementQAE(int ignored) {
    }

    public AddCampaignElementQAE(String name, String categoryId, String comment, String locationComment,
            PictureHolderBSE picture, boolean active, String mapId, double topPercent, double leftPercent,
            List<String> attributeIds, ScannedTagBSE tag) {
        this.name = name;
        this.categoryId = categoryId;
        this.comment = comment;
        this.locationComment = locationComment;
        this.photo = CachedBitmap.fromPicture(picture);
        this.active = active;
        this.mapId = mapId;
        // The primitive doubles are boxed here, so an element built by this constructor always
        // serializes non-null percentages.
        this.topPercent = topPercent;
        this.leftPercent = leftPercent;
        this.attributeIds = attributeIds;
        this.location = tag != null ? new NamePair(tag.getTagID(), tag.getTechnology()) : null;
    }
}
