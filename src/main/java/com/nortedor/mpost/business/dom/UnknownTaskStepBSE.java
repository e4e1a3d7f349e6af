/*
 * Provides a fallback step for task step rows whose type code matches no known subclass. It reads
 * and writes no content and reports TYPE_UNKNOWN.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class UnknownTaskStepBSE extends TaskStepBSE {

    public UnknownTaskStepBSE(TaskBSE task) {
        super(task);
    }
    public UnknownTaskStepBSE(TaskBSE task, TaskStepDAE innerObject) {
        super(task, innerObject);
    }


    @Override
    protected void serialize(Tools.Buffer.Writer writer) {
        // NOP
    }

    @Override
    protected void deserialize(Tools.Buffer.Reader reader) throws IOException {
       // NOP
    }

    @Override
    protected void serializeEndingData(Tools.Buffer.Writer writer) {
        // NOP
    }

    /**
     * Save stores this value as the row's type code and writes an empty serialization as its data.
     * Saving one of these steps therefore rewrites the row as an unknown step.
     */
    @Override
    public int getType() {
        return TYPE_UNKNOWN;
    }


}
