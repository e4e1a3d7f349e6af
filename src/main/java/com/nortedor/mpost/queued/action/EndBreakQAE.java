/*
 * Queued action that ends a break for a user: it stores the user id, an int timestamp and a reason
 * for the queue, and on execute converts the timestamp to a Date and calls hasLease.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

public class EndBreakQAE extends QueuedAction
{
	public String userId;
	/**
	 * Kept in the int form that StringUtils.intToDate accepts, and converted only in execute.
	 */
	public int timestamp;
	public String reason;

	public EndBreakQAE()
	{
	}

	public EndBreakQAE(int unused)
	{
	}

	public EndBreakQAE(String userId, int timestamp, String reason)
	{
		this.userId = userId;
		this.timestamp = timestamp;
		this.reason = reason;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		userId = r.readShortString();
		timestamp = r.readInt();
		// The reason uses the var-string form, unlike the short string used for the user id.
		reason = r.readVarString();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(userId);
		w.writeInt(timestamp);
		w.writeVarString(reason);
	}

	@Override
	public final boolean execute(Context context)
	{
		// The reason comes before the date in this call.
		return ServiceLocator.syncInfo.hasLease(userId, reason, StringUtils.intToDate(timestamp));
	}

}
