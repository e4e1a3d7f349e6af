/*
 * Queued action that ends a post for a user: it stores the user id and an int timestamp, and on
 * execute passes both to hasPin, returning its result.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

public class EndPostQAE extends QueuedAction
{
	public String userId;
	public int timestamp;

	public EndPostQAE()
	{
	}

	public EndPostQAE(int unused)
	{
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		userId = r.readShortString();
		// Read in the same order write() uses, the user id before the timestamp.
		timestamp = r.readInt();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(userId);
		w.writeInt(timestamp);
	}

	@Override
	public final boolean execute(Context context)
	{
		// timestamp is passed before userId in this call.
		return ServiceLocator.syncInfo.hasPin(timestamp, userId);
	}
}
