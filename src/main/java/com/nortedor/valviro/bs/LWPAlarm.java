/*
 * Holds one alarm: its feature type, server time, optional GPS position, ERC number string, SMS
 * host, user ID and timer type, plus progress flags for the server notification, the phone call
 * and the confirm wait. fillBufferWithEntity writes fields in a fixed order and
 * buildEntityFromBuffer reads them back in that same order, so an alarm can be stored and
 * restored. The notification and call tasks in this package update the sent flags as they make
 * progress. Only the GPS accessors and fillBufferWithEntity lock the instance; the other flags are
 * plain fields.
 */
package com.nortedor.valviro.bs;

import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class LWPAlarm implements IValviRoManager.ILWPAlarm {

  private int m_featureType;
  private Date m_serverTime;
  private IGPSManager.GPSCoordinates m_gpsLocation;
  private boolean m_notification_sent;
  private boolean m_call_sent;
  private String m_erc_numbers;
  private String m_sms_host;
  private String m_user_id;
  private String m_timerType;

  private boolean m_wait_confirm;
  private long m_endConfirmTimeNanos;
  private long m_endConfirmTimeMillis;

  @Override
  public int getFeatureType() {
    return m_featureType;
  }

  @Override
  public Date getTime() {
    return m_serverTime;
  }

  @Override
  public String getTimerType() {
    // A timer type can be null, for example when it came from a buffer that ended before that
    // trailing field; callers get an empty string instead.
    return Tools.Strings.emptyIfNull(m_timerType);
  }

  Date getServerTime() {
    return m_serverTime;
  }

  /**
   * Shares the instance lock with fillBufferWithEntity, so a write to the buffer sees either the
   * old or the new location reference as a whole.
   */
  synchronized IGPSManager.GPSCoordinates getGpsLocation() {
    return m_gpsLocation;
  }

  synchronized void setGpsLocation(IGPSManager.GPSCoordinates location) {
    m_gpsLocation = location;
  }

  boolean getWaitConfirm() {
    return m_wait_confirm;
  }

  void setWaitConfirm(boolean waitConfirm) {
    m_wait_confirm = waitConfirm;
  }

  long getEndConfirmTimeNanos() {
    return m_endConfirmTimeNanos;
  }

  void setEndConfirmTimeNanos(long value) {
    m_endConfirmTimeNanos = value;
  }

  long getEndConfirmTimeMillis() {
    return m_endConfirmTimeMillis;
  }

  void setEndConfirmTimeMillis(long value) {
    m_endConfirmTimeMillis = value;
  }

  boolean getNotificationSent() {
    return m_notification_sent;
  }

  void setNotificationSent(boolean value) {
    m_notification_sent = value;
  }

  String getERCNumbers() {
    return m_erc_numbers;
  }

  /**
   * After an alarm whose call was already sent is restored from a buffer, the numbers are not read
   * back and this field stays null.
   */
  boolean isCallRequired() {
    return !Tools.Strings.isEmpty(m_erc_numbers);
  }

  boolean getCallSent() {
    return m_call_sent;
  }

  void setCallSent(boolean value) {
    m_call_sent = value;
  }

  String getSmsHost() {
    return m_sms_host;
  }

  public String getUserId() {
    return m_user_id;
  }

  public synchronized void fillBufferWithEntity(Tools.Buffer.Writer writer) {
    writer.addInt32(m_featureType);
    // Date.getTime gives milliseconds since the epoch, written as a 64-bit value.
    long ticks = m_serverTime.getTime();
    writer.addInt64(ticks);
    // presence flag, then the coordinates if present
    boolean notNull = m_gpsLocation != null;
    writer.addBoolean(notNull);
    if (notNull) {
      double gpsLatitude = m_gpsLocation.getLatitude();
      writer.addDouble(gpsLatitude);
      double gpsLongitude = m_gpsLocation.getLongitude();
      writer.addDouble(gpsLongitude);
    }
    writer.addBoolean(m_notification_sent);
    // The ERC numbers are written only while the call is still pending, and the reader uses the
    // same flag to decide whether to read them. For example, an alarm with no location and a sent
    // call writes int32 type, int64 time, false, the notification flag, true, then three
    // 8-bit-length strings.
    boolean callSent = m_call_sent;
    writer.addBoolean(callSent);
    if (!callSent) {
      writer.addString16(m_erc_numbers);
    }
    // These are always written, but the reader checks hasMoreData before reading them, so buffers
    // that end before them still load.
    writer.addString8(m_sms_host);
    writer.addString8(m_user_id);
    writer.addString8(m_timerType);
  }

  public static LWPAlarm buildEntityFromBuffer(Tools.Buffer.Reader reader) throws IOException {
    // The confirm-wait fields are not serialized, so a restored alarm starts with no wait and zero
    // end times.
    LWPAlarm rv = new LWPAlarm();
    rv.m_featureType = reader.peekInt32();
    long ticks = reader.peekInt64();
    rv.m_serverTime = new Date(ticks);
    boolean notNull = reader.peekBoolean();
    if (notNull) {
      double m_gpsLatitude = reader.peekDouble();
      double m_gpsLongitude = reader.peekDouble();
      // fix time is not serialized; the alarm time stands in for it
      Date m_gpsFixTime = rv.m_serverTime;
      rv.m_gpsLocation = new IGPSManager.GPSCoordinates(m_gpsLatitude, m_gpsLongitude, m_gpsFixTime, m_gpsFixTime);
    }
    rv.m_notification_sent = reader.peekBoolean();
    rv.m_call_sent = reader.peekBoolean();
    if (!rv.m_call_sent) {
      rv.m_erc_numbers = reader.peekString16();
    }
    // optional trailing fields
    if (reader.hasMoreData()) {
      rv.m_sms_host = reader.peekString8();
      rv.m_user_id = reader.peekString8();
    }
    if(reader.hasMoreData()) {
      rv.m_timerType = reader.peekString8();
    }
    return rv;
  }

  /**
   * Both sent flags start false, so a new alarm still needs its server notification and, if it has
   * numbers, a call.
   */
  LWPAlarm(int alarmFeatureType, Date alarmTime, String erc_numbers, String sms_host, String user_id, String timerType) {
    m_wait_confirm = false;
    m_endConfirmTimeNanos = 0;
    m_endConfirmTimeMillis = 0;
    m_notification_sent = false;
    m_call_sent = false;
    m_featureType = alarmFeatureType;
    m_serverTime = alarmTime;
    m_erc_numbers = erc_numbers;
    m_sms_host = sms_host;
    m_user_id = user_id;
    m_timerType = timerType;
  }

  private LWPAlarm() {
    m_wait_confirm = false;
    m_endConfirmTimeNanos = 0;
    m_endConfirmTimeMillis = 0;
    m_notification_sent = false;
    m_call_sent = false;
  }
}
