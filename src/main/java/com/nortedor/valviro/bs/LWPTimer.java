/*
 * Tracks one countdown timer in UTC milliseconds and works out when the next vibration and audio
 * reminders are due. The end is start plus duration, and it moves to renewal date plus duration
 * once renewal is flagged. Remaining and elapsed seconds use the server clock from
 * Tools.Dates.getServerNow. Reminder dates are never stored: the constructor, deserialize,
 * setRenewNotified and the two reminder setters recompute them from the current server time and
 * the end date.
 */
package com.nortedor.valviro.bs;

import android.content.Context;

import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class LWPTimer implements IValviRoManager.ILWPTimer {

    private String m_type;
    /**
     * In milliseconds; the constructor takes seconds.
     */
    private long m_timerDuration;
    private long m_startDateUtc;
    private long m_endDateUtc;
    private long m_nextVibrationReminderDateUtc;
    private long m_nextAudioReminderDateUtc;
    private boolean m_startNotified;
    private long m_renewDateUtc;
    private boolean m_renewNotified;
    private long m_nextAutoRenewMillis; //never serialized

    @Override
    public int getStartDatePosix() {
        return (int)(m_startDateUtc / 1000);
    }

    @Override
    public int getDurationSeconds() {
        return (int)(m_timerDuration / 1000);
    }

    @Override
    public int getElapsedSeconds(Context context) {
        // duration minus remaining equals time since the current period began, so after a renewal
        // it counts from the renewal date. It is clamped at 0 when the server clock reads before
        // the start.
        int result = getDurationSeconds() - getRemainingSeconds(context);
        return (result < 0 ? 0 : result);
    }

    @Override
    public int getRemainingSeconds(Context context) {
        long now = Tools.Dates.getServerNow(context).getTime();
        long remaining = m_endDateUtc - now;

        // It is 0 past the end, and partial seconds are dropped: 1500 ms left reads as 1.
        return (int) ((remaining < 0 ? 0 : remaining) / 1000);
    }

    @Override
    public boolean getStartNotified() {
        return m_startNotified;
    }

    @Override
    public String getType() {
        return Tools.Strings.emptyIfNull(m_type);
    }

    @Override
    public long getNextAutoRenewMillis() {
        return m_nextAutoRenewMillis;
    }

    void setNextAutoRenewMillis(long value) {
        m_nextAutoRenewMillis = value;
    }

    long getStartDateUtc() {
        return m_startDateUtc;
    }

    void setStartDateUtc(long startDateUtc) {
        m_startDateUtc = startDateUtc;
    }

    long getRenewDateUtc() {
        return m_renewDateUtc;
    }

    void setRenewDateUtc(long renewDateUtc) {
        m_renewDateUtc = renewDateUtc;
    }

    int getRenewDatePosix() {
        return (int)(m_renewDateUtc / 1000);
    }

    long getEndDateUtc() {
        return m_endDateUtc;
    }

    long getNextVibrationReminderDateUtc() {
        return m_nextVibrationReminderDateUtc;
    }

    /**
     * No value is passed in; the next vibration reminder is recomputed from the current server
     * time.
     */
    void setNextVibrationReminderDateUtc(Context context) {

        initializeNextVibrationReminderDateUtc(context);
    }

    long getNextAudioReminderDateUtc() {
        return m_nextAudioReminderDateUtc;
    }

    void setNextAudioReminderDateUtc(Context context) {

        initializeNextAudioReminderDateUtc(context);
    }

    void setStartNotified(boolean value) {
        m_startNotified = value;
    }

    boolean getRenewNotified() {
        return m_renewNotified;
    }

    void setRenewNotified(Context context, boolean value) {
        m_renewNotified = value;

        if(value) {
            // The end moves to renewal date plus duration, so setRenewDateUtc must come first.
            // Example: a renewal at T with a 900 s duration gives an end of T + 900000. Passing
            // false only clears the flag.
            m_endDateUtc = m_renewDateUtc + m_timerDuration;
            initializeNextVibrationReminderDateUtc(context);
            initializeNextAudioReminderDateUtc(context);
        }
    }

    static LWPTimer buildFromBuffer(Context context, byte[] data) {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
        // An empty buffer gives null, and so does a read failure.
        return reader.hasMoreData() ? buildFromReader(context, reader) : null;
    }

    private static LWPTimer buildFromReader(Context context, Tools.Buffer.Reader buffer) {
        LWPTimer result = new LWPTimer();
        try {
            result.deserialize(context, buffer);
        } catch (IOException ignore) {
            result = null;
        }

        return result;
    }

    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        serialize(writer);
        return writer.getBuffer();
    }

    private void serialize(Tools.Buffer.Writer writer) {
        // The order must match deserialize; the type goes last because it is read only if data
        // remains.
        writer.addInt64(m_startDateUtc);
        writer.addInt64(m_renewDateUtc);
        writer.addInt64(m_endDateUtc);
        writer.addInt64(m_timerDuration);
        writer.addBoolean(m_startNotified);
        writer.addBoolean(m_renewNotified);
        writer.addString8(m_type);
    }

    private void deserialize(Context context, Tools.Buffer.Reader reader) throws IOException {
        m_startDateUtc = reader.peekInt64();
        m_renewDateUtc = reader.peekInt64();
        m_endDateUtc = reader.peekInt64();
        m_timerDuration = reader.peekInt64();
        m_startNotified = reader.peekBoolean();
        m_renewNotified = reader.peekBoolean();
        // A buffer without a type loads as "RiskZone".
        m_type = reader.hasMoreData() ? reader.peekString8() : "RiskZone";

        // Reminder dates are not serialized, so they are rebuilt from server time on load.
        initializeNextVibrationReminderDateUtc(context);
        initializeNextAudioReminderDateUtc(context);
    }

    private void initializeNextVibrationReminderDateUtc(Context context) {
        //should remind:
        // - once 15 minutes before expiration when remaining time > 15min
        // - between 15min and 5min every minutes
        // - between 5min and 60sec every 30sec
        // - between 60s and it will expire every 5sec

        int remaining = getRemainingSeconds(context);

        if(remaining > 60 * 15) {
            //more than 15 minutes left
            m_nextVibrationReminderDateUtc = m_endDateUtc - 60 * 15 * 1000;
            return;
        }

        long reminderPeriod = 1;

        // Remaining is at most 900 here. 1 to 60 s gives a 5 s period, 61 to 300 s gives 30 s, and
        // 0 or 301 to 900 s gives 60 s.
        if (remaining != 0 && remaining <= 60) { //less or equal than 60 seconds
            reminderPeriod = 5;
        } else if (remaining != 0 && remaining <= 60 * 5) {//less or equal than 5 minutes
            reminderPeriod = 30;
        } else if (remaining <= 60 * 15) {//less or equal than 15 minutes
            reminderPeriod = 60;
        }

        reminderPeriod *= 1000; //converts into ms

        //current server time truncated to the second
        long now = (Tools.Dates.getServerNow(context).getTime() / 1000) * 1000;
        // Ticks are aligned to the end date. Example: period 5000, end 103000 and now 82000 give
        // 80000 + 3000 = 83000. With end 100000 the result is 80000, which is not after now, so it
        // becomes 85000. The result always lands in the interval from just after now to one period
        // later.
        m_nextVibrationReminderDateUtc = ((now / reminderPeriod) * reminderPeriod) + (m_endDateUtc % reminderPeriod);

        if(m_nextVibrationReminderDateUtc <= now) { //already passed => jump to next tick
            m_nextVibrationReminderDateUtc += reminderPeriod;
        }
    }

    private void initializeNextAudioReminderDateUtc(Context context) {
        // Above one minute there is a single cue at the one-minute mark; after that, cues come on
        // 10 s ticks aligned to the end date.
        if (getRemainingSeconds(context) > 60) {
            m_nextAudioReminderDateUtc = m_endDateUtc - 60 * 1000;
            return;
        }

        //current server time truncated to the second
        long now = (Tools.Dates.getServerNow(context).getTime() / 1000) * 1000;
        m_nextAudioReminderDateUtc = ((now / (10 * 1000)) * (10 * 1000)) + (m_endDateUtc % (10 * 1000));

        if (m_nextAudioReminderDateUtc <= now) { //already passed => jump to next tick
            m_nextAudioReminderDateUtc += 10 * 1000;
        }
    }

    private LWPTimer() {}

    LWPTimer(Context context, String type, long startDateUtc, int duration, boolean startNotified) {
        m_type = type;
        // 1000L keeps the multiplication in long arithmetic.
        m_timerDuration = (duration * 1000L);
        m_startNotified = startNotified;
        m_startDateUtc = startDateUtc;
        m_endDateUtc = m_startDateUtc + m_timerDuration;

        // The end date must be set before this, because both reminder dates derive from it.
        initializeNextVibrationReminderDateUtc(context);
        initializeNextAudioReminderDateUtc(context);
    }
}
