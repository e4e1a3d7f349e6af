/*
 * Keeps only the five most recent trace messages in memory instead of writing them anywhere.
 * removeStoredMessages hands back a copy and empties the store. Null messages are skipped.
 */
package com.nortedor.shared.empty;

import com.nortedor.shared.ITraceHandler;

import java.util.ArrayList;
import java.util.List;

public class EmptyTraceHandler implements ITraceHandler {

    @Override
    public void trace(String message) {
        if(message != null) {

            synchronized (m_storedMessages) {
                m_storedMessages.add(message);

                // Drops the oldest entry once a sixth arrives, so the list never holds more than
                // five.
                if(m_storedMessages.size() > 5)
                    m_storedMessages.remove(0);
            }
        }
    }

    public List<String> removeStoredMessages() {
        synchronized (m_storedMessages) {
            List<String> result = new ArrayList<>(m_storedMessages);
            m_storedMessages.clear();
            return result;
        }
    }

    /**
     * Also serves as the lock for both methods, so adds and drains never interleave.
     */
    private final List<String> m_storedMessages = new ArrayList<>();
}
