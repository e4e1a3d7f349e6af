/*
 * Reports a raised alarm from a background thread and falls back to SMS when reporting fails. run
 * loops until cancelled or until alarm.valid turns true. Each pass builds a new PendingCall
 * through ServiceLocator.syncInfo.buildBucket, but only when no call is in flight and the retry
 * deadline has passed. A ResultHandler of type 0 handles each outcome. On failure it sends one SMS
 * and pushes the deadline ten seconds ahead; on success it marks the alarm valid. SmsSentReceiver
 * also marks the alarm valid when the SMS is sent. The loop thread, the handler and the receiver
 * share the volatile fields. The Thread object is the monitor that the loop waits on and that stop
 * and the handler notify.
 */
package app.alarm;

import android.content.pm.PackageManager;
import android.Manifest;
import android.app.Activity;
import androidx.core.content.PermissionChecker;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import net.dralafen.core.PendingCall;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;

public final class AlarmSender implements Runnable {
   public final Context context;
   /**
    * Set by stop to end the loop; run and stop both put it back to false once the thread is
    * finished.
    */
   public volatile boolean cancelled;
   public volatile SmsSentReceiver smsReceiver;
   /**
    * The call in flight. While it is non-null no new call is built; ResultHandler.run clears it
    * after handling the outcome.
    */
   public volatile PendingCall request;
   /**
    * Wall-clock milliseconds before which no new call is built. The initial 0 lets the first pass
    * build one at once, and each failure moves it ten seconds ahead.
    */
   public volatile long deadline = 0L;
   /**
    * Neither run nor stop resets this, so its value carries over into a later start.
    */
   public volatile boolean sent;
   /**
    * Besides marking a running loop, this object is the monitor used for the 500 ms waits and
    * their early wake-up.
    */
   public volatile Thread thread;
   public final LoneWorkerAlarm alarm;

   public AlarmSender(Context context, LoneWorkerAlarm alarm) {
      this.context = context;
      this.alarm = alarm;
   }

   /**
    * Runs run() on a new thread; a second start while one runs is ignored.
    */
   public final void start() {
      if(this.thread != null) {
         return;
      }

      this.cancelled = false;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void stop() {
      Thread thread = this.thread;
      if(thread != null) {
         this.cancelled = true;
         // Only a thread parked in wait needs waking; a running loop sees cancelled at its next
         // check.
         if(thread.isAlive() && thread.getState() == Thread.State.TIMED_WAITING) {
            synchronized(thread) {
               thread.notify();
            }
         }

         try {
            // Blocks until run has unregistered the receiver and reset its fields, after which
            // this clears them again.
            thread.join();
         } catch (InterruptedException e) {
         }

         this.thread = null;
         this.cancelled = false;
      }
   }

   /**
    * Does nothing without SEND_SMS. When the permission is granted, sent becomes true even if
    * there is no number or no telephony. After that, ResultHandler.run does not send again unless
    * the receiver reports a failure.
    */
   public final void sendAlarmSms() {
      if(PermissionChecker.checkSelfPermission(this.context, Manifest.permission.SEND_SMS) == PermissionChecker.PERMISSION_GRANTED) {
         // Set before sending, so a failed result that arrives first can clear it.
         this.sent = true;
         String phoneNumber = this.alarm.title;
         if(!StringUtils.isEmpty(phoneNumber) && this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            SmsManager manager = SmsManager.getDefault();
            if(manager != null) {
               // One receiver is registered at a time, and it unregisters itself on its first
               // result, so a later send registers a fresh one.
               if(this.smsReceiver == null) {
                  this.smsReceiver = new SmsSentReceiver();
                  StringUtils.registerSystemAction(this.context, "SMS_SENT", this.smsReceiver);
               }

               // FLAG_IMMUTABLE from API 23 on
               int flags;
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  flags = PendingIntent.FLAG_IMMUTABLE;
               } else {
                  flags = 0;
               }

               PendingIntent sentIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("SMS_SENT"), flags);
               // Fields are joined with '#'. Without a location, "###" leaves the three location
               // fields empty, so the battery level keeps its position: the text ends
               // "#time####level" instead of "#time#lat#lon#pointTime#level".
               StringBuilder builder = new StringBuilder(64);
               builder.append("GUARDTEKLWP#RAISEALARM#");
               LoneWorkerAlarm alarm = this.alarm;
               builder.append(alarm.summary);
               builder.append("#");
               builder.append(ServiceLocator.contextText.provideText(this.context));
               builder.append("#");
               builder.append(alarm.type);
               builder.append("#");
               builder.append(StringUtils.formatTime(alarm.updatedAt));
               TrackPoint point = alarm.getLocation();
               if(point != null) {
                  builder.append("#");
                  builder.append(point.latitude);
                  builder.append("#");
                  builder.append(point.longitude);
                  builder.append("#");
                  builder.append(StringUtils.formatTime(point.endTime));
               } else {
                  builder.append("###");
               }

               builder.append("#");
               builder.append(DeviceUtils.getBatteryState(this.context).level);
               // No delivery intent is given, so only the sent result reaches SmsSentReceiver.
               manager.sendTextMessage(phoneNumber, (String)null, builder.toString(), sentIntent, (PendingIntent)null);
            }
         }
      }
   }

   @Override
   public final void run() {
      LoneWorkerAlarm alarm = this.alarm;
      if(alarm != null) {
         // The update time is read once, so every retry reports the same value.
         int updatedTime = StringUtils.formatTime(alarm.updatedAt);
         ResultHandler listener = new ResultHandler(0, this);

         while(!this.cancelled) {
            // With deadline still 0 the first pass builds a call immediately; after a failure,
            // passes idle until the ten-second deadline passes.
            if(this.request == null && this.deadline <= System.currentTimeMillis()) {
               LoneWorkerAlarm current = this.alarm;
               PendingCall call = ServiceLocator.syncInfo.buildBucket(current.type, updatedTime, current.getLocation(), listener);
               if(call != null) {
                  this.request = call;
                  // A call that is already finished when returned is handled here at once, so its
                  // outcome is processed in this pass.
                  if(call.finished) {
                     listener.run();
                  }
               }
            }

            // alarm.valid is set by ResultHandler on success or by SmsSentReceiver on an OK
            // result; either one ends the loop here.
            if(this.cancelled || this.alarm.valid) {
               break;
            }

            Thread thread = this.thread;
            if(thread != null) {
               synchronized(thread) {
                  try {
                     // Waits on the thread object itself, the monitor that stop and ResultHandler
                     // notify, so either can cut the 500 ms pause short.
                     thread.wait(500L);
                  } catch (InterruptedException e) {
                  }
               }
            }
         }
      }

      // A receiver still waiting for a result is removed when the loop ends, so it does not
      // outlive the sender's run.
      if(this.smsReceiver != null) {
         StringUtils.unregisterSafely(this.context, this.smsReceiver);
         this.smsReceiver = null;
      }

      this.thread = null;
      this.cancelled = false;
      this.request = null;
   }

   public final class SmsSentReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         AlarmSender sender = AlarmSender.this;
         // Dropping the registration on the first result means each registration handles exactly
         // one broadcast.
         if(sender.smsReceiver != null) {
            StringUtils.unregisterSafely(sender.context, sender.smsReceiver);
            sender.smsReceiver = null;
         }

         // Any other result than RESULT_OK clears sent, so the next failed call sends again.
         switch(this.getResultCode()) {
         case Activity.RESULT_OK:
            // The run loop sees this at its next check and stops.
            sender.alarm.valid = true;
            break;
         default:
            sender.sent = false;
         }
      }
   }
}
