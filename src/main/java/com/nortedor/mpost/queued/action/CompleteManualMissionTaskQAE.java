/*
 * Queued action that marks a manual mission task complete: it stores the task id and completion
 * date, and on execute calls completeTask and returns its result.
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

public class CompleteManualMissionTaskQAE extends QueuedAction
{
	public String taskId;
	public Date completedAt;

	public CompleteManualMissionTaskQAE()
	{
	}

	public CompleteManualMissionTaskQAE(int unused)
	{
	}

	/**
	 * Fills both fields, so the action is ready to write or execute without read().
	 */
	public CompleteManualMissionTaskQAE(String taskId, Date completedAt)
	{
		this.taskId = taskId;
		this.completedAt = completedAt;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		taskId = r.readShortString();
		// The date round-trips through the int from StringUtils.dateToInt. Whatever that int does
		// not hold is lost when read back.
		completedAt = StringUtils.intToDate(r.readInt());
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(taskId);
		w.writeInt(StringUtils.dateToInt(completedAt));
	}

	@Override
	public final boolean execute(Context context)
	{
		return ServiceLocator.syncInfo.completeTask(taskId, completedAt);
	}
}
