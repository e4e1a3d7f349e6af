/*
 * Task step that carries a label and a hint and is serialised through the FieldValueBase payload
 * hooks under type code 3.
 */
package app.model2;

import app.model4.TaskStep;
import app.util.ByteArrayUtils;
import java.io.IOException;

public class TextStep extends FieldValueBase {
    public String hint;
    public String label;

    public TextStep(Task task) {
        super(task);
    }

    @Override
    public final void readPayload(ByteArrayUtils.ByteReader reader) throws IOException {
        this.label = reader.readShortString();
        this.hint = reader.readShortString();
    }

    @Override
    public final int getTypeCode() {
        return 3;
    }

    @Override
    public final void writePayload(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(this.label);
        writer.writeShortString(this.hint);
    }

    /**
     * The compact form keeps only the hint, so the label is not part of it.
     */
    @Override
    public final void writeCompact(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(this.hint);
    }

    public TextStep(Task task, TaskStep step) {
        super(task, step);
    }
}
