/*
 * Queues a message for sending. The sender, date, subject, body, urgency flag, reply reference and
 * two recipient id lists are serialised by write and restored in the same order by read. execute
 * copies them into a Ticket3 and turns the person ids and group ids into Count recipients with
 * carbon-copy flags 0 and 1. The action's result is whatever saveTicket returns. decodeList and
 * encodeList pack each id list into a single byte-array field.
 */
package com.nortedor.mpost.queued.action;

import app.view.ViewInflater;

import app.util.ByteArrayUtils;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Count;
import app.util.DataStore.Ticket3;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WriteMessageQAE extends QueuedAction {
	public String senderId;
	public Date sentDate;
	public String subject;
	public String body;
	public boolean urgent;
	public String inReplyToId;
	public ArrayList<String> personIds;
	public ArrayList<String> groupIds;

	public WriteMessageQAE() {
	}

	public WriteMessageQAE(int flag) {
	}

	/**
	 * Null lists and null or empty values add nothing; execute passes 0 for the direct
	 * recipients (personIds) and 1 for the copies (groupIds) as the carbon-copy flag.
	 */
	public static void addEntries(ArrayList<Count> targets, ArrayList<String> values, int type) {
		if (values != null) {
			for (String value : values) {
				if (!StringUtils.isEmpty(value)) {
					Count member = new Count();
					member.mailUserId = value;
					member.carbonCopy = type;

					targets.add(member);
				}
			}
		}
	}

	/**
	 * Reads an unsigned var-int count and then that many var-strings. An empty array gives an
	 * empty list rather than null.
	 */
	public static ArrayList<String> decodeList(byte[] value) throws IOException {
		ArrayList<String> result = new ArrayList<>();

		ByteArrayUtils.ByteReader in = new ByteArrayUtils.ByteReader(value);
		if (in.hasRemaining()) {
			int count = in.readUnsignedVarInt();
			for (int i = 0; i < count; i++) {
				result.add(in.readVarString());
			}
		}

		return result;
	}

	public static byte[] encodeList(List<String> values) {
		// A null or empty list is returned as null instead of an encoded zero count.
		if (values != null && !values.isEmpty()) {
			ByteArrayUtils.ByteWriter out = new ByteArrayUtils.ByteWriter();
			Iterator iterator = ViewInflater.startList(values, out);
			while (iterator.hasNext()) {
				out.writeVarString((String) iterator.next());
			}

			return out.buffer.toByteArray();
		} else {
			return null;
		}
	}

	@Override
	public final void read(ByteReader in) throws IOException {
		this.senderId = in.readVarString();
		this.sentDate = StringUtils.toDate(in.readInt());
		this.subject = in.readVarString();
		this.body = in.readVarString();
		this.urgent = in.readBoolean();
		this.inReplyToId = in.readVarString();
		// Each list travels as one var-bytes block decoded by decodeList, so an empty block comes
		// back as an empty list.
		this.personIds = decodeList(in.readVarBytes());
		this.groupIds = decodeList(in.readVarBytes());
	}

	/**
	 * Field order must match read() exactly; urgent is written as one byte, 1 or 0.
	 */
	@Override
	public final void write(ByteWriter out) {
		out.writeVarString(this.senderId);
		out.writeInt(StringUtils.toTimestamp(this.sentDate));
		out.writeVarString(this.subject);
		out.writeVarString(this.body);
		out.writeByte(this.urgent ? 1 : 0);
		out.writeVarString(this.inReplyToId);
		out.writeVarBytes(encodeList(this.personIds));
		out.writeVarBytes(encodeList(this.groupIds));
	}

	@Override
	public final boolean execute(Context context) {
		Ticket3 ticket = new Ticket3();
		ticket.creatorMailUserId = this.senderId;
		ticket.createDate = this.sentDate;
		ticket.subject = this.subject;
		ticket.body = this.body;
		ticket.important = this.urgent;
		ticket.inReplyToId = this.inReplyToId;

		ArrayList<String> selectedPersons = this.personIds;
		ArrayList<String> selectedGroups = this.groupIds;

		// recipients stays null only when both lists are null. Otherwise the list is built, and it
		// can still be empty when every id is null or empty. Example: personIds ["a", ""] with
		// groupIds null gives a single Count for "a" with carbonCopy 0.
		ArrayList<Count> targets = null;
		if (selectedPersons != null || selectedGroups != null) {
			targets = new ArrayList<>();

			addEntries(targets, selectedPersons, 0);
			addEntries(targets, selectedGroups, 1);
		}

		ticket.recipients = targets;

		return ServiceLocator.syncInfo.saveTicket(ticket);
	}
}
