package com.nortedor.mpost.queued.action;

import app.queue.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued delivery receipt for a certified message.
 */
public class CertifiedMessageDeliveredQAE extends QueuedAction
{
	public long messageId;
	public int deliveryCode;

	public CertifiedMessageDeliveredQAE()
	{
	}

	public CertifiedMessageDeliveredQAE(int unused)
	{
	}

	/**
	 * The long comes before the int, in the same order writeFields writes them.
	 */
	@Override
	public final void readFields(ByteReader r) throws IOException
	{
		messageId = r.readLong();
		deliveryCode = r.readInt();
	}

	@Override
	public final void writeFields(ByteWriter w)
	{
		w.writeLong(messageId);
		w.writeInt(deliveryCode);
	}

	@Override
	public final boolean execute(Context context)
	{
		// In this call deliveryCode comes before messageId.
		return ServiceLocator.syncInfo.hasTicketSince(deliveryCode, messageId);
	}
}
