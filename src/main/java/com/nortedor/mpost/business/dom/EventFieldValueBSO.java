/*
 * Carries one event field value between the mobile-guard manager objects, a compact binary form
 * and a Base64 string. buildFromMGE copies a manager object and turns its picture URL and video
 * key into MediaFileBSO descriptors. serializeAsBuffer writes the field id, the type code, a
 * type-specific value buffer and the picture and video buffers in that order, and buildFromBuffer
 * reads them back in the same order, so both sides must change together. The Type code decides
 * which single value field is written and read.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventFieldValueBSO {

    public String FieldID;
    public int Type;
    public String StringValue;
    public Date DateValue;
    public double DoubleValue;
    public boolean BoolValue;
    public int IntValue;

    public GpsLocationBSO GpsValue;
    public MediaFileBSO Picture;
    public MediaFileBSO Video;
    /**
     * In the binary form this flag is written only with TYPE_STRING values.
     */
    public boolean ValueIsGdprPersonal;

    /**
     * Type codes that pick the value field in the typed buffer; any other code writes and reads no
     * value.
     */
    public static final int TYPE_STRING     = 1;
    public static final int TYPE_INT        = 2;
    public static final int TYPE_DATE       = 3;
    public static final int TYPE_BOOL       = 4;
    public static final int TYPE_GPS        = 5;
    public static final int TYPE_DOUBLE      = 6;

    public static EventFieldValueBSO buildFromMGE(IMobileGuardManager.EventFieldValueMGE mgeObject) {
        final EventFieldValueBSO result;
        if (mgeObject != null) {
            result = new EventFieldValueBSO();
            result.FieldID = mgeObject.FieldID;
            result.Type = mgeObject.Type;
            result.StringValue = mgeObject.StringValue;
            result.IntValue = mgeObject.IntValue;
            result.DoubleValue = mgeObject.DoubleValue;
            result.DateValue = mgeObject.DateValue;
            result.BoolValue = mgeObject.BoolValue;
            result.GpsValue = GpsLocationBSO.buildFromMGE(mgeObject.GpsValue);
            result.ValueIsGdprPersonal = mgeObject.ValueIsGdprPersonal;

            if (!Tools.Strings.isEmpty(mgeObject.PictureURL)) {
                // The picture is referenced by server URL and the video by an AWS key, each with
                // its own personal-data flag from the manager object.
                final FileDescriptorBSO picDescriptor = new FileDescriptorBSO(FileDescriptorBSO.TYPE_SERVER, mgeObject.PictureURL);
                result.Picture = new MediaFileBSO(picDescriptor, mgeObject.PictureIsGdprPersonal);
            }
            if (!Tools.Strings.isEmpty(mgeObject.AWSVideo)) {
                final FileDescriptorBSO videoDescriptor = new FileDescriptorBSO(FileDescriptorBSO.TYPE_AWS, mgeObject.AWSVideo);
                result.Video = new MediaFileBSO(videoDescriptor, mgeObject.AWSVideoIsGdprPersonal);
            }
        } else {
            result = null;
        }
        return result;
    }

    public static List<EventFieldValueBSO> buildFromMGE(List<IMobileGuardManager.EventFieldValueMGE> mgeList) {
        final List<EventFieldValueBSO> result;
        if (mgeList!= null) {
            // The output keeps the input size and order; a null entry maps to a null entry, and a
            // null list gives null.
            result = new ArrayList<>(mgeList.size());
            for (IMobileGuardManager.EventFieldValueMGE mge: mgeList) {
                result.add(EventFieldValueBSO.buildFromMGE(mge));
            }
        } else {
            result = null;
        }
        return result;
    }

    public static EventFieldValueBSO buildFromBuffer(byte[] buffer) {
        final EventFieldValueBSO result;
        final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
        // A buffer with no data gives null rather than a blank object.
        if (reader.hasMoreData()) {
            result = new EventFieldValueBSO();
            try {
                result.FieldID = reader.pullString();
                result.Type = reader.pullInt();
                // The typed value is read after Type because Type chooses how its sub-buffer is
                // parsed.
                result.deserializeTypedValueBuffer(reader.pullBuffer());
                result.Picture = MediaFileBSO.buildFromBuffer(reader.pullBuffer());
                result.Video = MediaFileBSO.buildFromBuffer(reader.pullBuffer());
            } catch (IOException e) {
                // An incomplete buffer leaves the remaining fields unset
            }
        } else {
            result = null;
        }
        return result;
    }

    private void deserializeTypedValueBuffer(byte[] buffer) throws IOException {
        final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
        // An empty sub-buffer leaves the value fields at their defaults, matching the null buffer
        // written for unknown types.
        if (reader.hasMoreData()) {
            switch (this.Type) {
                case TYPE_STRING:
                // The string is followed by its personal-data flag, the same order
                // getTypedValueBuffer writes them.
                this.StringValue = reader.pullString();
                this.ValueIsGdprPersonal = reader.pullBool();
                break;
                case TYPE_INT:
                this.IntValue = reader.pullInt();
                break;
                case TYPE_DOUBLE:
                this.DoubleValue = reader.pullDouble();
                break;
                case TYPE_DATE:
                this.DateValue = reader.pullDate();
                break;
                case TYPE_BOOL:
                this.BoolValue = reader.pullBool();
                break;
                case TYPE_GPS:
                // GPS is nested as its own buffer and parsed by GpsLocationBSO.
                this.GpsValue = GpsLocationBSO.buildFromBuffer(reader.pullBuffer());
                break;
            }

        }

    }

    public static EventFieldValueBSO buildFromString(String buffer) {
        final EventFieldValueBSO result;
        final byte[] binaryData;
        if (!Tools.Strings.isEmpty(buffer)) {
            // Decodes with Base64.DEFAULT, the same flag serializeAsString uses; an empty string
            // skips decoding and passes null on.
            binaryData = Base64.decode(buffer, Base64.DEFAULT);
        } else {
            binaryData = null;
        }
        result = EventFieldValueBSO.buildFromBuffer(binaryData);
        return result;
    }

    public byte[] serializeAsBuffer() {
        final Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putString(this.FieldID);
        writer.putInt(this.Type);
        writer.putBuffer(getTypedValueBuffer());
        // Absent media are written as null buffers so the reader still finds the same sequence of
        // entries.
        writer.putBuffer(this.Picture != null ? this.Picture.serializeAsBuffer() : null);
        writer.putBuffer(this.Video != null ? this.Video.serializeAsBuffer() : null);

        return writer.getBuffer();
    }

    private byte[] getTypedValueBuffer() {
        final Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        byte[] result = null;
        switch(this.Type) {
            case TYPE_STRING:
                writer.putString(this.StringValue);
                writer.putBool(this.ValueIsGdprPersonal);
                break;
            case TYPE_INT:
                writer.putInt(this.IntValue);
                break;
            case TYPE_DOUBLE:
                writer.putDouble(this.DoubleValue);
                break;
            case TYPE_DATE:
                writer.putDate(this.DateValue);
                break;
            case TYPE_BOOL:
                writer.putBool(this.BoolValue);
                break;
            case TYPE_GPS:
                writer.putBuffer(this.GpsValue != null ? this.GpsValue.serializeAsBuffer() : null);
                break;
        }
        // A type code outside the constants writes nothing, so null is returned instead of an
        // empty array.
        if (writer.getSize() > 0) {
            result = writer.getBuffer();
        }
        return result ;
    }

    public String serializeAsString() {
        final String result;
        final byte[] buffer = this.serializeAsBuffer();
        // Base64.DEFAULT output includes line breaks, which Base64.decode with the same flag
        // accepts in buildFromString.
        if (buffer != null && buffer.length > 0) {
            result = Base64.encodeToString(buffer, Base64.DEFAULT);
        } else {
            result = null;
        }
        return result;
    }
}
