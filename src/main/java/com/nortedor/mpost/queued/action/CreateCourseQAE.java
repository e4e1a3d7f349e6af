/*
 * Queued action that sends a named list of Plan items, each with a label, reference and
 * technology, to replaceTags. The name and list are serialized with each item in its own
 * length-prefixed byte block, so an item can be read without knowing the reader's position in the
 * others.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Plan;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class CreateCourseQAE extends QueuedAction
{
	public String name;
	public final ArrayList<Plan> items = new ArrayList<Plan>();

	@Override
	public final void read(ByteReader r) throws IOException
	{
		name = r.readVarString();

		// The count includes blocks that turn out empty, so the list can end up shorter than this
		// number.
		final int size = r.readUnsignedVarInt();

		final ArrayList<Plan> items = this.items;
		// items is final and reused, so it is cleared to drop entries left from any earlier read.
		items.clear();

		for (int i = 0; i < size; ++i)
		{
			final byte[] entryBuffer = r.readVarBytes();
			final ByteReader entryReader = new ByteReader(entryBuffer);

			final Plan entry;

			// An empty block yields no entry instead of a null one, so the read list never holds
			// nulls.
			if (entryReader.hasRemaining())
			{
				entry = new Plan();
				entry.label = entryReader.readVarString();
				entry.reference = entryReader.readVarString();
				entry.technology = entryReader.readVarString();
			}
			else
				entry = null;

			if (entry != null)
				items.add(entry);
		}
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeVarString(name);

		final ArrayList<Plan> items = this.items;
		// The written count covers null items too. Each null item still takes one slot as null var
		// bytes.
		w.writeUnsignedVarInt(items.size());

		for (int i = 0; i < items.size(); ++i)
		{
			final Plan item = items.get(i);

			final byte[] entryBuffer;
			if (item != null)
			{
				final ByteWriter entryWriter = new ByteWriter();
				entryWriter.writeVarString(item.label);
				entryWriter.writeVarString(item.reference);
				entryWriter.writeVarString(item.technology);

				entryBuffer = entryWriter.buffer.toByteArray();
			}
			else
				entryBuffer = null;

			w.writeVarBytes(entryBuffer);
		}
	}

	@Override
	public final boolean execute(Context context)
	{
		return ServiceLocator.syncInfo.replaceTags(name, items);
	}
}
