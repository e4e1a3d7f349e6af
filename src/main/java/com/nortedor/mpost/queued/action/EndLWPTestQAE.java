/*
 * Queued action that ends an lwp test: it stores the test id and a list of question-to-answer
 * pairs, and on execute passes both to deleteRange. The serialized form is the test id as an int,
 * then a one-byte count, then one byte for the question id and one for the answer per pair.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Pair;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class EndLWPTestQAE extends QueuedAction
{
	public int testId;
	public final ArrayList<Pair<Integer, Boolean>> results = new ArrayList<Pair<Integer, Boolean>>();

	@Override
	public final void read(ByteReader r) throws IOException
	{
		testId = r.readInt();

		final ArrayList<Pair<Integer, Boolean>> results = this.results;
		// results is final and reused, so it is cleared before refilling.
		results.clear();

		final int size = r.readByte();
		for (int i = 0; i < size; ++i)
		{
			int questionId = r.readByte();
			boolean answer = r.readBoolean();

			results.add(new Pair<Integer, Boolean>(questionId, answer));
		}
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeInt(testId);

		final ArrayList<Pair<Integer, Boolean>> results = this.results;
		final int size = results.size();

		// For example, pairs (5, true) and (9, false) are written after the test id as the bytes
		// 2, 5, 1, 9, 0.
		w.writeByte(size);

		for (int i = 0; i < size; ++i)
		{
			final Pair<Integer, Boolean> result = results.get(i);
			w.writeByte(result.first);
			w.writeByte(result.second ? 1 : 0);
		}
	}

	@Override
	public final boolean execute(Context context)
	{
		return ServiceLocator.syncInfo.deleteRange(results, testId);
	}
}
