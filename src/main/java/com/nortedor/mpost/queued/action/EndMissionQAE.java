/*
 * Queued action that ends a mission: it stores the mission id, a note and an end time for the
 * queue, and on execute passes them to removeLink, returning its result.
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

public class EndMissionQAE extends QueuedAction
{
	public String missionId;
	public String missionNote;
	public Date endTime;

	public EndMissionQAE()
	{
	}

	public EndMissionQAE(int unused)
	{
	}

	/**
	 * Fills all three fields, so the action can be queued without a read().
	 */
	public EndMissionQAE(String missionId, String missionNote, Date endTime)
	{
		this.missionId = missionId;
		this.missionNote = missionNote;
		this.endTime = endTime;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		missionId = r.readShortString();
		missionNote = r.readVarString();
		// The end time is kept on the queue as the int from StringUtils.dateToInt and rebuilt with
		// intToDate. The order of short string, var string and int must match write().
		endTime = StringUtils.intToDate(r.readInt());
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(missionId);
		w.writeVarString(missionNote);
		w.writeInt(StringUtils.dateToInt(endTime));
	}

	@Override
	public final boolean execute(Context context)
	{
		return ServiceLocator.syncInfo.removeLink(missionId, missionNote, endTime);
	}
}
