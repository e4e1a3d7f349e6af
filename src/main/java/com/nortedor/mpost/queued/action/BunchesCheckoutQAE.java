/*
 * Queued action that checks out a bunch: it holds an EventBundle and a date, serializes both for
 * the queue, and on execute first uploads any signature or entry picture that has image data but
 * no content type yet. Only when every attempted upload succeeds does it build one CheckoutResult
 * from the bunch and send it with getReportNames. The returned ids are matched to bunch.entries by
 * position. For each entry with a local BunchEventRecord, a new record is inserted when its id is
 * non-empty, and the local record's server id and bunch id are then updated. A change broadcast
 * follows.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.DatabaseHelper;
import app.model2.EventBundle;

import app.model4.BunchEventRecord;
import app.model4.Person;
import app.model4.PersonAdded;

import app.sync.QueuedAction;

import app.sync.AppBootstrap;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.CheckoutResult;
import app.util.DataStore.Flag3;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BunchesCheckoutQAE extends QueuedAction
{
	public EventBundle bunch;
	public Date date;

	public BunchesCheckoutQAE()
	{
	}

	public BunchesCheckoutQAE(EventBundle newBunch, Date newDate)
	{
		bunch = newBunch;
		date = newDate;
	}

	/**
	 * Fields are read in the same order write() writes them: the bunch bytes first, then the
	 * date.
	 */
	@Override
	public final void read(ByteReader r) throws IOException
	{
		bunch = EventBundle.parse(AppBootstrap.appContext, r.readVarBytes());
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
		// With no bunch there is nothing to send, so the action reports success without any call.
		if (bunch == null)
			return true;

		// The filled-in date stays on the field, so it is also the date used if execute runs
		// again.
		if (date == null)
			date = StringUtils.currentDate(context);

		boolean success = true;
		if (bunch != null)
		{
			// upload pending images before sending the checkout
			boolean changed = false;

			final CachedBitmap signatureImage = bunch.settings;
			// Only an image with data and an empty contentType is uploaded. On success its data is
			// dropped and the returned string becomes contentType, so a later execute skips it.
			if (signatureImage != null && StringUtils.isEmpty(signatureImage.contentType) && signatureImage.hasImageData())
			{
				final String uploaded = ServiceLocator.syncInfo.signPayload("signature", signatureImage.getFileExtension(), "Bunch", signatureImage.data);
				if (StringUtils.isEmpty(uploaded))
					success = false;
				else
				{
					signatureImage.data = null;
					signatureImage.contentType = uploaded;
					changed = true;
				}
			}

			for (DatabaseHelper item : bunch.entries)
			{
				// Once any upload has failed, the remaining entries are not tried and the checkout
				// is not sent.
				if (!success)
					break;

				final CachedBitmap picture = item.meta;
				if (picture != null && StringUtils.isEmpty(picture.contentType) && picture.hasImageData())
				{
					final String uploaded = ServiceLocator.syncInfo.signPayload("picture", picture.getFileExtension(), "Bunch", picture.data);
					if (!StringUtils.isEmpty(uploaded))
					{
						picture.data = null;
						picture.contentType = uploaded;
						changed = true;
						continue;
					}

					success = false;
				}
			}

			// sync() runs whenever at least one upload succeeded, even if a later upload failed.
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

			// An empty person id becomes null. The PersonAdded lookup runs only if the user id is
			// also empty and device.version is set. For example, no linked source, no template and
			// a stored version that loads gives that record's serverId.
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

			final CheckoutResult result = new CheckoutResult();
			{
				final ArrayList<Flag3> entries = new ArrayList<Flag3>();
				if (bunch != null)
				{
					for (DatabaseHelper item : bunch.entries)
					{
						if (item == null)
							continue;

						final Flag3 entry = new Flag3();
						{
							entry.dbName = item.dbName;
							entry.subtitle = item.subtitle;
							entry.contentType = item.meta != null ? item.meta.contentType : null;
							// A null enabled flag is sent as false.
							entry.enabled = item.enabled != null ? item.enabled : false;
						}

						entries.add(entry);
					}
				}

				result.flags = entries;
				result.date = date;
				result.personId = personId;
				result.userId = userId;
				result.signature = signature;
			}

			// A null list counts as failure. Otherwise the i-th id is paired with the i-th item of
			// bunch.entries.
			final List<String> eventIds = ServiceLocator.syncInfo.getReportNames(result);
			if (eventIds != null)
			{
				final List<DatabaseHelper> links = bunch.entries;
				for (int i = 0; i < links.size(); ++i)
				{
					final DatabaseHelper link = links.get(i);

					final BunchEventRecord evt = new BunchEventRecord();
					if (evt.loadByStringId(context, link.label))
					{
						final String id;
						// Entries past the end of the list get no id. With 3 entries and 2 ids,
						// the third inserts no new record, but its local record still gets a null
						// serverId and an empty bunchId.
						if (i < eventIds.size())
							id = eventIds.get(i);
						else
							id = null;

						if (!StringUtils.isEmpty(id))
						{
							// The new record copies the dates and the lost and longLoan flags from
							// the local record, and its taker ids come from the request with empty
							// strings stored as null.
							final BunchEventRecord checkout = new BunchEventRecord();
							checkout.eventId = id;
							checkout.bunchId = evt.bunchId;

							checkout.takerPersonId = StringUtils.emptyToNull(result.personId);
							checkout.takerUserId = StringUtils.emptyToNull(result.userId);

							checkout.startDate = evt.startDate;
							checkout.endDate = evt.endDate;

							checkout.lost = evt.lost;
							checkout.longLoan = evt.longLoan;

							checkout.insertFromContext(context);
						}

						// store the server id and clear the bunch id of the local event
						evt.serverId = StringUtils.emptyToNull(id);
						evt.bunchId = "";
						evt.updateFromContext(context);
					}
				}

				// Sent once after all entries, and only when the server returned a list.
				StringUtils.sendBroadcast(context, "Broadcast.BUNCHEVENT_CHANGE", null);
			}
			else
				success = false;
		}

		return success;
	}
}
