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

/**
 * Queued end of a round. Most values come from the stored round when the action runs.
 */
public class EndRoundQAE extends QueuedAction
{
	public String roundId;
	public String roundNote;
	public String roundReason;

	public EndRoundQAE()
	{
	}

	public EndRoundQAE(int unused)
	{
	}

	public EndRoundQAE(String roundId, String roundNote, String roundReason)
	{
		this.roundId = roundId;
		this.roundNote = roundNote;
		this.roundReason = roundReason;
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		roundId = r.readShortString();
		roundNote = r.readShortString();
		// The reason is optional on read: data that ends after the note gives null.
		roundReason = r.hasRemaining() ? r.readShortString() : null;
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(roundId);
		w.writeShortString(roundNote);
		w.writeShortString(roundReason);
	}

	@Override
	public final boolean execute(Context context)
	{
		// If the round is no longer stored, the action returns true without sending anything.
		final Round round = DatabaseManager.findById(context, Round.class, roundId);
		if (round == null)
			return true;

		// serverId, end date and the two reasons are read from the stored round now, not from when
		// the action was queued.
		final boolean success = ServiceLocator.syncInfo.updateTier(roundNote, round.serverId, StringUtils.dateToInt(round.endDate), round.incompleteReason, round.justifyReason, roundReason);

		if (success)
		{
			// Local strips are deleted only after the server accepts the round end.
			final RoundStrips rs = new RoundStrips(round);
			rs.delete();
		}

		return success;
	}
}
