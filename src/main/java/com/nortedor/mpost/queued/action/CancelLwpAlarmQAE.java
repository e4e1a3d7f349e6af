/*
 * Queued action that sends an lwp id with an optional alarm, made of a type byte and an int value,
 * through hasRange2. The alarm is nested in its own byte block, so an absent alarm is written as
 * an empty block and read back as null.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore.Range;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

public class CancelLwpAlarmQAE extends QueuedAction
{
	public int lwpId;
	public Range alarm;

	@Override
	public final void read(ByteReader r) throws IOException
	{
		lwpId = r.readInt();

		// Reset first so that a reader without the alarm block, or with an empty one, leaves no
		// earlier alarm behind.
		alarm = null;

		if (r.hasRemaining())
		{
			final ByteReader alarmReader = new ByteReader(r.readBytes());
			if (alarmReader.hasRemaining())
			{
				alarm = new Range();

				alarm.type = alarmReader.readByte();
				alarm.value = alarmReader.readInt();
			}
		}
	}

	@Override
	public final void write(ByteWriter w)
	{
		try
		{
			w.writeInt(lwpId);

			final BufferedByteStream bs = new ByteArrayUtils.ByteWriter.BufferedByteStream();
			if (alarm != null)
			{
				// Only the low 8 bits of the type are written.
				bs.write(alarm.type & 0xff);

				// value as a big-endian int
				final int value = alarm.value;
				// For value 258, the bytes are 0, 0, 1, 2. For -1, all four bytes are 0xff.
				final byte[] valueBytes = new byte[4];
				valueBytes[3] = (byte) (value & 0xff);
				valueBytes[2] = (byte) (value >> 8 & 0xff);
				valueBytes[1] = (byte) (value >> 16 & 0xff);
				valueBytes[0] = (byte) (value >> 24 & 0xff);
				bs.write(valueBytes, 0, 4);
			}

			w.writeByteArray(bs.toByteArray());
		}
		catch (Throwable t)
		{
			// Checked exceptions pass through unwrapped, although write() declares none.
			throw rethrow(t);
		}
	}

	@Override
	public final boolean execute(Context context)
	{
		return ServiceLocator.syncInfo.hasRange2(lwpId, alarm);
	}

	/**
	 * The unchecked cast to the type variable is erased, so any Throwable, checked or not, is
	 * thrown as is. The RuntimeException return type lets callers write throw rethrow(t) so the
	 * compiler sees the branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
