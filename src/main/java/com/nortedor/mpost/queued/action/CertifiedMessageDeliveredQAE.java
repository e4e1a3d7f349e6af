/*
 * Queued action that records delivery of a certified message: it stores the message id and a
 * delivery code, and on execute reports them through hasTicketSince, whose result is the action's
 * result.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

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
	 * Sets both fields directly, so the action can be queued without a read().
	 */
	public CertifiedMessageDeliveredQAE(long messageId, int deliveryCode)
	{
		this.messageId = messageId;
		this.deliveryCode = deliveryCode;
	}

	/**
	 * The long comes before the int, in the same order write() writes them.
	 */
	@Override
	public final void read(ByteReader r) throws IOException
	{
		messageId = r.readLong();
		deliveryCode = r.readInt();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeLong(messageId);
		w.writeInt(deliveryCode);
	}

	@Override
	public final boolean execute(Context context)
	{
		// The code is passed before the message id, the reverse of the order in which the fields
		// are stored.
		return ServiceLocator.syncInfo.hasTicketSince(deliveryCode, messageId);
	}
}
