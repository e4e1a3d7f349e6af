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
	public String materialId;
	public String materialName;
	public int quantity;
	public String materialNote;

	public EndMaterialUseQAE()
	{
	}

	public EndMaterialUseQAE(int unused)
	{
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		materialId = r.readShortString();
		materialName = r.readShortString();
		quantity = r.readInt();
		// The note is optional on read: data that ends after quantity gives a null note, but
		// write() always writes one.
		materialNote = r.hasRemaining() ? r.readShortString() : null;
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(materialId);
		w.writeShortString(materialName);
		w.writeInt(quantity);
		w.writeShortString(materialNote);
	}

	@Override
	public final boolean execute(Context context)
	{
		// In this call quantity comes before materialName.
		return ServiceLocator.syncInfo.endMaterialUse(materialId, quantity, materialName, materialNote);
	}
}
