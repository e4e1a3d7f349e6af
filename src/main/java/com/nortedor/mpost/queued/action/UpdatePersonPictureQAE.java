/*
 * Uploads a person's picture, then records the resulting reference both on the server and in the
 * local Person row. execute() uploads only while pictureUrl is blank, caches the bytes locally and
 * saves the lighter action, then confirms the person and the reference with the sync service
 * before updating the Person row.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Person;
import app.sync.QueuedAction;
import app.sync.FileCache;
import app.util.StringUtils;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;

public class UpdatePersonPictureQAE extends QueuedAction {

    public String personId;
    public byte[] pictureData;
    /**
     * Blank until an upload succeeds; once it is set, retries skip the upload.
     */
    public String pictureUrl;

    public UpdatePersonPictureQAE() {
    }

    public UpdatePersonPictureQAE(int ignored) {
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader r) throws IOException {
        this.personId = r.readShortString();
        this.pictureData = r.readBytes();
        // The order must match write(): short string, bytes, string.
        this.pictureUrl = r.readString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter w) {
        w.writeShortString(this.personId);
        w.writeByteArray(this.pictureData);
        w.writeString(this.pictureUrl);
    }

    @Override
    public final boolean execute(Context context) {
        if (StringUtils.isBlank(this.pictureUrl)) {
            String fileName = ServiceLocator.syncInfo.signPayload(
                    "personPicture",
                    "jpg",
                    "Visitor",
                    this.pictureData);
            // Assigned even when blank, so a failed upload leaves the field blank and the next
            // attempt uploads again.
            this.pictureUrl = fileName;
            if (!StringUtils.isBlank(fileName)) {
                // Keep a local copy and drop the raw bytes from the queued action
                FileCache.savePostFile(context, StringUtils.toFileName(fileName), this.pictureData);
                this.pictureData = null;
                // Saving here means a later retry already has the url and never needs the dropped
                // bytes.
                sync();
            }
        }
        boolean ok = false;
        if (!StringUtils.isBlank(this.pictureUrl)) {
            ok = ServiceLocator.syncInfo.matchCredentials(this.personId, this.pictureUrl);
            if (ok) {
                Person person = new Person();
                // A missing local person still counts as success once the server call has returned
                // true.
                if (person.loadByStringId(context, this.personId)) {
                    person.pictureUrl = this.pictureUrl;
                    person.updateFromContext(context);
                }
            }
        }

        return ok;
    }
}
