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

/**
 * Queues creation of a campaign element. Its photo is uploaded first if needed, then the element
 * is sent through buildCustomer.
 */
public class AddCampaignElementQAE extends QueuedAction {
    public String campaignId;
    public String elementCode;
    public String elementTitle;
    public String elementDescription;
    public CachedBitmap elementPhoto;
    public boolean isRequired;
    public String elementType;
    public Double elementLatitude;
    public Double elementLongitude;
    public List<String> elementOptions;
    public NamePair elementLocation;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.campaignId = reader.readVarString();
        this.elementCode = reader.readVarString();
        this.elementTitle = reader.readVarString();
        this.elementDescription = reader.readVarString();
        this.elementPhoto = CachedBitmap.fromBytes(reader.readVarBytes());
        this.isRequired = reader.readBoolean();
        this.elementType = reader.readVarString();
        this.elementLatitude = reader.readNullableDouble();
        this.elementLongitude = reader.readNullableDouble();
        // Options sit in their own nested byte block: a count, then each option. For example,
        // ["A","B"] is written as 2, "A", "B".
        byte[] optionsBytes = reader.readVarBytes();
        List<String> list = null;
        ByteReader optionsReader = new ByteReader(optionsBytes);
        // When the block has nothing to read, elementOptions stays null.
        if (optionsReader.hasRemaining()) {
            int count = optionsReader.readUnsignedVarInt();
            ArrayList<String> options = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                String option = optionsReader.readShortString();
                options.add(option);
            }
            list = options;
        }
        this.elementOptions = list;
        this.elementLocation = NamePair.fromBytes(reader.readVarBytes());
    }

    @Override
    public final void write(ByteWriter writer) {
        byte[] optionsBytes = null;
        writer.writeVarString(this.campaignId);
        writer.writeVarString(this.elementCode);
        writer.writeVarString(this.elementTitle);
        writer.writeVarString(this.elementDescription);

        CachedBitmap cachedBitmap = this.elementPhoto;
        writer.writeVarBytes(cachedBitmap != null ? cachedBitmap.toBytes() : null);
        // The boolean is written as one byte, 1 or 0, to match readBoolean.
        writer.writeByte(this.isRequired ? (byte) 1 : (byte) 0);
        writer.writeVarString(this.elementType);
        writer.writeDoubleObject(this.elementLatitude);
        writer.writeDoubleObject(this.elementLongitude);
        List<String> list = this.elementOptions;
        // Null and empty lists both write no options block, so both read back as null.
        if (list != null && !list.isEmpty()) {
            ByteWriter optionsWriter = new ByteWriter();
            List<String> options = this.elementOptions;
            optionsWriter.writeUnsignedVarInt(options.size());
            for (String option : options) {
                optionsWriter.writeShortString(option);
            }
            optionsBytes = optionsWriter.buffer.toByteArray();
        }
        writer.writeVarBytes(optionsBytes);
        NamePair namePair = this.elementLocation;
        writer.writeVarBytes(namePair != null ? namePair.toBytes() : null);
    }

    @Override
    public final boolean execute(Context context) {
        CachedBitmap cachedBitmap = this.elementPhoto;
        // Uploads only when there is image data and no upload key has been stored yet.
        if (cachedBitmap != null && cachedBitmap.hasImageData() && StringUtils.isEmpty(this.elementPhoto.contentType)) {
            String extension = cachedBitmap.getFileExtension();
            CachedBitmap elementPhoto = this.elementPhoto;
            String result = ServiceLocator.syncInfo.signPayload("picture", extension, "Campaign/ElementPhotos", elementPhoto.data);
            // A failed upload fails the action before anything is built.
            if (StringUtils.isEmpty(result)) return false;
            elementPhoto.contentType = result;
            // Persisting right after the upload keeps the key in contentType, even if
            // buildCustomer below fails.
            sync();
        }
        // The fields hold, in order, the element's name, category, comment, location comment,
        // photo, active flag, map, top and left map percentages and attributes (see the
        // constructor EditElementViewModel calls).
        DataStore.Customer config = new DataStore.Customer();
        config.name = this.campaignId;
        config.campaignCategoryId = this.elementCode;
        config.comment = this.elementTitle;
        config.locationComment = this.elementDescription;
        CachedBitmap uploadedPhoto = this.elementPhoto;
        // The server gets the upload key, not the image bytes. The value is null when there is no
        // photo.
        config.photoUrl = uploadedPhoto != null ? uploadedPhoto.contentType : null;
        config.active = this.isRequired;
        config.campaignMapId = this.elementType;
        config.mapLocationTopPercent = this.elementLatitude;
        config.mapLocationLeftPercent = this.elementLongitude;
        config.attributeIds = this.elementOptions;
        NamePair elementLocation = this.elementLocation;
        // The location is sent as name/value coordinates only when it is set.
        if (elementLocation != null) {
            DataStore.Coords coords = new DataStore.Coords();
            coords.name = elementLocation.name;
            coords.value = elementLocation.value;
            config.location = coords;
        }
        // Success means buildCustomer returned a result.
        return ServiceLocator.syncInfo.buildCustomer(config) != null;
    }

    public AddCampaignElementQAE() {
    }

    public AddCampaignElementQAE(int ignored) {
    }

    public AddCampaignElementQAE(String name, String categoryId, String comment, String locationComment,
            PictureHolderBSE picture, boolean active, String mapId, double topPercent, double leftPercent,
            List<String> attributeIds, ScannedTagBSE tag) {
        this.campaignId = name;
        this.elementCode = categoryId;
        this.elementTitle = comment;
        this.elementDescription = locationComment;
        this.elementPhoto = CachedBitmap.fromPicture(picture);
        this.isRequired = active;
        this.elementType = mapId;
        this.elementLatitude = topPercent;
        this.elementLongitude = leftPercent;
        this.elementOptions = attributeIds;
        this.elementLocation = tag != null ? new NamePair(tag.getTagID(), tag.getTechnology()) : null;
    }
}
