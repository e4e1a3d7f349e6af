/*
 * Wraps an AWSFile as a synced entity, exposing its remote name, local file name and upload flag.
 * On delete it also removes the local copy from the mPost cache directory.
 */
package app.model2;

import app.model4.AWSFile;
import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.SyncedEntity;

import java.io.File;

public class MediaFile extends SyncedEntity<AWSFile> {

    public MediaFile(MediaType type) {
        String mediaType = null;
        // video and audio map to the type strings stored on the wrapped entity.
        switch (type) {
            case video:
                mediaType = "video";
                break;
            case audio:
                mediaType = "audio";
                break;
        }
        entity.type = mediaType;
    }


    public MediaFile(AWSFile timelineEvent) {
        super(timelineEvent);
    }

    public MediaFile(String id) {
       super(id);
    }

    public MediaFile() {}

    public final String getRemoteUrl() {
        return entity.awsFilename;
    }

    public final String getFileName() {
        return entity.localeFilename;
    }

    public final boolean isUploaded() {
        return entity.extraFlag;
    }

    @Override
    public final void delete() {
        // Errors while locating or deleting the local file are ignored, so super.delete still
        // runs.
        try {
            File localFile = new File(FileCache.getOrCreateDirectory(AppBootstrap.appContext, "mPost"), getFileName());
            if (localFile.exists()) {
                localFile.delete();
            }
        } catch (Exception ignore) {
        }
        super.delete();
    }
}
