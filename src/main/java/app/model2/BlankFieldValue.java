/*
 * Field value with type code 0 and an empty payload. FieldValueBase.create falls back to it for
 * any unrecognised stored code. Its read and write methods do nothing, so sync stores an empty
 * data string.
 */
package app.model2;

import app.model4.TaskStep;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

public class BlankFieldValue extends FieldValueBase
{
    public BlankFieldValue(Task task)
    {
        super(task);
    }

    public BlankFieldValue(Task task, TaskStep entity)
    {
        super(task, entity);
    }

    @Override
    public final int getTypeCode() {
        return 0;
    }

    @Override
    public final void readPayload(ByteReader reader) {

    }

    @Override
    public final void writePayload(ByteWriter writer) {

    }

    @Override
    public final void writeCompact(ByteWriter writer) {

    }
}
