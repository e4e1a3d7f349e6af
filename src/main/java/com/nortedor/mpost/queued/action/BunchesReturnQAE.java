/*
 * Queued action that returns a bunch: it holds a SettingsBundle and a date for the queue and, on
 * execute, first uploads a pending signature image. It then builds one Flag4 with a Reply per
 * entry and sends it with saveDigest, whose result is the action's result. Person and user ids are
 * resolved the same way as in BunchesCheckoutQAE.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.Repository;
import app.model2.SettingsBundle;

import app.model4.Person;
import app.model4.PersonAdded;

import app.sync.QueuedAction;

import app.sync.AppBootstrap;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Flag4;
import app.util.DataStore.Reply;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class BunchesReturnQAE extends QueuedAction
{
	public SettingsBundle bunch;
	public Date date;

	public BunchesReturnQAE()
	{
	}

	public BunchesReturnQAE(int unused)
	{
	}

	/**
	 * Fields are read in the same order write() writes them: the bunch bytes first, then the
	 * date.
	 */
	@Override
	public final void read(ByteReader r) throws IOException
	{
		bunch = SettingsBundle.parse(AppBootstrap.appContext, r.readVarBytes());
		date = r.readDate();
	}

	@Override
	public final void write(ByteWriter w)
	{
		w.writeVarBytes(bunch != null ? bunch.toBytes() : null);
		w.writeDate(date);
	}

	@Override
	public final boolean execute(Context context)
	{
		// With no bunch there is nothing to send, so the action reports success.
		if (bunch == null)
			return true;

		if (date == null)
			date = StringUtils.currentDate(context);

		boolean success = true;
		if (bunch != null)
		{
			// upload a pending signature before sending the return
			boolean changed = false;

			final CachedBitmap signatureImage = bunch.settings;
			// The signature is uploaded only when it has data and an empty contentType. A success
			// swaps the data for the returned contentType, so a later execute skips the upload.
			if (signatureImage != null && StringUtils.isEmpty(signatureImage.contentType) && signatureImage.hasImageData())
			{
				final String uploaded = ServiceLocator.syncInfo.signPayload("signature", signatureImage.getFileExtension(), "Bunch", signatureImage.data);
				if (!StringUtils.isEmpty(uploaded))
				{
					signatureImage.data = null;
					signatureImage.contentType = uploaded;
					changed = true;
				}
				else
					success = false;
			}

			// sync() runs only after a successful upload. A failed upload leaves success false and
			// skips sending the return.
			if (changed)
				sync();
		}

		if (success)
		{
			final String userId;
			if (bunch.device.template != null)
				userId = bunch.device.template.id;
			else
				userId = null;

			String personId;
			if (bunch.device.linkedSource != null)
				personId = ((Person) bunch.device.linkedSource.source).id;
			else
				personId = null;

			// An empty person id falls back to a PersonAdded lookup by device.version, but only
			// when the user id is empty too. Otherwise it stays null.
			if (StringUtils.isEmpty(personId))
			{
				personId = null;
				if (StringUtils.isEmpty(userId) && bunch.device.version != null)
				{
					final PersonAdded person = new PersonAdded();
					if (person.loadById(context, bunch.device.version))
						personId = person.serverId;
				}
			}

			final String signature;
			if (bunch.settings != null)
				signature = StringUtils.emptyToNull(bunch.settings.contentType);
			else
				signature = null;

			final Flag4 result = new Flag4();
			{
				final ArrayList<Reply> entries = new ArrayList<Reply>();
				if (bunch != null)
				{
					for (Repository item : bunch.entries)
					{
						if (item == null)
							continue;

						final Reply entry = new Reply();
						{
							entry.key = item.key;

							// For a settings object with locallyCreated true, its serverId is
							// sent. With locallyCreated false, its eventId is sent. With no
							// settings, null is sent.
							entry.serverId = item.settings != null ? item.settings.locallyCreated ? item.settings.serverId : item.settings.eventId : null;
							entry.folder = item.folder;
							entry.token = item.token;
							// A null ready flag is sent as false.
							entry.ready = item.ready != null ? item.ready : false;
						}

						entries.add(entry);
					}
				}

				result.entries = entries;
				result.date = date;
				result.personId = personId;
				result.userId = userId;
				result.signature = signature;
			}

			success = ServiceLocator.syncInfo.saveDigest(result);
		}

		return success;
	}
}
