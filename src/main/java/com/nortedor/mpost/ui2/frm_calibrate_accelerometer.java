/*
 * Lets the user calibrate the accelerometer while the device lies still. A start click launches a
 * CalibrationTask: it shows a progress dialog, starts a handler thread that registers for
 * accelerometer events, waits half a second, then sums samples for one second into a shared
 * accumulator. With at least five samples, the averages become an offset that is stored as "x,y,z"
 * under ACCELEROMETER_CALIBRATION and passed to the tracking service. When the launch extras ask
 * for it, the offset is also queued as a parameter update for upload. The remove button saves a
 * null calibration, which clears the stored value.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.Point3;

import app.ids.StringIds;

import app.util.Pair;

import app.util.PrefStore;

import app.util.ServiceLocator;

import app.bus.MPostHelper;

import app.listeners.StatusBarActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.NotifyParametersUpdateQAE;

import java.util.ArrayList;

public class frm_calibrate_accelerometer extends StatusBarActivity 
{
	public View startButton; 
	public View removeButton;
	/**
	 * Set only while a run is pending; the start button checks it so a second run is never
	 * launched, and onPostExecute clears it when the run ends.
	 */
	public CalibrationTask calibrationTask;

	@Override 
	public final void onCreate(Bundle savedInstanceState) 
	{ 
		setContentView(R.layout.frm_calibrate_accelerometer);
		super.onCreate(savedInstanceState);
		
		int titleId = StringIds.mpost_calibrate_accelerometer_title;
		setStatusResource(titleId);

		startButton = findViewById(R.id.start); 
		removeButton = findViewById(R.id.remove);

		startButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v) 
			{
				if(calibrationTask == null)
				{
					calibrationTask = new CalibrationTask();
					// The task uses its owner as the Context for the dialog and sensor service,
					// and to report the result back.
					calibrationTask.owner = (frm_calibrate_accelerometer) frm_calibrate_accelerometer.this; 
					calibrationTask.execute();
				}
			}
		});
		
		removeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				saveCalibration(null); 
				showMessage(
						StringIds.mpost_calibrate_accelerometer_removed, 
						true);
			}
		});
		
		String value = ServiceLocator.persistentConfig.readString(
				this, "ACCELEROMETER_CALIBRATION");
		
		Point3 calibration = Point3.parse(value);
		// Remove is offered only when the stored text parses to a Point3.
		removeButton.setVisibility(calibration != null ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override public final void onStop() 
	{
		// cancel(true) interrupts the worker's sleep, and AsyncTask then runs onCancelled instead
		// of onPostExecute, so the field must be cleared here or the start button would stay
		// blocked.
		if(calibrationTask != null)
		{
			calibrationTask.cancel(true);
			calibrationTask = null;
		}
		super.onStop(); 
	}
	
	@Override public final void onDestroy() 
	{
		// Same cancellation as onStop; when onStop already cleared the field this does nothing.
		if(calibrationTask != null)
		{
			calibrationTask.cancel(true);
			calibrationTask = null;
		}
		super.onDestroy(); 
	}
	
	@Override public final void onPopupClick(View anchor) 
	{
		onBackPressed(); 
	}

	/**
	 * Uses the application context because finish may run right after the toast is shown.
	 */
	public final void showMessage(final int message, final boolean finish)
	{
		Context context = getApplicationContext();
		String text = TranslationManager.getTranslation(message);
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT); 
		toast.show();
		if(finish) finish(); 
	}

	/**
	 * A null calibration means removal: "" is stored and null is passed to the tracking service.
	 */
	public final void saveCalibration(final Point3 calibration)
	{
		// Load the current value and determine if it has changed

		PrefStore store = ServiceLocator.persistentConfig;
		String oldValue = store.readString(this, "ACCELEROMETER_CALIBRATION"); 
		// A missing value counts as "", so removing when nothing was stored is seen as unchanged
		// and sends no update.
		if(oldValue == null) oldValue = "";

		// Assign the new value

		String newValue = ""; 

		if(calibration != null)
		{
			// For example, (0.1, -0.2, 0.3) is stored as "0.1,-0.2,0.3"; concatenating the floats
			// gives the same text form as Float.toString.
			newValue = Float.toString(calibration.x) + "," + calibration.y + "," + calibration.z;
		}

		store.putStringValue(this, "ACCELEROMETER_CALIBRATION", newValue);
		
		// Apply the new value to the tracking service

		ServiceLocator.trackingService.setConfig(calibration != null
				? calibration.toPoint3() 
				: null);

		// Notify the server when requested by the caller and the value changed

		if(savedExtras.getBoolean("ShouldNotifyUpdates"))
		{
			// Only a changed string is queued, so saving the same offset twice uploads once.
			if(!oldValue.equals(newValue))
			{
				ArrayList<Pair<String, String>> entries = new ArrayList<Pair<String, String>>(); 
				Pair<String, String> pair = new Pair<String, String>("ACCELEROMETER_CALIBRATION", newValue);
				entries.add(pair); 

				NotifyParametersUpdateQAE action = new NotifyParametersUpdateQAE(); 
				action.parameters = entries; 

				MPostHelper.requestUpload(action);
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute or onCancelled run on the UI thread and doInBackground on a
	 * worker; the offset passes between them in result, and a null result is reported as failure.
	 */
	public static final class CalibrationTask extends AsyncTask<Void, Object, Object> 
	{
		public frm_calibrate_accelerometer owner;
		public SensorManager sensorManager;
		public Sensor sensor;
		public SensorListenerThread listener;
		public Point3 result; 
		public ProgressDialog progressDialog;

		/**
		 * The listener thread adds to the sums and the worker reads them, both under this object's
		 * monitor. The averages are recomputed only when count has changed since the last update.
		 */
		public static final class SampleAccumulator
		{
			public float sumX; 
			public float sumY;
			public float sumZ; 
			public int count; 
			public int lastCount; 

			public float avgX; 
			public float avgY;
			public float avgZ; 

			public final void updateAverages() 
			{
				// The count > 0 test avoids dividing by zero; with no samples the averages stay 0.
				if(lastCount != count && count > 0)
				{
					avgX = sumX / count; 
					avgY = sumY / count; 
					avgZ = sumZ / count; 
					lastCount = count;
				}
			}
		}

		public static final class SensorListenerThread 
			extends HandlerThread implements SensorEventListener
		{
			public SensorManager sensorManager;
			public Sensor sensor;
			/**
			 * volatile so the listener thread sees the worker set and clear it; while it is null,
			 * events are dropped, which bounds the collection window.
			 */
			public volatile SampleAccumulator samples;

			public SensorListenerThread(String name, int priority)
			{
				super(name, priority); 
			}

			/**
			 * Registers once the looper is ready, asking for a 10000 microsecond sampling period.
			 */
			@Override public final void onLooperPrepared() 
			{
				if(sensorManager != null) 
					if(sensor != null) 
						sensorManager.registerListener(this, sensor, 10000); 
			}

			@Override public final void onAccuracyChanged(Sensor sensor, int accuracy) 
			{
			}

			@Override public final void onSensorChanged(SensorEvent event) 
			{
				if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
					return;

				// Reads the field once so the worker cannot null it between the check and the use.
				SampleAccumulator samples = this.samples;
				if(samples != null)
				{
					synchronized(samples) 
					{
						samples.sumX += event.values[0];
						samples.sumY += event.values[1];
						samples.sumZ += event.values[2];
						samples.count += 1;
					}
				}
			}
		}

		@Override public final void onPreExecute() 
		{
			Context context = owner; 
			if(context != null)
			{
				String message = TranslationManager.getTranslation(StringIds.mpost_please_wait); 
				progressDialog = ProgressDialog.show(context, null, message, true, false);

				this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				if(this.sensorManager != null) 
				{
					sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
				}
			}

			// With no context, no sensor service or no accelerometer, no listener starts;
			// doInBackground then leaves result null and the failure message is shown.
			if(sensor != null)
			{
				SensorManager sensorManager = this.sensorManager; 
				final Sensor sensor = this.sensor; 

				// Android thread priorities run from 19 down to -20, so -9 ranks this thread above
				// default-priority threads.
				int priority = -9; 

				SensorListenerThread thread = new SensorListenerThread(
						"AccelerometerCalibrationListeningThread", priority);

				thread.sensorManager = sensorManager;
				thread.sensor = sensor;
				listener = thread;
				listener.start(); 
			}
		}

		@Override public final Object doInBackground(Void... params) 
		{
			result = null;

			if(listener != null)
			{
				final SampleAccumulator samples = new SampleAccumulator();
				samples.sumX = 0.0f; 
				samples.sumY = 0.0f; 
				samples.sumZ = 0.0f; 
				samples.count = 0; 
				samples.lastCount = -1; 

				// Wait for half a second then start listening for samples

				try { Thread.sleep(500); } 
				catch(InterruptedException e) {}

				// A cancel interrupts the sleep and the exception is swallowed, so cancellation
				// must be checked explicitly.
				if(isCancelled())
					return null; 

				// Publishing the accumulator opens the one-second window; clearing it afterwards
				// closes the window before the listener is unregistered.
				listener.samples = samples;

				try { Thread.sleep(1000); } 
				catch(InterruptedException e) {}

				listener.samples = null;

				if(listener.sensorManager != null)
					listener.sensorManager.unregisterListener(listener); 

				if(isCancelled())
					return null; 

				// Average the collected samples on each axis

				int count;
				float ax;
				float ay;
				float az;
				// The lock waits for any event that is still adding to the sums.
				synchronized(samples)
				{
					samples.updateAverages();
					ax = samples.avgX;

					samples.updateAverages();
					ay = samples.avgY;

					samples.updateAverages();
					az = samples.avgZ;

					count = samples.count;
				}

				int minimumSamples = 5; 
				// With fewer than five samples result stays null and the run is reported as
				// failed.
				if(count >= minimumSamples)
				{
					// The offset added to the averages gives (0, 0, ±g), and az of 0 takes the
					// negative sign. For example, averages (0.2, -0.1, 9.7) give (-0.2, 0.1,
					// 0.10665); an az of -9.9 gives originZ = -(9.80665 - 9.9) = 0.09335.
					float EARTH_GRAVITY = 9.80665f; 

					float sign = 1.0f; 
					if(az <= 0) sign = -sign; 

					float originX = 0.0f; 
					originX = originX - ax; 

					float originY = 0.0f; 
					originY = originY - ay; 

					float originZ = Math.abs(az);
					originZ = sign * (EARTH_GRAVITY - originZ); 

					Point3 calibration = new Point3(
							originX, originY, originZ);

					result = calibration; 
				}
			}

			return null; 
		}

		@Override public final void onCancelled(Object task_result) 
		{
			if(listener != null)
			{
				if(listener.sensorManager != null)
				{
					listener.sensorManager.unregisterListener(listener);
				}

				listener.quit();
				listener = null; 
			}

			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null; 
			}
		}

		/**
		 * Clears owner.calibrationTask so start works again. On success it saves and finishes with
		 * the success toast; otherwise it shows the failure toast and the screen stays open.
		 */
		@Override public final void onPostExecute(Object task_result) 
		{
			// doInBackground already unregistered, but quit is still needed to end the handler
			// thread.
			if(listener != null)
			{
				if(listener.sensorManager != null)
				{
					listener.sensorManager.unregisterListener(listener);
				}

				listener.quit();
				listener = null; 
			}

			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null; 
			}

			Point3 calibration = result; 

			frm_calibrate_accelerometer owner = this.owner; 
			owner.calibrationTask = null;

			boolean finish = false; 
			int message = StringIds.mpost_calibrate_accelerometer_failed;

			if(calibration != null)
			{
				finish = true; 
				message = StringIds.mpost_calibrate_accelerometer_succeeded;
				owner.saveCalibration(calibration);
			}

			owner.showMessage(message, finish);
		}
	}
}
