/*
 * LabelProvider whose record key is always the fixed string InstructionHeader.
 */
package app.listeners;

import app.sync.LabelProvider;

public final class InstructionHeaderProvider implements LabelProvider {

    @Override
    public final String getRecordKey() {
        return "InstructionHeader";
    }
}
