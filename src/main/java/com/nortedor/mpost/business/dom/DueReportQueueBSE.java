/*
 * A first-in, first-out queue of due report IDs that ignores empty IDs. It is stored as an
 * unsigned count followed by that many strings.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class DueReportQueueBSE {

	private final List<String> m_dueReportIDs = new ArrayList<String>();

	public void add(String dueReportID) {

		if (Tools.Strings.isEmpty(dueReportID) == false) {

			m_dueReportIDs.add(dueReportID);
		}
	}

	/**
	 * Removes and returns the oldest ID, or null when the queue is empty.
	 */
	public String pull() {

		String dueReportID = null;

		if (!m_dueReportIDs.isEmpty()) {

			dueReportID = m_dueReportIDs.get(0);

			m_dueReportIDs.remove(0);
		}

		return dueReportID;
	}

	/**
	 * Returns null if the buffer is empty, the count is 0, the count cannot be read, or no
	 * non-empty ID was read. A failure partway through keeps the IDs read before it: with a count
	 * of 3 and an unreadable second string, the queue holds only the first ID.
	 */
	public static DueReportQueueBSE buildFromBuffer(byte[] binary) {

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(binary);

		if (reader.hasMoreData()) {

			try {

				final int count = reader.pullUInt();

				if (count > 0) {

					final DueReportQueueBSE ret = new DueReportQueueBSE();

					try {

						for (int i = 0; i < count; i++) {

							final String dueReportID = reader.pullString();

							if (Tools.Strings.isEmpty(dueReportID) == false) {

								ret.m_dueReportIDs.add(dueReportID);
							}
						}

						if (ret.m_dueReportIDs.isEmpty()) {

							return null;
						}
					} catch (Exception e) {
						// A read error keeps the IDs read so far
					}

					return ret.m_dueReportIDs.isEmpty() ? null : ret;
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * An empty queue writes a count of 0, and buildFromBuffer turns that back into null rather
	 * than an empty queue.
	 */
	public byte[] serializeAsBuffer() {

		final Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		writer.putUInt(m_dueReportIDs.size());

		for (String dueReportID : m_dueReportIDs) {

			writer.putString(dueReportID);
		}

		return writer.getBuffer();
	}
}
