/*
 * Plays two short sounds through one lazily built SoundPool. Sample IDs are loaded once and
 * cached, with 0 meaning not loaded. When play starts no stream, the sample ID is remembered and
 * the load listener plays it when loading completes. release frees the pool and clears the IDs so
 * later calls reload.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.media.SoundPool;

import com.nortedor.mpost.R;
import com.nortedor.shared.Repository;

public class SoundManager
{
    private static int m_tagScanID;
    private static int m_wrongID;
    private static SoundPool m_soundPool;
    /**
     * Sample waiting for the load listener to play it; 0 means none.
     */
    private static int m_autoPlaySoundID;

    public static void playTagScan(Context context)
    {
        SoundPool soundPool = getSoundPool();
        playSound(context, soundPool, getTagScanID(context, soundPool));
    }
    
    public static void playWrong(Context context)
    {
        SoundPool soundPool = getSoundPool();
        playSound(context, soundPool, getWrongID(context, soundPool));
    }
    
    /**
     * Loads the tag scan sample ahead of time, so the first scan sound isn't lost to loading.
     */
    public static void prepare(Context context)
    {
        getTagScanID(context, getSoundPool());
    }

    public static void prepareForTourWithTimer(Context context)
    {
        SoundPool pool = getSoundPool();
        getTagScanID(context, pool);
        getWrongID(context, pool);
    }

    public static void release()
    {
        synchronized(SoundManager.class)
        {
            if (m_soundPool != null)
            {
                m_soundPool.release();
                m_soundPool = null;
            }
            m_tagScanID = 0;
            m_wrongID = 0;
        }
    }

    private static void playSound(Context context, SoundPool soundPool, int soundId)
    {
        // Skipped when the pool or sample is missing; a null context, for example, leaves the ID
        // at 0.
        if (soundPool != null && soundId != 0) try
        {
            float volume = getSoundVolume(context);
            int streamID = soundPool.play(soundId, volume, volume, 0, 0, 1f);
            // play returns 0 when no stream starts, as happens while the sample is still loading;
            // the listener then plays it once.
            if (streamID == 0)
                m_autoPlaySoundID = soundId;
        }
        catch (Exception error){} //Do not crash if play fail.
    }

    private static int getWrongID(Context context, SoundPool soundPool)
    {
        // The unlocked test avoids locking after the first load; the locked test stops two threads
        // from loading the same sound twice.
        if ((m_wrongID == 0) && (context != null) && (soundPool != null))
        {
            synchronized (SoundManager.class)
            {
                if (m_wrongID == 0)
                    m_wrongID = soundPool.load(context, R.raw.wrong, 1);
            }
        }
        return m_wrongID;
    }

    private static int getTagScanID(Context context, SoundPool soundPool)
    {
        if ((m_tagScanID == 0) && (context != null) && (soundPool != null))
        {
            synchronized (SoundManager.class)
            {
                if (m_tagScanID == 0)
                    m_tagScanID = soundPool.load(context, R.raw.discovered_tag_notification, 1);
            }
        }
        return m_tagScanID;
    }

    private static final SoundPool.OnLoadCompleteListener m_onLoadCompleteListener = new SoundPool.OnLoadCompleteListener()
    {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
        {
            // Only the pending sample is played, and only when status is 0; the pending ID is
            // cleared either way, so a failed load is not retried.
            if (sampleId == m_autoPlaySoundID)
            {
                if ((soundPool != null) && (status == 0))
                    soundPool.play(sampleId, getSoundVolume(ApplicationServer.getApplicationContext()), 
                        getSoundVolume(ApplicationServer.getApplicationContext()), 0, 0, 1f);
                m_autoPlaySoundID = 0;
            }
        }
    };

    private static SoundPool getSoundPool()
    {
        if (m_soundPool == null)
        {
            synchronized (SoundManager.class)
            {
                if (m_soundPool == null)
                {
                    m_soundPool = new SoundPool.Builder().build();
                    
                    // The listener is attached once, at creation, so every load on the shared pool
                    // reaches it.
                    m_soundPool.setOnLoadCompleteListener(m_onLoadCompleteListener);
                }
            }
        }
        return m_soundPool;
    }
    
    private static float getSoundVolume(Context context)
    {
        // Clamps SOUND_VOLUME to 0 through 100 and scales it: 150 gives 1.0, 40 gives 0.4, and -5
        // gives 0.
        int percentage = Repository.getConfigurationManager().getInt(context, "SOUND_VOLUME");
        
        if (percentage < 0)
            percentage = 0;
        else if (percentage > 100)
            percentage = 100;
        
        return (float)percentage / (float)100;
    }
    
    private SoundManager() { }
}
