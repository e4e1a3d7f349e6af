/*
 * Queued action that ends a round: it stores the round id, user id and optional mission occurrence
 * id. On execute it loads the Round from the local database and sends its server id, end date and
 * reasons through updateTier. On success it deletes the round's RoundStrips.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model2.RoundStrips;

import app.model4.Round;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

public class EndRoundQAE extends QueuedAction
{
	public String roundId;
	public String userId;
	public String missionOccurrenceId;

	public EndRoundQAE()
	{
	}

	public EndRoundQAE(int unused)
	{
	}

	public EndRoundQAE(String roundId, String userId, String missionOccurrenceId)
	{
		this.roundId = roundId;
		this.userId = userId;
		this.missionOccurrenceId = missionOccurrenceId;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		roundId = r.readShortString();
		userId = r.readShortString();
		// The occurrence id is optional on read: data that ends after the user id gives null.
		missionOccurrenceId = r.hasRemaining() ? r.readShortString() : null;
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(roundId);
		w.writeShortString(userId);
		// Always written, even when null, so new data always carries the field that read() treats
		// as optional.
		w.writeShortString(missionOccurrenceId);
	}

	@Override
	public final boolean execute(Context context)
	{
		// The end date and reasons are taken from the stored round at execute time, not from this
		// action's fields.
		final Round round = DatabaseManager.findById(context, Round.class, roundId);
		// With no local round, nothing is sent and the action reports success.
		if (round == null)
			return true;

		final boolean success = ServiceLocator.syncInfo.updateTier(userId, round.serverId, StringUtils.dateToInt(round.endDate), round.incompleteReason, round.justifyReason, missionOccurrenceId);

		if (success)
		{
			// The strips are deleted only after updateTier succeeded. On failure they are kept.
			final RoundStrips rs = new RoundStrips(round);
			rs.delete();
		}

		return success;
	}
}
