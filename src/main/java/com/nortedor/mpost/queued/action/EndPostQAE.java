package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued end of a post.
 */
public class EndPostQAE extends QueuedAction
{
	public String postId;
	public int postStatus;

	public EndPostQAE()
	{
	}

	public EndPostQAE(int unused)
	{
	}

	@Override
	public final void read(ByteReader r) throws IOException
	{
		postId = r.readShortString();
		postStatus = r.readInt();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeShortString(postId);
		w.writeInt(postStatus);
	}

	@Override
	public final boolean execute(Context context)
	{
		// postStatus is passed before postId in this call.
		return ServiceLocator.syncInfo.hasPin(postStatus, postId);
	}
}
