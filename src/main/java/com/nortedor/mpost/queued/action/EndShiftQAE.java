/*
 * Queued action that ends a shift: it stores the shift id and an end time for the queue, and on
 * execute passes them to hasNote, returning its result.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class EndShiftQAE extends QueuedAction
{
	public String shiftId;
	public Date endTime;

	public EndShiftQAE()
	{
	}

	public EndShiftQAE(int unused)
	{
	}

	public EndShiftQAE(String shiftId, Date endTime)
	{
		this.shiftId = shiftId;
		this.endTime = endTime;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		// The shift id uses the var-string form here, while most other ids in these actions use
		// short strings, so read and write must keep this pairing.
		shiftId = r.readVarString();
		// The end time round-trips through the int from StringUtils.dateToInt.
		endTime = StringUtils.intToDate(r.readInt());
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeVarString(shiftId);
		w.writeInt(StringUtils.dateToInt(endTime));
	}

	@Override
	public final boolean execute(Context context)
	{
		return ServiceLocator.syncInfo.hasNote(shiftId, endTime);
	}
}
