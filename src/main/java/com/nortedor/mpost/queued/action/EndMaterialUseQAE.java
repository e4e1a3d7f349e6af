package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued end of a material use.
 */
public class EndMaterialUseQAE extends QueuedAction
{
	public String userId;
	public String materialId;
	public int minutes;
	public String taskOccurrenceId;

	public EndMaterialUseQAE()
	{
	}

	public EndMaterialUseQAE(int unused)
	{
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		userId = r.readShortString();
		materialId = r.readShortString();
		minutes = r.readInt();
		// The occurrence id is optional on read: data that ends after minutes gives a null id, but
		// write() always writes one.
		taskOccurrenceId = r.hasRemaining() ? r.readShortString() : null;
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(userId);
		w.writeShortString(materialId);
		w.writeInt(minutes);
		w.writeShortString(taskOccurrenceId);
	}

	@Override
	public final boolean execute(Context context)
	{
		// In this call minutes comes before materialId.
		return ServiceLocator.syncInfo.endMaterialUse(userId, minutes, materialId, taskOccurrenceId);
	}
}
