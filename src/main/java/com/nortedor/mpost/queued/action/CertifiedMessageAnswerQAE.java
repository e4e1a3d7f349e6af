/*
 * Queued action that carries an answer to a certified message, made of message id, answer code,
 * text, user id and flag. It stores these for the queue and passes all five to hasCounter in field
 * order when executed.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

public class CertifiedMessageAnswerQAE extends QueuedAction
{
	public long messageId;
	public int answerCode;
	public String answerText;
	public String userId;
	public int answerFlag;

	public CertifiedMessageAnswerQAE()
	{
	}

	public CertifiedMessageAnswerQAE(int unused)
	{
	}

	/**
	 * The order and string kinds (readString, readShortString) must match write() exactly, or
	 * every later field is misread.
	 */
	@Override
	public final void read(ByteReader r) throws IOException
	{
		messageId = r.readLong();
		answerCode = r.readInt();
		answerText = r.readString();
		userId = r.readShortString();
		answerFlag = r.readInt();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeLong(messageId);
		w.writeInt(answerCode);
		w.writeString(answerText);
		w.writeShortString(userId);
		w.writeInt(answerFlag);
	}

	@Override
	public final boolean execute(Context context)
	{
		// The action's success is exactly the boolean returned by hasCounter. No local state
		// changes here.
		return ServiceLocator.syncInfo.hasCounter(messageId, answerCode, answerText, userId, answerFlag);
	}
}
