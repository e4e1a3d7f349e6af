package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

/**
 * Queued end of a break.
 */
public class EndBreakQAE extends QueuedAction
{
	public String breakId;
	public int timestamp;
	public String reason;

	public EndBreakQAE()
	{
	}

	public EndBreakQAE(int unused)
	{
	}

	public EndBreakQAE(String breakId, int timestamp, String reason)
	{
		this.breakId = breakId;
		this.timestamp = timestamp;
		this.reason = reason;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		breakId = r.readShortString();
		// The timestamp is kept as a raw int and becomes a Date only when the action runs.
		timestamp = r.readInt();
		reason = r.readVarString();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(breakId);
		w.writeInt(timestamp);
		w.writeVarString(reason);
	}

	@Override
	public final boolean execute(Context context)
	{
		// reason is passed before the date in this call.
		return ServiceLocator.syncInfo.hasLease(breakId, reason, StringUtils.intToDate(timestamp));
	}

}
