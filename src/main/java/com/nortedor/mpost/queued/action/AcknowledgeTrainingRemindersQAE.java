/*
 * Queued action that sends reminder acknowledgements for one session to syncInfo.replaceGrants. It
 * carries the session key, a date stored as an int through StringUtils, and a count-prefixed list
 * of reminder ids.
 */
package com.nortedor.mpost.queued.action;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AcknowledgeTrainingRemindersQAE extends QueuedAction {
    public Date acknowledgedDate;
    public ArrayList reminderIds;
    public String sessionKey;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.sessionKey = reader.readShortString();
        this.acknowledgedDate = StringUtils.intToDate(reader.readInt());
        ArrayList reminderIds = this.reminderIds;
        // The list is cleared before it is refilled, so reading into a reused instance keeps no
        // ids from an earlier read.
        reminderIds.clear();
        int count = reader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            String reminderId = reader.readShortString();
            reminderIds.add(reminderId);
        }
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.sessionKey);
        writer.writeInt(StringUtils.dateToInt(this.acknowledgedDate));
        ArrayList reminderIds = this.reminderIds;
        // The unsigned varint count prefix tells read() how many ids follow.
        writer.writeUnsignedVarInt(reminderIds.size());
        for (String reminderId : (ArrayList<String>) reminderIds) {
            writer.writeShortString(reminderId);
        }
    }

    @Override
    public final boolean execute(Context context) {
        // The result of the queued action is exactly the boolean that replaceGrants returns.
        return ServiceLocator.syncInfo.replaceGrants(this.sessionKey, this.reminderIds, this.acknowledgedDate);
    }

    public AcknowledgeTrainingRemindersQAE() {
        this.reminderIds = new ArrayList<>();
    }

    public AcknowledgeTrainingRemindersQAE(int ignored) {
    }

    /**
     * Builds the common single-reminder case, a list of size one.
     */
    public AcknowledgeTrainingRemindersQAE(String sessionKey, String reminderId, Date acknowledgedDate) {
        this.sessionKey = sessionKey;
        this.reminderIds = new ArrayList();
        this.reminderIds.add(reminderId);
        this.acknowledgedDate = acknowledgedDate;
    }
}
