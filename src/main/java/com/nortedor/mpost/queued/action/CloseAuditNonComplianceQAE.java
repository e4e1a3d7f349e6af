/*
 * Queued action that closes an audit non-compliance: it stores the audit id, a note and a closing
 * date for the queue, and on execute passes them to hasEvent, returning its result.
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

public class CloseAuditNonComplianceQAE extends QueuedAction
{
	public String auditId;
	public String nonComplianceNote;
	public Date closedAt;

	public CloseAuditNonComplianceQAE()
	{
	}

	public CloseAuditNonComplianceQAE(int unused)
	{
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		auditId = r.readShortString();
		nonComplianceNote = r.readVarString();
		// The date is stored as the int from StringUtils.dateToInt and rebuilt with intToDate.
		// Only what that int keeps survives the round trip.
		closedAt = StringUtils.intToDate(r.readInt());
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(auditId);
		w.writeVarString(nonComplianceNote);
		w.writeInt(StringUtils.dateToInt(closedAt));
	}

	@Override
	public final boolean execute(Context context)
	{
		// The rebuilt date is passed as is, with no null check here.
		return ServiceLocator.syncInfo.hasEvent(auditId, nonComplianceNote, closedAt);
	}
}
