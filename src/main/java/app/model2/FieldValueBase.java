/*
 * Base for task step values that keep a subclass-specific payload as Base64 text in the record's
 * data field, together with an int type code. Loading goes through create, which picks the
 * subclass by code, and the entity constructor, which decodes the text and calls readPayload.
 * Saving goes through sync, which calls writePayload and stores the encoded result and code before
 * the record itself is synced.
 */
package app.model2;

import android.util.Base64;

import app.model4.TaskStep;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;

public abstract class FieldValueBase extends SyncedEntity<TaskStep>
{
    @Override
    public final void sync(ItemAction context, boolean logging) {

        // Encoding happens before super.sync so the stored record carries the current payload and
        // code, not the ones read at load time.
        ByteWriter buffer = new ByteWriter();
        writePayload(buffer);

        entity.type = getTypeCode();
        entity.data = Base64.encodeToString(buffer.buffer.toByteArray(), Base64.DEFAULT);
        super.sync(context, logging);
    }

    public static FieldValueBase create(Task parent, TaskStep entity)
    {
        // Picks the subclass from the stored type code.
        FieldValueBase ret = null;

        // Returns null for a null entity; codes 1 to 3 map to the cases below, and any other code
        // gets a BlankFieldValue.
        if (entity != null) {

            switch (entity.type) {

                case 1:
                    ret = new PhotoItem(parent, entity);
                    break;
                case 2:
                    ret = new GpsFieldValue(parent, entity);
                    break;
                case 3:
                    ret = new TextStep(parent, entity);
                    break;
                default:
                    ret = new BlankFieldValue(parent, entity);
                    break;
            }
        }

        return ret;
    }

    public FieldValueBase(Task task)
    {
        super();
        entity.taskId = task != null ? task.getId() : null;
    }

    public FieldValueBase(String key)
    {
        super(key);
    }

    /**
     * readPayload runs inside this constructor, before subclass field initializers, so subclass
     * fields filled there must not have initializers or those would overwrite them. Empty data
     * gives the reader a null buffer, and any exception leaves the fields at their defaults.
     */
    public FieldValueBase(Task task, TaskStep entity)
    {
        super(entity);
        this.entity.taskId = task != null ? task.getId() : null;

        if (entity != null) {

            try {

                byte[] buffer = !StringUtils.isEmpty(entity.data) ? Base64.decode(entity.data, Base64.DEFAULT) : null;
                readPayload(new ByteReader(buffer));

            } catch (Exception e) {
                // Ignore problems.
            }
        }
    }

    /**
     * Returns 0 when not started, 1 when started but without an end date, and 2 when both dates
     * are set.
     */
    public final int getFillState() {

        return entity.startDate == null ? 0 : (entity.endDate == null ? 1 : 2);
    }

    public abstract int getTypeCode();

    public abstract void readPayload(ByteReader reader) throws IOException;

    public abstract void writeCompact(ByteWriter writer);

    public abstract void writePayload(ByteWriter writer);
}
