package app.sync;

import android.content.Context;
import android.media.SoundPool;

import app.util.ServiceLocator;

import com.nortedor.mpost.R;

/**
 * Sound playback for alerts.
 * Uses SoundPool for low-latency sound effects.
 * Sound loading is asynchronous; playback requested before a sound is loaded
 * is done by the SoundPool.OnLoadCompleteListener.
 */
public final class SoundPlayer
{
	/**
	 * One pool shared by all sounds, created on first use by getSoundPool.
	 */
	public static volatile SoundPool soundPool;
	public static int alertSoundId;
	public static int confirmSoundId;

	/**
	 * Gets or creates the shared SoundPool instance.
	 */
	public static SoundPool getSoundPool()
	{
		// The lock is taken only while the pool is missing, and the listener is attached once, at
		// creation.
		SoundPool pool = soundPool;
		if (pool == null)
		{
			synchronized (SoundPlayer.class)
			{
				if (soundPool == null)
				{
					SoundPool created = new SoundPool.Builder().build();
					created.setOnLoadCompleteListener(loadCompleteListener);
					soundPool = created;
				}
				pool = soundPool;
			}
		}
		return pool;
	}

	/** Listener that handles deferred playback after asynchronous sound load completes. */
	public static final SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		@Override public final void onLoadComplete(SoundPool pool, int soundId, int status) {
			// playingStreamId holds a sound ID, not a stream ID. Only the sound playAlert is
			// waiting on plays, and only when status is 0. The wait is cleared either way.
			if (soundId == playingStreamId) {
				if (pool != null && status == 0) {
					Context context = AppBootstrap.appContext;
					int volume = ServiceLocator.persistentConfig.readIntOrZero(context, "SOUND_VOLUME");
					if (volume < 0) volume = 0;
					if (volume > 100) volume = 100;
					// Volume is clamped to 0..100 and scaled, e.g. 75 gives 0.75.
					float vol = volume / 100f;
					pool.play(soundId, vol, vol, 0, 0, 1.0f);
				}
				playingStreamId = 0;
			}
		}
	};

	/** Sound ID that is currently "loading with play intention" — deferred via callback. */
	public static int playingStreamId;

	public static int loadAlertSound(Context context, SoundPool pool)
	{
		// An ID of 0 means not loaded yet; the lock keeps two callers from loading twice.
		if (alertSoundId == 0 && context != null && pool != null)
		{
			synchronized (SoundPlayer.class)
			{
				if (alertSoundId == 0)
				{
					alertSoundId = pool.load(context, R.raw.alert, 1);
				}
			}
		}
		return alertSoundId;
	}

	public static int loadConfirmSound(Context context, SoundPool pool)
	{
		if (confirmSoundId == 0 && context != null && pool != null)
		{
			synchronized (SoundPlayer.class)
			{
				if (confirmSoundId == 0)
				{
					confirmSoundId = pool.load(context, R.raw.confirm, 1);
				}
			}
		}
		return confirmSoundId;
	}

	/**
	 * Plays the alert sound at the configured volume.
	 * The sound is loaded on demand and cached for subsequent calls.
	 */
	public static void playAlert(Context context)
	{
		SoundPool pool = getSoundPool();
		int soundId = loadAlertSound(context, pool);

		if (pool != null && soundId != 0)
		{
			try
			{
				int volume = ServiceLocator.persistentConfig.readIntOrZero(context, "SOUND_VOLUME");
				if (volume < 0) volume = 0;
				if (volume > 100) volume = 100;

				float vol = volume / 100f;
				final int streamId = pool.play(soundId, vol, vol, 0, 0, 1.0f);

				// play returns 0 when it cannot start. Only one pending sound is remembered, so a
				// later one replaces it.
				if (streamId == 0)
				{
					//Sound not ready yet. Asynchronous listener will handle playback when loaded.
					playingStreamId = soundId;
				}
			}
			catch (final Exception e) 
			{ 
				//Ignore playback errors
			}
		}
	}

	/**
	 * Plays the confirmation sound (a tag accepted) at the configured volume, like playAlert.
	 */
	public static void playConfirmation(Context context)
	{
		SoundPool pool = getSoundPool();
		int soundId = loadConfirmSound(context, pool);

		if (pool != null && soundId != 0)
		{
			try
			{
				int volume = ServiceLocator.persistentConfig.readIntOrZero(context, "SOUND_VOLUME");
				if (volume < 0) volume = 0;
				if (volume > 100) volume = 100;

				float vol = volume / 100f;
				final int streamId = pool.play(soundId, vol, vol, 0, 0, 1.0f);

				// play returns 0 when it cannot start. Only one pending sound is remembered, so a
				// later one replaces it.
				if (streamId == 0)
				{
					//Sound not ready yet. Asynchronous listener will handle playback when loaded.
					playingStreamId = soundId;
				}
			}
			catch (final Exception e) 
			{ 
				//Ignore playback errors
			}
		}
	}
}
