/*
 * Queued action that uploads a visitor held locally as a PersonAdded row. The JPEG photo, if there
 * is one, is uploaded first and its key saved as pictureUrl. syncInfo.buildConfig then creates the
 * person, a Person row is inserted if its id is new, and the pending row gets the server id. read
 * and write carry only the row id and the photo bytes.
 */
package com.nortedor.mpost.queued.action;

import app.sync.FileCache;

import app.model4.Person;
import app.model4.PersonAdded;

import app.util.BitmapUtils;
import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import app.sync2.NameIdResolver;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

public class AddPersonQAE extends QueuedAction {
    public long personId;
    public byte[] personPhoto;

    public AddPersonQAE() {
    }

    public AddPersonQAE(long personId, Bitmap photo) {
        this.personId = personId;
        // The photo is compressed to JPEG at quality 90 here, which matches the jpg extension used
        // for the upload.
        this.personPhoto = BitmapUtils.toBytes(photo, Bitmap.CompressFormat.JPEG, 90);
    }

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.personId = reader.readLong();
        this.personPhoto = reader.readBytes();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeLong(this.personId);
        writer.writeByteArray(this.personPhoto);
    }

    @Override
    public final boolean execute(Context context) {
        boolean valid = true;
        PersonAdded stored = new PersonAdded();
        // If the pending row no longer exists, the method returns true without calling the server.
        if (stored.loadById(context, this.personId)) {
            if (this.personPhoto != null && this.personPhoto.length > 0) {
                String result = ServiceLocator.syncInfo.signPayload("personPicture", "jpg", "Visitor", this.personPhoto);
                if (!StringUtils.isEmpty(result)) {
                    stored.pictureUrl = result;
                    stored.updateFromContext(context);

                    // After a successful upload the bytes are cached under a file name derived
                    // from the key and dropped from this object. A later write() then stores no
                    // photo, and a retry does not upload it again.
                    FileCache.savePostFile(context, StringUtils.toFileName(result), this.personPhoto);
                    this.personPhoto = null;

                    sync();
                } else {
                    valid = false;
                }
            }

            if (valid) {
                DataStore.Config config = new DataStore.Config();
                config.type = stored.type;
                config.firstName = stored.firstname;
                config.lastName = stored.lastname;
                config.companyName = stored.company;
                config.isRecurrentVisitor = stored.isRecurrentVisitor;
                config.pictureUrl = stored.pictureUrl;

                DataStore.Holder holder = ServiceLocator.syncInfo.buildConfig(config);
                if (holder != null) {
                    DataStore.Config configRef = holder.config;
                    if (configRef != null) {
                        Person person = new Person();
                        String configId = configRef.id;
                        if (!person.loadByStringId(context, configId)) {
                            person.id = configId;
                            person.type = config.type;
                            person.firstName = config.firstName;
                            person.lastName = config.lastName;
                            if (!StringUtils.isEmpty(config.companyName)) {
                                // A company name is turned into a company id through
                                // NameIdResolver's id map.
                                person.personCompanyId = NameIdResolver.resolveId(context, NameIdResolver.loadIdMap(context), config.companyName);
                            }
                            person.isRecurrentVisitor = config.isRecurrentVisitor;
                            person.pictureUrl = config.pictureUrl;
                            // Every person inserted here is marked allowed.
                            person.allowed = true;
                            person.stateDate = configRef.stateDate;
                            person.insertFromContext(context);
                        }
                        stored.serverId = configId;
                        stored.updateFromContext(context);
                    }
                } else {
                    // A null holder returns false. The picture key is already saved on the pending
                    // row, so a retry reuses it.
                    return false;
                }
            }
        }
        return valid;
    }
}
