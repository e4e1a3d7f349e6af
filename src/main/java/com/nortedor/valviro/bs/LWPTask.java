/*
 * Watches the accelerometer and raises idle, tilt, fall and impact alarms through an
 * LWPAlarmManager. start() reads the options, looks up the accelerometer and registers a GPS
 * listener. When any detection is enabled, it also starts a HandlerThread that registers the
 * sensor listener on its own looper. It then starts a polling thread that, about every 500 ms,
 * runs frequency monitoring, idle and tilt detection, and alarm management. Sensor events reach
 * the three inner managers on the sensor thread. The idle/tilt and frequency managers fill storage
 * objects that the polling thread swaps out and reads, while fall and impact are judged on each
 * event. stop() tears these down in the reverse order, and the volatile option fields are read
 * from both threads.
 */
package com.nortedor.valviro.bs;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.nortedor.valviro.ValviRoManager;
import com.nortedor.valviro.ui.LWPDimScreenIdleActivity;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

public class LWPTask {

    /**
     * Built in the constructor and kept across start/stop cycles; start() starts it, and stop() or
     * a failed start stops it.
     */
    private final LWPAlarmManager               m_alarmManager;
    private Context                             m_context;
    private SensorManager                       m_sensorManager;
    private Sensor                              m_accSensor;
    private AccSensorListener                   m_accSensorListener;
    private FrequencyManager                    m_frequencyManager;
    private IdleTiltManager                     m_idleTiltManager;
    private FallImpactManager                   m_fallImpactManager;
    private MainLWPTask                         m_mainLWPTask;
    private AccHandlerThread                    m_accListenerThread;
    /**
     * Loaded by setupLWPVariables and refreshed by onConfigChange; when true, proceedMonitoring
     * opens the dim-screen activity whenever the screen is off, even at a normal event rate.
     */
    private volatile boolean                    m_forceLwpDeviceAwake;
    /**
     * When false, proceedMonitoring returns at once without swapping its storage, so events keep
     * adding to the same DataStorage until this becomes true.
     */
    private volatile boolean                    m_canKeepScreenOn;
    /**
     * Read once per event into a local, so a concurrent setAccelerometerCalibration cannot mix
     * offsets from two calibrations within one event.
     */
    private volatile IValviRoManager.AccelerometerCalibration              m_accelerometerCalibration;
    /**
     * Kept so stop() can unregister the same instance that start() registered.
     */
    private IGPSManager.GPSLocationListener     m_onLocationChanged;

    // LWP options
    private volatile int                        m_lwp_idle_threshold;       // deg/s
    private volatile int                        m_lwp_idle_timeout;         // s
    private volatile int                        m_lwp_tilt_threshold;       // deg
    private volatile int                        m_lwp_tilt_timeout;         // s
    private volatile double                     m_lwp_fall_threshold;       // m/s2
    private volatile int                        m_lwp_fall_timeout;         // ms
    private volatile double                     m_lwp_impact_threshold;     // m/s2
    private volatile int                        m_lwp_impact_timeout;       // ms
    private volatile double                     m_lwp_impact2_threshold;    // m/s2

    private volatile boolean                    m_lwp_idle_enabled;
    private volatile boolean                    m_lwp_tilt_enabled;
    private volatile boolean                    m_lwp_fall_enabled;
    private volatile boolean                    m_lwp_impact_enabled;

    /**
     * Sampling period in microseconds passed to registerListener; used when only idle and/or tilt
     * are enabled, since those work on per-pass averages.
     */
    private static final int ACC_EXPECTED_PERIOD_MICROSECONDS_LOW = 100000;     // to limit loop that do not need frequent acc. refreshing
    /**
     * Used when fall or impact is enabled, because those judge single events against millisecond
     * timeouts, and also when FrequencyManager re-registers the listener.
     */
    private static final int ACC_EXPECTED_PERIOD_MICROSECONDS_HIGH = 10000;     // for best result but more heavy loop.


    public LWPAlarmManager getAlarmManager()
    {
        return m_alarmManager;
    }

    /**
     * Returns true when already running or when startup succeeds, and false when no accelerometer
     * is found. If no detection is enabled, no sensor listener is registered, so the idle/tilt
     * manager never gets samples.
     */
    public boolean start(boolean fromBoot)
    {
        // A non-null main task marks the running state, so a repeated start is a no-op.
        if (m_mainLWPTask != null)
            return true;

        m_alarmManager.start(fromBoot);

        // With a null context the sensor manager stays null (its initial value or as stop left
        // it), so the lookup below fails and start returns false.
        if (m_context != null)
            m_sensorManager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);

        m_accSensor = null;
        if (m_sensorManager != null)
            m_accSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The alarm manager is stopped again so a failed start leaves nothing running; the main
        // task is still null, so a later start retries from scratch.
        if (m_accSensor == null) {
            m_alarmManager.stop();
            return false;
        }

        // Both callbacks do nothing; the instance is stored so the exact same object can be
        // unregistered in stop().
        m_onLocationChanged = new IGPSManager.GPSLocationListener() {

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onGpsProviderChanged(boolean gpsEnabled) {
            }
        };
        Repository.getGPSManager().registerListener(m_context, m_onLocationChanged);

        // Options must be loaded before the enable check below and before either thread reads
        // them.
        setupLWPVariables();

        // Both are created even with every detection disabled, because the main loop calls them on
        // every pass.
        m_frequencyManager = new FrequencyManager();
        m_idleTiltManager = new IdleTiltManager();

        // The listener must exist before the thread starts, since onLooperPrepared registers it on
        // the thread's looper.
        if (m_lwp_fall_enabled || m_lwp_impact_enabled || m_lwp_idle_enabled || m_lwp_tilt_enabled)
        {
            m_accSensorListener = new AccSensorListener();
            m_fallImpactManager = new FallImpactManager();
            m_accListenerThread = new AccHandlerThread("AccelerometerListeningThread");
            m_accListenerThread.start();
        }

        // Started last, so every manager it polls is already in place.
        m_mainLWPTask = new MainLWPTask();
        m_mainLWPTask.start();

        return true;

    }

    /**
     * The main loop is stopped and joined first, so no polling pass runs while the fields below
     * are nulled. The listener is unregistered before its looper quits, so no event is delivered
     * to a dead thread. The listener copies each manager into a local and null-checks it, so
     * nulling them here is tolerated.
     */
    public void stop()
    {

        if (m_mainLWPTask == null)
            return;

        m_mainLWPTask.stop();
        m_mainLWPTask = null;

        if (m_sensorManager != null && m_accSensorListener != null)
            m_sensorManager.unregisterListener(m_accSensorListener);

        if (m_accListenerThread != null) {
            m_accListenerThread.quit();
            m_accListenerThread = null;
        }

        m_accSensorListener = null;

        m_sensorManager = null;
        m_accSensor = null;

        m_frequencyManager = null;
        m_idleTiltManager = null;
        m_fallImpactManager = null;

        // Uses the same listener instance that start() registered.
        Repository.getGPSManager().unregisterListener(m_onLocationChanged);
        m_onLocationChanged = null;

        m_alarmManager.stop();

    }

    /**
     * Only the force-awake flag is refreshed here; the other options are read in start(), so
     * changing them takes a stop and a new start.
     */
    public void onConfigChange()
    {
        m_forceLwpDeviceAwake = Repository.getConfigurationManager().getBoolean(m_context, "FORCE_LWP_DEVICE_AWAKE");
    }

    public void setAccelerometerCalibration(IValviRoManager.AccelerometerCalibration calibration)
    {
        m_accelerometerCalibration = calibration;
    }


    public void setCanKeepScreenOn(boolean value)
    {
        m_canKeepScreenOn = value;
    }

    /**
     * Reads the detection switches and timeouts from settings. Each configurable timeout or
     * threshold goes through inBoundaries with the limits shown, in seconds for idle/tilt and in
     * milliseconds for fall. The remaining thresholds are fixed in code.
     */
    private void setupLWPVariables()
    {
        m_forceLwpDeviceAwake = Repository.getConfigurationManager().getBoolean(m_context, "FORCE_LWP_DEVICE_AWAKE");

        m_lwp_idle_enabled = SettingManager.getBoolean(m_context, "MandownCheckIdle");
        // Compared with idleValueCurrent in deg/s; for example, a 0.5 degree change between passes
        // 500 ms apart gives 1 deg/s, which counts as idle.
        m_lwp_idle_threshold = 3; // threshold on the variation of the angle over time, not on the angle itself
        m_lwp_idle_timeout = Tools.Integers.inBoundaries(SettingManager.getInt(m_context, "MandownIdleTimeout"), 5, 3600);

        m_lwp_tilt_enabled = SettingManager.getBoolean(m_context, "MandownCheckTilt");
        m_lwp_tilt_threshold = Tools.Integers.inBoundaries(SettingManager.getInt(m_context, "MandownTiltThreshold"), 5, 180);
        m_lwp_tilt_timeout = Tools.Integers.inBoundaries(SettingManager.getInt(m_context, "MandownTiltTimeout"), 5, 3600);

        m_lwp_fall_enabled = SettingManager.getBoolean(m_context, "MandownCheckFall");
        // Fixed, unlike the fall timeout; compared with the magnitude of each single event in
        // m/s².
        m_lwp_fall_threshold = 1.0896277957492404;
        m_lwp_fall_timeout = Tools.Integers.inBoundaries(SettingManager.getInt(m_context, "MandownFallTimeout"), 100, 2000);

        m_lwp_impact_enabled = SettingManager.getBoolean(m_context, "MandownCheckImpact");
        m_lwp_impact_threshold = 29.419950485229492; // 3 g
        // In milliseconds; at or above the 3 g threshold this many ms is needed, unless one event
        // reaches the 5 g threshold below, which alarms at once.
        m_lwp_impact_timeout = 15;
        m_lwp_impact2_threshold = 49.03325080871582; // 5 g
    }


    /**
     * Runs the polling loop on its own thread. Waiting on the thread object's monitor lets stop()
     * wake a sleeping pass at once instead of waiting out the delay.
     */
    private class MainLWPTask implements Runnable {

        private volatile Thread m_taskThread;
        private volatile boolean m_stopRequested;

        private static final int DELAY_THREAD_WAIT = 500;

        @Override
        public void run() {

            // Any exception is swallowed so the loop keeps running; one throwing step skips the
            // steps after it for that pass only.
            while (!m_stopRequested) {

                try
                {

                    m_frequencyManager.proceedMonitoring();

                    m_idleTiltManager.proceedDetection();

                    m_alarmManager.proceedAlarmManagement();


                } catch (Exception ex) { }

                // Checked again here so a stop requested during a pass does not wait out a full
                // delay.
                if (m_stopRequested)
                    break;

                // The timed wait spaces passes about 500 ms apart plus the work time; stop's
                // notify on the same monitor ends it early.
                synchronized (m_taskThread) {
                    try {
                        m_taskThread.wait(DELAY_THREAD_WAIT);
                    } catch (InterruptedException e) { }
                }

            }

        }

        /**
         * Does nothing if a thread already exists; the stop flag is cleared before the thread
         * starts so the loop enters at least once.
         */
        public void start() {
            if (m_taskThread != null)
                return;

            m_taskThread = new Thread(this);
            m_stopRequested = false;
            m_taskThread.start();
        }

        /**
         * Blocks until the loop exits; calling it from the task thread itself would make join wait
         * forever.
         */
        public void stop() {
            if (m_taskThread == null)
                return;

            m_stopRequested = true;
            // A thread that has already ended needs no wakeup; join below then returns
            // immediately.
            if (m_taskThread.isAlive()) {

                synchronized (m_taskThread) {
                    m_taskThread.notify();
                }

            }

            try {
                m_taskThread.join();
            } catch (InterruptedException e) {
            }

            // Cleared so a later start() creates a fresh thread.
            m_taskThread = null;
            m_stopRequested = false;

        }
    }

    /**
     * Receives events on the AccHandlerThread looper and fans each event out to the three
     * managers.
     */
    private class AccSensorListener implements SensorEventListener
    {

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Accelerometer calibration applied
            IValviRoManager.AccelerometerCalibration calibration = m_accelerometerCalibration;
            if (calibration != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Offsets are added in place to event.values, so every manager below sees the
                // corrected values.
                event.values[0] += calibration.XOffset;
                event.values[1] += calibration.YOffset;
                event.values[2] += calibration.ZOffset;
            }

            // Detection methods
            IdleTiltManager idleTiltManager = m_idleTiltManager;
            if (idleTiltManager != null)
                idleTiltManager.notifySensorChanged(event);

            FallImpactManager fallImpactManager = m_fallImpactManager;
            if (fallImpactManager != null)
                fallImpactManager.notifySensorChanged(event);

            FrequencyManager frequencyManager = m_frequencyManager;
            if (frequencyManager != null)
                frequencyManager.notifySensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

    }

    /**
     * Registration happens in onLooperPrepared, because the Handler needs this thread's looper to
     * exist; quit() in stop() ends this thread.
     */
    private class AccHandlerThread extends HandlerThread
    {

        AccHandlerThread(String name)
        {
            super(name, -9);
        }

        @Override
        protected void onLooperPrepared()
        {
            if (m_sensorManager != null && m_accSensor != null && m_accSensorListener != null)
            {
                // Fall timeouts can be as short as 100 ms and the impact timeout is 15 ms, so a
                // 100 ms period would be too coarse for them.
                int SENSOR_DELAY = ACC_EXPECTED_PERIOD_MICROSECONDS_LOW;

                if (m_lwp_fall_enabled || m_lwp_impact_enabled)
                    SENSOR_DELAY = ACC_EXPECTED_PERIOD_MICROSECONDS_HIGH;

                m_sensorManager.registerListener(m_accSensorListener, m_accSensor, SENSOR_DELAY, new Handler(getLooper()));
            }
        }
    }

    /**
     * The sensor thread sums samples into the current storage. Each pass, the polling thread swaps
     * in a fresh storage and averages the old one. Tilt compares the average vector with the y
     * axis, and idle compares it with the previous pass's average to get an angular speed in
     * deg/s.
     */
    private class IdleTiltManager
    {

        /**
         * Volatile so the swap done by the polling thread is seen by the sensor thread.
         */
        private volatile AccValueStorage    m_accValueStorage;
        /**
         * Time of the previous pass; 0 means no pass has run yet, so the first pass cannot compute
         * an idle value.
         */
        private long                        m_previousTimeNanos;
        private AccValueStorage             m_previousAccValueStorage;
        /**
         * 0 means no tilt period is running; the same applies to the idle start time below.
         */
        private long                        m_tiltStartTimeNanos;
        private long                        m_idleStartTimeNanos;

        IdleTiltManager()
        {
            m_accValueStorage    = new AccValueStorage();
            m_previousTimeNanos = 0;
            m_previousAccValueStorage = null;
            m_tiltStartTimeNanos = 0;
            m_idleStartTimeNanos = 0;
        }

        void notifySensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
                return;
            // Locks the storage object because the polling thread reads averages under the same
            // lock. The sensor thread may still add to a storage that was just swapped out, and
            // the lock orders that add against the read.
            synchronized (m_accValueStorage) {
                m_accValueStorage.addSensorEvent(event);
            }
        }

        void proceedDetection()
        {

            // With both detections disabled, the previous time and storage are not updated either.
            if (!m_lwp_idle_enabled && !m_lwp_tilt_enabled)
                return;


            long currentTimeNanos = System.nanoTime();

            // Events arriving after this assignment go to the new storage.
            AccValueStorage currentAccValueStorage = m_accValueStorage;
            m_accValueStorage = new AccValueStorage();

            // Proceed tilt and idle
            if (currentAccValueStorage.getCount() > 0)
            {
                // A pass with no samples leaves both timers untouched, neither advanced nor reset.
                double avg_x, avg_y, avg_z, avg_norme;

                synchronized (currentAccValueStorage) {
                    avg_x = currentAccValueStorage.getAvgX();
                    avg_y = currentAccValueStorage.getAvgY();
                    avg_z = currentAccValueStorage.getAvgZ();
                    avg_norme = currentAccValueStorage.getAvgNorme();
                }

                if (m_lwp_tilt_enabled)
                {
                    // check if angle between the axis (x=0, y=1, z=0) and the average acceleration is > to threshold.

                    // a . b = ||a|| * ||b|| * cos(angle(a,b))
                    // => cos(angle(a,b)) = (a . b) / (||a|| * ||b||)
                    // Here : a(0;1;0), b(x;y;z) => a.b = y, with n = ||b||
                    // => cos(angle(a,b)) = y / n

                    int tiltValueCurrent = (int) (Math.acos(avg_y / avg_norme) * 180 / Math.PI);

                    // For example, an average of (0, 9.81, 0) gives acos(1) = 0 degrees, while a
                    // vector with y = 0 gives 90 degrees, which exceeds any threshold the 5 to 180
                    // bounds allow except 180.
                    if (tiltValueCurrent > m_lwp_tilt_threshold)
                    {
                        if (m_tiltStartTimeNanos == 0)
                            m_tiltStartTimeNanos = currentTimeNanos;

                        // A pending test shortens the timeout to 5 s.
                        int timeout = (m_alarmManager.isTestPending() ? 5 : m_lwp_tilt_timeout);
                        // The long constant keeps the multiplication in long, since 3600 s is
                        // 3.6e12 ns, which is beyond int range.
                        if (currentTimeNanos - m_tiltStartTimeNanos >= 1000000000L * timeout) {
                            m_alarmManager.notifyAlarm(IValviRoManager.FEATURE_TILT, true, null);
                            // Resetting means a continued tilt raises another alarm only after
                            // another full timeout.
                            m_tiltStartTimeNanos = 0;
                        }

                    } else
                    {
                        // A single pass below the threshold restarts the tilt duration from zero.
                        m_tiltStartTimeNanos = 0;
                    }
                }

                if (m_lwp_idle_enabled)
                {
                    if (m_previousTimeNanos > 0 && m_previousAccValueStorage != null)
                    {
                        // The int cast holds differences up to about 2.1 s; the 500 ms wait keeps
                        // normal passes well under that.
                        int timeBetweenMeasuresNanos = (int) (currentTimeNanos - m_previousTimeNanos);

                        if (timeBetweenMeasuresNanos > 0) {
                            // The previous pass may have had no samples, in which case its
                            // averages are zero and no idle value is computed.
                            if (m_previousAccValueStorage.getCount() > 0) {
                                double avg_x_p = m_previousAccValueStorage.getAvgX();
                                double avg_y_p = m_previousAccValueStorage.getAvgY();
                                double avg_z_p = m_previousAccValueStorage.getAvgZ();
                                double avg_norme_p = m_previousAccValueStorage.getAvgNorme();

                                // check angle between the current average (x, y, z) and the previous average (xp, yp, zp),
                                // divided by the elapsed time; if this value (aka 'idleValueCurrent') is <= idle threshold for a certain duration => idle

                                // a . b = ||a|| * ||b|| * cos(angle(a,b))
                                // => cos(angle(a,b)) = (a . b) / (||a|| * ||b||)
                                // Here : a(x, y, z), b(xp, yp, zp) => a.b = (xp * x) + (yp * y) + (zp * z), hereafter "axpx+aypy+azpz"
                                // => cos(angle(a,b)) = (axpx+aypy+azpz) / (||a|| * ||b||)

                                double axpx_aypy_azpz = (avg_x_p * avg_x) + (avg_y_p * avg_y) + (avg_z_p * avg_z);
                                // The product is zero when either average vector is all zeros, and
                                // that case is skipped.
                                double diviser = (avg_norme_p * avg_norme);

                                if (diviser != 0) {
                                    double arccos = Math.acos(axpx_aypy_azpz / diviser);
                                    arccos = arccos * 180 / Math.PI;
                                    // Scaling degrees by 1e9 before dividing by nanoseconds yields
                                    // deg/s.
                                    arccos *= 1000000000L; // elapsed time is in ns

                                    double arccos_rounded = arccos + (timeBetweenMeasuresNanos / 2);  // rounds the division below to the nearest value

                                    // For example, 0.5 degrees over 5e8 ns: 0.5e9 + 2.5e8 = 7.5e8,
                                    // and 7.5e8 / 5e8 = 1.5, which truncates to 1 deg/s.
                                    int idleValueCurrent = (int) (arccos_rounded / timeBetweenMeasuresNanos);  // [raw value]

                                    // Any pass faster than the threshold resets the idle period
                                    // below.
                                    if (idleValueCurrent <= m_lwp_idle_threshold) {
                                        if (m_idleStartTimeNanos == 0)
                                            m_idleStartTimeNanos = currentTimeNanos;

                                        int timeout = (m_alarmManager.isTestPending() ? 5 : m_lwp_idle_timeout);

                                        if (currentTimeNanos - m_idleStartTimeNanos >= 1000000000L * timeout) {
                                            m_alarmManager.notifyAlarm(IValviRoManager.FEATURE_IDLE, true, null);
                                            m_idleStartTimeNanos = 0;
                                        }
                                    } else {
                                        m_idleStartTimeNanos = 0;
                                    }
                                }
                            }

                        }
                    }
                }

            }



            // Kept even when empty, so the next pass's idle check sees a count of 0 and skips.
            m_previousTimeNanos = currentTimeNanos;
            m_previousAccValueStorage = currentAccValueStorage;

        }


        /**
         * Accumulates raw sums of x, y and z; averages are computed lazily and cached until the
         * sample count changes.
         */
        private class AccValueStorage
        {

            private double      m_x;
            private double      m_y;
            private double      m_z;
            private int         m_count;

            private int         m_avg_count;
            private double      m_avg_x;
            private double      m_avg_y;
            private double      m_avg_z;
            private double      m_avg_norme;

            AccValueStorage()
            {
                m_x = 0;
                m_y = 0;
                m_z = 0;
                m_count = 0;
                // -1 never equals a count, so the first getter call computes the averages.
                m_avg_count = -1;
            }

            void addSensorEvent(SensorEvent event)
            {
                m_x += event.values[0];
                m_y += event.values[1];
                m_z += event.values[2];

                m_count ++;
            }

            private void checkAvg()
            {
                // With a count of 0 nothing is computed and every average stays 0.
                if (m_avg_count != m_count && m_count > 0)
                {
                    m_avg_x = m_x / m_count;
                    m_avg_y = m_y / m_count;
                    m_avg_z = m_z / m_count;

                    // This is the magnitude of the averaged vector, not the average of per-sample
                    // magnitudes; opposing samples cancel out.
                    m_avg_norme = Math.sqrt((m_avg_x * m_avg_x) + (m_avg_y * m_avg_y) + (m_avg_z * m_avg_z));

                    m_avg_count = m_count;
                }
            }

            public int getCount()
            {
                return m_count;
            }

            double getAvgX()
            {
                checkAvg();
                return m_avg_x;
            }

            double getAvgY()
            {
                checkAvg();
                return m_avg_y;
            }

            double getAvgZ()
            {
                checkAvg();
                return m_avg_z;
            }

            double getAvgNorme()
            {
                checkAvg();
                return m_avg_norme;
            }
        }

    }

    /**
     * Judges every event on the sensor thread using event.timestamp in nanoseconds; it keeps only
     * the start times of the current below-threshold or above-threshold periods.
     */
    private class FallImpactManager
    {

        private long m_fallStartTimeNanos;
        private long m_impactStartTimeNanos;

        FallImpactManager()
        {
            m_fallStartTimeNanos = 0;
            m_impactStartTimeNanos = 0;
        }

        void notifySensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
                return;

            if (!m_lwp_fall_enabled && !m_lwp_impact_enabled)
                return;

            // norme:

            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];

            double norme = Math.sqrt((x * x) + (y * y) + (z * z));

            // Sensor timestamps are used instead of the wall clock, so durations follow the sample
            // times.
            long currentTimeNano = event.timestamp;

            if (m_lwp_fall_enabled) {
                // A near-zero magnitude must persist for the fall timeout; for example, 300 ms
                // means 3e8 ns between the first and the current low event.
                if (norme <= m_lwp_fall_threshold) {
                    if (m_fallStartTimeNanos == 0)
                        m_fallStartTimeNanos = currentTimeNano;

                    // 1000000L converts milliseconds to nanoseconds as a long.
                    if (currentTimeNano - m_fallStartTimeNanos >= 1000000L * m_lwp_fall_timeout) {
                        m_alarmManager.notifyAlarm(IValviRoManager.FEATURE_FALL, true, null);
                        m_fallStartTimeNanos = 0;
                    }
                } else {
                    // Any event above the threshold ends the fall period.
                    m_fallStartTimeNanos = 0;
                }
            }

            if (m_lwp_impact_enabled) {
                if (norme >= m_lwp_impact_threshold) {
                    if (m_impactStartTimeNanos == 0)
                        m_impactStartTimeNanos = currentTimeNano;

                    // Either one event at 5 g or more, or readings staying at 3 g or more for 15
                    // ms, raises the alarm.
                    if (norme >= m_lwp_impact2_threshold || currentTimeNano - m_impactStartTimeNanos >= 1000000L * m_lwp_impact_timeout) {
                        m_alarmManager.notifyAlarm(IValviRoManager.FEATURE_IMPACT, true, null);
                        m_impactStartTimeNanos = 0;
                    }
                } else {
                    m_impactStartTimeNanos = 0;
                }
            }
        }
    }


    /**
     * Measures each pass how many distinct-timestamp events arrived per second and tracks the
     * highest rate seen. When the screen is off and the rate drops, it first re-registers the
     * listener at the high rate; if the rate is still low on a later pass, it opens the dim-screen
     * activity.
     */
    private class FrequencyManager
    {

        /**
         * Events per second below which the fall/impact detections trigger the wake logic.
         */
        private static final int   MIN_VALUE_PER_SECOND_FOR_HIGH      = 50;

        /**
         * Highest rate seen since start; the threshold below is three quarters of it, for example
         * a maximum of 100 gives 75.
         */
        private int                         m_maxFrequency;
        private int                         m_frequencyThreshold;
        /**
         * Set after one re-registration; a later low pass with this still set starts the activity
         * instead of re-registering again.
         */
        private boolean                     m_listenerReset;
        private volatile DataStorage                  m_dataStorage;

        FrequencyManager()
        {
            m_maxFrequency = 0;
            m_frequencyThreshold = 0;
            m_listenerReset = false;
            m_dataStorage = new DataStorage();
        }

        void notifySensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                synchronized (m_dataStorage) {
                    m_dataStorage.addSensorEvent(event);
                }
            }
        }

        void proceedMonitoring()
        {
            if (!m_canKeepScreenOn)
                return;

            // Same swap pattern as the idle/tilt manager; the next pass measures only events
            // arriving after this line.
            DataStorage currentDataStorage = m_dataStorage;
            m_dataStorage = new DataStorage();

            int frequency;
            synchronized (currentDataStorage) {
                frequency = currentDataStorage.getFrequency();
            }

            if (frequency > m_maxFrequency) {
                m_maxFrequency = frequency;
                m_frequencyThreshold = m_maxFrequency * 3 / 4;
            }

            // Entered when the rate is too low for fall/impact, or whenever the force-awake flag
            // is set.
            if ((frequency < MIN_VALUE_PER_SECOND_FOR_HIGH && (m_lwp_fall_enabled || m_lwp_impact_enabled)) || m_forceLwpDeviceAwake)
            {
                // When the alarm manager will not take a new fall alarm, the wake logic is skipped
                // and the re-registration state is cleared.
                if (!m_alarmManager.canAcceptNewAlarm(IValviRoManager.FEATURE_FALL))
                {
                    m_listenerReset = false;
                    return;
                }

                PowerManager powerManager = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);

                if (!powerManager.isScreenOn())
                {
                    boolean forceAwake = m_forceLwpDeviceAwake;

                    // Since the maximum only rises, for example after a peak of 100/s, any pass
                    // under 75/s counts as low.
                    if (frequency < m_frequencyThreshold) {
                        // the listener was already reset and the frequency is still low: wake the device
                        if (m_listenerReset) {
                            startDimScreenIdleActivity();
                            return;
                        }
                        m_listenerReset = true;
                        // Re-registers on the same looper at the high rate.
                        if (m_sensorManager != null && m_accSensorListener != null) {
                            m_sensorManager.unregisterListener(m_accSensorListener);
                            m_sensorManager.registerListener(m_accSensorListener, m_accSensor, ACC_EXPECTED_PERIOD_MICROSECONDS_HIGH, new Handler(m_accListenerThread.getLooper()));
                        }
                    } else {
                        m_listenerReset = false;
                    }

                    // With force-awake set, the activity is started on each pass while the screen
                    // is off and this point is reached.
                    if (forceAwake)
                        startDimScreenIdleActivity();

                } else {
                    m_listenerReset = false;
                }
            } else {
                m_listenerReset = false;
            }

        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
         * an Activity.
         */
        private void startDimScreenIdleActivity()
        {
            Intent myIntent = new Intent(m_context, LWPDimScreenIdleActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            m_context.startActivity(myIntent);
        }

        /**
         * Counts events by distinct timestamps and remembers the first and last timestamp to
         * derive a rate.
         */
        private class DataStorage
        {
            private int         m_counter;
            private long        m_minTimestamp;
            private long        m_maxTimestamp;

            DataStorage()
            {
                m_counter = 0;
                m_minTimestamp = 0;
                m_maxTimestamp = 0;
            }

            void addSensorEvent(SensorEvent event)
            {
                long timestamp = event.timestamp;

                // An event repeating the latest timestamp is not counted again.
                if (timestamp != m_maxTimestamp)
                {
                    m_counter ++;
                    m_maxTimestamp = timestamp;

                    // 0 means no timestamp has been stored yet.
                    if (m_minTimestamp == 0)
                        m_minTimestamp = timestamp;
                }
            }

            int getFrequency()
            {
                // With fewer than two events no interval exists, so the count itself (0 or 1) is
                // returned.
                if (m_counter < 2)
                {
                    return m_counter;
                }
                else
                {
                    long elapsedTime = m_maxTimestamp - m_minTimestamp;
                    if (elapsedTime <= 0) {
                        return 0;
                    }

                    // Intervals per second, rounded to nearest; for example, 51 events over 1e9 ns
                    // give (50e9 + 5e8) / 1e9 = 50.
                    return (int) ( (((m_counter - 1) * 1000000000L) + (elapsedTime / 2L) ) / elapsedTime );
                }
            }
        }

    }

    /**
     * The alarm manager is built here, so getAlarmManager returns it before start() and after
     * stop().
     */
    public LWPTask(Context context, ValviRoManager manager, Class<?> alarmActivityClass) {

        m_context = context;
        m_alarmManager = new LWPAlarmManager(context, manager, alarmActivityClass);
    }

}
