/*
 * Watches the accelerometer and raises alarms through alarmManager. Code 0 is raised after a long
 * enough run of low acceleration magnitude. Code 6 is raised on high magnitude, at once or after a
 * run. Code 4 is raised after a sustained tilt and code 2 after a sustained lack of rotation.
 * SensorListener runs on SensorThread; it applies the calibration and then feeds TiltTracker's
 * sample, the magnitude checks and StillDetector's event count. PollLoop wakes about every 500 ms
 * to run StillDetector.check, TiltTracker.update and alarmManager.tick. Those steps swap in a
 * fresh sample object and read the old one under its lock. The volatile settings are read from
 * both the sensor and the poll thread.
 */
package app.alarm;

import valviro.ValviRoManager;
import app.util.ServiceLocator;
import app.util.TrackingService;

import com.nortedor.valviro.ui.LWPDimScreenIdleActivity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

public final class MotionMonitor {
   /**
    * A magnitude at or above this raises the impact alarm at once, without waiting for
    * impactDuration.
    */
   public volatile double impactInstantThreshold;
   public SensorManager sensorManager;
   public Sensor accelerometer;
   public NoopLocationListener locationListener;
   public PollLoop pollLoop;
   public SensorThread sensorThread;
   public StillDetector rateMonitor;
   public TiltTracker tiltTracker;
   public ShakeState shakeState;
   public SensorListener sensorListener;
   public volatile boolean dimScreenEnabled;
   /**
    * Per-axis offsets added to every accelerometer reading before any check uses it; null leaves
    * readings unchanged.
    */
   public volatile TrackingService.SyncSnapshot calibration;
   /**
    * When false, StillDetector.check returns at once, so no event rate is measured and the
    * dim-screen activity is never launched.
    */
   public volatile boolean rateCheckEnabled;
   public volatile boolean rotationEnabled;
   /**
    * Rotation rate in degrees per second at or below which the device counts as not rotating.
    * rotationDelay is in seconds.
    */
   public volatile int rotationThreshold;
   public volatile int rotationDelay;
   public volatile boolean tiltEnabled;
   /**
    * tiltAngle is in degrees and tiltDelay in seconds.
    */
   public volatile int tiltAngle;
   public volatile int tiltDelay;
   public volatile boolean stillnessEnabled;
   /**
    * Readings at or below this magnitude count as still; stillnessDuration is in milliseconds
    * because sensor timestamps are compared in nanoseconds.
    */
   public volatile double stillnessThreshold;
   public volatile int stillnessDuration;
   public volatile boolean impactEnabled;
   /**
    * impactDuration is in milliseconds, like stillnessDuration.
    */
   public volatile double impactThreshold;
   public volatile int impactDuration;
   public final Context context;
   public final ValviRoAlarmManager alarmManager;

   public MotionMonitor(Context context, ValviRoManager manager) {
      this.context = context;
      this.alarmManager = new ValviRoAlarmManager(context, manager);
   }

   /**
    * The order matters: the listener is unregistered first, then the sensor thread quits, then the
    * poll loop is stopped and joined, and only after that are the trackers nulled. pollLoop being
    * null marks a monitor that is not running.
    */
   public final void stop() {
      if(this.pollLoop == null) {
         return;
      }

      // StillDetector.check re-registers under the same lock and skips when sensorListener is
      // null. Clearing it here, inside the lock, keeps a check that runs concurrently from
      // re-adding the listener.
      synchronized(this) {
         SensorManager sensorManager = this.sensorManager;
         if(sensorManager != null) {
            SensorListener listener = this.sensorListener;
            if(listener != null) {
               sensorManager.unregisterListener(listener);
            }
         }
         this.sensorListener = null;
      }

      HandlerThread thread = this.sensorThread;
      if(thread != null) {
         // Ends the looper that delivered sensor events.
         thread.quit();
         this.sensorThread = null;
      }

      this.sensorListener = null;
      this.sensorManager = null;
      this.accelerometer = null;
      // Same stop pattern as AlarmSender.stop: set the flag, wake the wait, then join.
      PollLoop loop = this.pollLoop;
      if(loop.thread != null) {
         loop.stopped = true;
         if(loop.thread.isAlive()) {
            synchronized(loop.thread) {
               loop.thread.notify();
            }
         }

         try {
            // Joining before the trackers are nulled means the loop never reads a nulled field
            // partway through a pass.
            loop.thread.join();
         } catch (InterruptedException e) {
         }

         loop.thread = null;
         loop.stopped = false;
      }

      this.pollLoop = null;
      this.rateMonitor = null;
      this.tiltTracker = null;
      this.shakeState = null;
      // The location listener ignores all updates; it is removed from the event bus here together
      // with the rest.
      ServiceLocator.eventBus.removeListener(this.locationListener);
      this.locationListener = null;
      this.alarmManager.release();
   }

   public final class PollLoop implements Runnable {
      public volatile boolean stopped;
      public volatile Thread thread;

      @Override
      public final void run() {
         // Each pass runs the three steps and then waits up to 500 ms, or less when stop notifies
         // the thread.
         while(!this.stopped) {
            // All three steps share one try block, so an exception in check also skips update and
            // tick for that pass, and the loop carries on.
            try {
               MotionMonitor.this.rateMonitor.check();
               MotionMonitor.this.tiltTracker.update();
               MotionMonitor.this.alarmManager.tick();
            } catch (Exception e) {
            }

            if(this.stopped) {
               break;
            }

            Thread thread = this.thread;
            // The thread object is the monitor that stop notifies.
            synchronized(thread) {
               try {
                  this.thread.wait(500L);
               } catch (InterruptedException e) {
               }
            }
         }
      }
   }

   // Measures the accelerometer event rate and keeps the sensor alive while the screen is off.
   public final class StillDetector {
      /**
       * maxRate is the highest rate measured so far and only rises; lowRate is three quarters of
       * it, e.g. 200 gives 150.
       */
      public int maxRate = 0;
      public int lowRate = 0;
      /**
       * True after one low reading has already re-registered the listener; a second low reading in
       * a row launches the activity.
       */
      public boolean throttled = false;
      public volatile StillSample current = new StillSample();

      /**
       * Counts events with distinct timestamps, so a repeated timestamp is counted once, and keeps
       * the first and last timestamp for the rate.
       */
      public final void onSensorEvent(SensorEvent event) {
         if(event.sensor.getType() == 1) {
            synchronized(this.current) {
               StillSample sample = this.current;
               long timestamp = event.timestamp;
               if(timestamp != sample.lastTimestamp) {
                  ++sample.count;
                  sample.lastTimestamp = timestamp;
                  if(sample.firstTimestamp == 0L) {
                     sample.firstTimestamp = timestamp;
                  }
               }
            }
         }
      }

      public final void check() {
         if(!MotionMonitor.this.rateCheckEnabled) {
            return;
         }

         // Swapping first sends events that arrive during the check to the new sample; the lock on
         // the old one waits out an event being counted.
         StillSample sample = this.current;
         this.current = new StillSample();
         int rate;
         synchronized(sample) {
            rate = sample.count;
            // With fewer than two events there is no interval, so the count itself (0 or 1) is
            // used as the rate.
            if(rate >= 2) {
               long span = sample.lastTimestamp - sample.firstTimestamp;
               if(span <= 0L) {
                  rate = 0;
               } else {
                  // events per second, rounded
                  rate--;
                  // Uses count minus one intervals over the span in nanoseconds, with half the
                  // span added to round. For example, 51 events spanning 10^9 ns give (500000000 +
                  // 50×10^9)/10^9 = 50.
                  rate = (int)((span / 2L + rate * 1000000000L) / span);
               }
            }
         }

         if(rate > this.maxRate) {
            this.maxRate = rate;
            this.lowRate = rate * 3 / 4;
         }

         // Acts only with the screen off and while an alarm of type 0 may be raised. It also needs
         // a rate under 50 with stillness or impact on, or the dim screen enabled.
         if((rate < 50 && (MotionMonitor.this.stillnessEnabled || MotionMonitor.this.impactEnabled) || MotionMonitor.this.dimScreenEnabled)
               && MotionMonitor.this.alarmManager.canRaiseAlarm(0)
               && !((PowerManager)MotionMonitor.this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            boolean launch = MotionMonitor.this.dimScreenEnabled;
            // The first reading below lowRate only re-registers the listener at 10000 µs. A second
            // consecutive one launches the activity. A reading at or above lowRate clears
            // throttled.
            if(rate < this.lowRate) {
               if(!this.throttled) {
                  this.throttled = true;
                  synchronized(MotionMonitor.this) {
                     SensorManager sensorManager = MotionMonitor.this.sensorManager;
                     if(sensorManager != null) {
                        SensorListener listener = MotionMonitor.this.sensorListener;
                        if(listener != null) {
                           sensorManager.unregisterListener(listener);
                           // Re-registers on the sensor thread's looper with a 10000 µs sampling
                           // period.
                           sensorManager.registerListener(listener, MotionMonitor.this.accelerometer, 10000, new Handler(MotionMonitor.this.sensorThread.getLooper()));
                        }
                     }
                  }
               } else {
                  launch = true;
               }
            } else {
               this.throttled = false;
            }

            // With dimScreenEnabled set, the activity launches on every qualifying check, whatever
            // the rate.
            if(launch) {
               Intent intent = new Intent(MotionMonitor.this.context, LWPDimScreenIdleActivity.class);
               // FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               MotionMonitor.this.context.startActivity(intent);
            }
         } else {
            this.throttled = false;
         }
      }

      public final class StillSample {
         public int count = 0;
         public long firstTimestamp = 0L;
         public long lastTimestamp = 0L;
      }
   }

   public final class TiltTracker {
      public volatile TiltSample current = new TiltSample();
      public long lastTime = 0L;
      public TiltSample previous = null;
      public long tiltStart = 0L;
      public long rotationStart = 0L;

      /**
       * Runs only when rotation or tilt is enabled, and works on the events gathered since the
       * previous pass.
       */
      public final void update() {
         if(!MotionMonitor.this.rotationEnabled && !MotionMonitor.this.tiltEnabled) {
            return;
         }

         long now = System.nanoTime();
         // Same swap as StillDetector.check: new events go into the fresh sample while the old one
         // is read.
         TiltSample sample = this.current;
         this.current = new TiltSample();
         if(sample.count > 0) {
            double meanX;
            double meanY;
            double meanZ;
            double magnitude;
            synchronized(sample) {
               // compute caches its result by count, so only the first of these calls does the
               // work.
               sample.compute();
               meanX = sample.meanX;
               sample.compute();
               meanY = sample.meanY;
               sample.compute();
               meanZ = sample.meanZ;
               sample.compute();
               magnitude = sample.magnitude;
            }

            boolean tiltEnabled = MotionMonitor.this.tiltEnabled;
            // During a test, 5 seconds replace both the tilt and the rotation delay.
            long shortDelay = 5L;
            if(tiltEnabled) {
               // angle between the device's y axis and gravity, in degrees
               if((int)(Math.acos(meanY / magnitude) * 180.0D / 3.141592653589793D) > MotionMonitor.this.tiltAngle) {
                  if(this.tiltStart == 0L) {
                     this.tiltStart = now;
                  }

                  long delay;
                  // While a test runs, 5 seconds replace the configured delay.
                  if(MotionMonitor.this.alarmManager.isTestActive()) {
                     delay = 5L;
                  } else {
                     delay = MotionMonitor.this.tiltDelay;
                  }

                  // The delay is in seconds and is scaled to nanoseconds to compare with
                  // System.nanoTime.
                  if(now - this.tiltStart >= delay * 1000000000L) {
                     MotionMonitor.this.alarmManager.startAlarm(4, true);
                     // Resetting the start means a continued tilt raises alarm 4 again only after
                     // another full delay.
                     this.tiltStart = 0L;
                  }
               } else {
                  this.tiltStart = 0L;
               }
            }

            if(MotionMonitor.this.rotationEnabled) {
               // Needs the sample from the previous pass, so the first pass after start only
               // records it.
               long lastTime = this.lastTime;
               if(lastTime > 0L) {
                  TiltSample previous = this.previous;
                  if(previous != null) {
                     // Nanoseconds since the last update, held in a long.
                     long elapsed = now - lastTime;
                     if(elapsed > 0 && previous.count > 0) {
                        previous.compute();
                        double previousX = previous.meanX;
                        this.previous.compute();
                        double previousY = this.previous.meanY;
                        this.previous.compute();
                        double previousZ = this.previous.meanZ;
                        this.previous.compute();
                        double previousMagnitude = this.previous.magnitude;
                        // Dot product of the previous and current mean vectors; divided by both
                        // lengths, it gives the cosine of the angle between them.
                        double dot = previousZ * meanZ + (previousY * meanY + previousX * meanX);
                        double norms = previousMagnitude * magnitude;
                        // For example, 10° between the means over 0.5 s gives (10×10^9 +
                        // 250000000)/500000000 = 20.5, truncated to 20 deg/s. That counts as not
                        // rotating when rotationThreshold is 20 or more.
                        if(norms != 0.0D) {
                           // rotation rate in degrees per second
                           if((int)((Math.acos(dot / norms) * 180.0D / 3.141592653589793D * 1.0E9D + elapsed / 2) / elapsed)
                                 <= MotionMonitor.this.rotationThreshold) {
                              // The alarm fires when rotation stays at or below the threshold for
                              // rotationDelay seconds, so it reacts to a lack of turning, not to
                              // turning.
                              if(this.rotationStart == 0L) {
                                 this.rotationStart = now;
                              }

                              long delay = !MotionMonitor.this.alarmManager.isTestActive() ? MotionMonitor.this.rotationDelay : shortDelay;
                              if(now - this.rotationStart >= delay * 1000000000L) {
                                 MotionMonitor.this.alarmManager.startAlarm(2, true);
                                 this.rotationStart = 0L;
                              }
                           } else {
                              this.rotationStart = 0L;
                           }
                        }
                     }
                  }
               }
            }
         }

         // Updated on every pass, even one with no events. A sample with count 0 then becomes
         // previous, and the next pass skips the rotation check.
         this.lastTime = now;
         this.previous = sample;
      }

      /**
       * The sensor thread adds readings under the sample's lock; means and magnitude are derived
       * only when asked for.
       */
      public final class TiltSample {
         public double meanX;
         public double meanY;
         public double meanZ;
         public double magnitude;
         public double sumX = 0.0D;
         public double sumY = 0.0D;
         public double sumZ = 0.0D;
         public int count = 0;
         /**
          * Starts at -1 so the first compute on a non-empty sample always runs.
          */
         public int computedCount = -1;

         public final void compute() {
            int computedCount = this.computedCount;
            int count = this.count;
            if(computedCount != count && count > 0) {
               double x = this.sumX / count;
               this.meanX = x;
               double y = this.sumY / count;
               this.meanY = y;
               double z = this.sumZ / count;
               this.meanZ = z;
               this.magnitude = Math.sqrt(z * z + (y * y + x * x));
               this.computedCount = this.count;
            }
         }
      }
   }

   /**
    * Sensor timestamps, in nanoseconds, at which the current low-magnitude and high-magnitude runs
    * began; 0 means no run is in progress.
    */
   public final class ShakeState {
      public long shakeStart = 0L;
      public long freefallStart = 0L;
   }

   public final class SensorListener implements SensorEventListener {
      @Override
      public final void onAccuracyChanged(Sensor sensor, int accuracy) {
      }

      @Override
      public final void onSensorChanged(SensorEvent event) {
         // The offsets are written into the event's own array before the tilt sums and magnitude
         // checks below, so every later step sees corrected values.
         TrackingService.SyncSnapshot calibration = MotionMonitor.this.calibration;
         // sensor type 1 is the accelerometer
         if(calibration != null && event.sensor.getType() == 1) {
            float[] values = event.values;
            values[0] += calibration.x;
            values[1] += calibration.y;
            values[2] += calibration.z;
         }

         // Only the sums and count are updated here; TiltTracker.update divides them once per
         // pass.
         TiltTracker tracker = MotionMonitor.this.tiltTracker;
         if(tracker != null && event.sensor.getType() == 1) {
            synchronized(tracker.current) {
               TiltTracker.TiltSample sample = tracker.current;
               double sumX = sample.sumX;
               float[] values = event.values;
               sample.sumX = sumX + values[0];
               sample.sumY += (double)values[1];
               sample.sumZ += (double)values[2];
               sample.count++;
            }
         }

         ShakeState shake = MotionMonitor.this.shakeState;
         if(shake != null && event.sensor.getType() == 1 && (MotionMonitor.this.stillnessEnabled || MotionMonitor.this.impactEnabled)) {
            float[] values = event.values;
            double x = values[0];
            double y = values[1];
            double z = values[2];
            // Length of the calibrated acceleration vector, compared with the stillness and impact
            // thresholds.
            double magnitude = Math.sqrt(z * z + (y * y + x * x));
            long timestamp = event.timestamp;
            if(MotionMonitor.this.stillnessEnabled) {
               if(magnitude <= MotionMonitor.this.stillnessThreshold) {
                  if(shake.shakeStart == 0L) {
                     shake.shakeStart = timestamp;
                  }

                  // For example, with stillnessDuration 2000, readings must stay at or below the
                  // threshold for 2×10^9 ns of sensor time before alarm 0 is raised; one reading
                  // above it restarts the run.
                  if(timestamp - shake.shakeStart >= MotionMonitor.this.stillnessDuration * 1000000L) {
                     MotionMonitor.this.alarmManager.startAlarm(0, true);
                     shake.shakeStart = 0L;
                  }
               } else {
                  shake.shakeStart = 0L;
               }
            }

            if(MotionMonitor.this.impactEnabled) {
               if(magnitude >= MotionMonitor.this.impactThreshold) {
                  if(shake.freefallStart == 0L) {
                     shake.freefallStart = timestamp;
                  }

                  // Either a single reading at or above impactInstantThreshold or a run at or
                  // above impactThreshold lasting impactDuration milliseconds raises alarm 6.
                  if(magnitude >= MotionMonitor.this.impactInstantThreshold || timestamp - shake.freefallStart >= MotionMonitor.this.impactDuration * 1000000L) {
                     MotionMonitor.this.alarmManager.startAlarm(6, true);
                     shake.freefallStart = 0L;
                  }
               } else {
                  shake.freefallStart = 0L;
               }
            }
         }

         // Every event goes to the detector, which counts only accelerometer events.
         StillDetector detector = MotionMonitor.this.rateMonitor;
         if(detector != null) {
            detector.onSensorEvent(event);
         }
      }
   }

   public final class SensorThread extends HandlerThread {
      public SensorThread() {
         super("AccelerometerListeningThread", -9);
      }

      @Override
      public final void onLooperPrepared() {
         MotionMonitor monitor = MotionMonitor.this;
         // Registers only when sensorManager, accelerometer and sensorListener are all set, so
         // they must be assigned before the thread starts.
         if(monitor.sensorManager != null && monitor.accelerometer != null && monitor.sensorListener != null) {
            // Sampling period in microseconds: 100000 when neither magnitude check is on, 10000
            // when either is, since those checks act on each reading.
            int delay = !monitor.stillnessEnabled && !MotionMonitor.this.impactEnabled ? 100000 : 10000;
            MotionMonitor.this.sensorManager.registerListener(MotionMonitor.this.sensorListener, MotionMonitor.this.accelerometer, delay, new Handler(getLooper()));
         }
      }
   }
}
