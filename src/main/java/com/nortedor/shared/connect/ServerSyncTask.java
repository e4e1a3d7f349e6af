/*
 * Runs a background worker thread that repeatedly drives a ServerConnectionContext until stopped,
 * and reacts to system connectivity and clock broadcasts. start registers the broadcast receivers
 * and launches a thread running run. Each pass of run calls processSyncTask, then blocks on a read
 * while a command is current, or otherwise waits on the thread's monitor for up to
 * DELAY_SYNC_THREAD_WAIT ms. appendServerCommand queues a command on the context and notifies the
 * waiting thread so it wakes early. stop unregisters the receivers, sets the stop flag, wakes or
 * interrupts the worker and joins it; the volatile fields are shared between the worker and
 * calling threads.
 */
package com.nortedor.shared.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;

public class ServerSyncTask implements Runnable
{
	private final Context m_context;

	private final IServerSyncSettingProvider m_settingProvider;

	private final IConnectionListener m_connectionListener;

	/**
	 * Non-null from start until stop has joined the worker; the thread object also serves as the
	 * monitor for the timed wait and its notify calls.
	 */
	private volatile Thread m_syncThread;

	/**
	 * Created on the worker thread when run begins and cleared when it ends, so callers copy it
	 * into a local before use because it can become null between check and use.
	 */
	private volatile ServerConnectionContext m_serverConnectionContext;

	private ConnectivityChangeReceiver m_connectivityChangeReceiver;

	private DateTimeChangeReceiver m_dateTimeChangeReceiver;

	private volatile boolean m_stopRequested;

	/**
	 * True only while the worker is inside its timed wait, letting stop and appendServerCommand
	 * decide whether a notify can wake it.
	 */
	private volatile boolean m_threadWaiting;

	private static final int DELAY_SYNC_THREAD_WAIT = 100;

	private class ConnectivityChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Before run creates the context, or after it finishes, connectivity broadcasts are
			// ignored.
			final ServerConnectionContext serverConnectionContext = m_serverConnectionContext;
			if (serverConnectionContext != null)
			{
				NetworkInfo networkInfo = null;
				final Bundle bundle = intent != null ? intent.getExtras() : null;
				final Object networkInfoObj = bundle != null ? bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO) : null;
				if (networkInfoObj instanceof NetworkInfo)
				{
					networkInfo = (NetworkInfo) networkInfoObj;
				}
				if (networkInfo != null)
				{
					// Network states other than DISCONNECTED and CONNECTED leave the connection
					// untouched.
					if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
					{
						serverConnectionContext.shouldCloseConnection();
					} else if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
					{
						serverConnectionContext.shouldTryToConnect();
					}
				}
			}
		}
	}

	private class DateTimeChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// A time or date change queues a keep-alive command with TRUE as its parameter;
			// appendServerCommand drops it and returns false when not connected.
			if (m_settingProvider != null)
				appendServerCommand(new ServerConnectionCommand(m_settingProvider.getKeepAliveCommandCode(), Boolean.TRUE));
		}
	}

	public ServerSyncTask(final Context context, final IServerSyncSettingProvider settingProvider, final IConnectionListener connectionListener)
	{
		m_context = context;
		m_settingProvider = settingProvider;
		m_connectionListener = connectionListener;
	}

	@Override
	public void run()
	{
		// The context only exists on the worker thread's schedule, so appendServerCommand returns
		// false until this line has run.
		m_serverConnectionContext = new ServerConnectionContext(m_context, m_settingProvider, m_connectionListener);
		while (!m_stopRequested)
		{
			try
			{
				if (m_connectionListener != null)
				{
					m_connectionListener.onConnectionLooperLoop();
				}
				m_serverConnectionContext.processSyncTask();
			} catch (final Throwable e)
			{
				// Any failure ends the current sync task, but the loop keeps going unless a stop
				// was requested.
				m_serverConnectionContext.terminateSyncTask();
			}
			if (m_stopRequested)
			{
				break; //There is no purpose to continue
			}
			// With a command in progress the worker waits for incoming data instead of the timed
			// wait.
			if (m_serverConnectionContext.hasCurrentCommand())
			{
				m_serverConnectionContext.blockRead(); //Block the current thread on the connection receive channel until data is available.
			} else
			{
				final Thread thread = m_syncThread;
				if (thread == null)
				{
					break;
				}
				synchronized (thread) //Wait up to DELAY_SYNC_THREAD_WAIT ms before the next pass. Notify() by appendServerCommand or stop() to wake up early.
				{
					m_threadWaiting = true;
					try
					{
						thread.wait(DELAY_SYNC_THREAD_WAIT);
					} catch (InterruptedException ignored)
					{
					}
					m_threadWaiting = false;
				}
			}
		}

		// Runs once after the loop exits, whether by stop request or by a missing thread
		// reference.
		m_serverConnectionContext.terminateSyncTask();
		m_serverConnectionContext = null;
	}

	public void start()
	{
		// Does nothing if a worker is already recorded or there is no setting provider, so
		// repeated calls do not start a second thread.
		if (m_syncThread == null && m_settingProvider != null)
		{
			if (m_connectivityChangeReceiver == null)
			{
				m_connectivityChangeReceiver = new ConnectivityChangeReceiver();
				BroadcastManager.registerReceiverWide(m_context, ConnectivityManager.CONNECTIVITY_ACTION, m_connectivityChangeReceiver);
			}
			if (m_dateTimeChangeReceiver == null)
			{
				m_dateTimeChangeReceiver = new DateTimeChangeReceiver();
				BroadcastManager.registerReceiverWide(m_context, Intent.ACTION_TIME_CHANGED, m_dateTimeChangeReceiver);
				BroadcastManager.registerReceiverWide(m_context, Intent.ACTION_DATE_CHANGED, m_dateTimeChangeReceiver);
			}
			m_syncThread = new Thread(this);
			// Cleared before the thread starts so the new loop does not exit at once.
			m_stopRequested = false;
			m_syncThread.start();
		}
	}

	public void stop()
	{
		final Thread workerThread = m_syncThread;
		if (workerThread == null)
		{
			return;
		}
		if (m_connectivityChangeReceiver != null)
		{
			BroadcastManager.unregisterReceiverWide(m_context, m_connectivityChangeReceiver);
			m_connectivityChangeReceiver = null;
		}
		if (m_dateTimeChangeReceiver != null)
		{
			BroadcastManager.unregisterReceiverWide(m_context, m_dateTimeChangeReceiver);
			m_dateTimeChangeReceiver = null;
		}
		m_stopRequested = true;
		if (workerThread != null && workerThread.isAlive())
		{
			// A worker in its timed wait is woken with notify; otherwise it is interrupted only
			// while the context reports a connection attempt.
			if (m_threadWaiting && workerThread.getState() == Thread.State.TIMED_WAITING)
			{
				synchronized (workerThread)
				{
					workerThread.notify();
				}
			} else
			{
				final ServerConnectionContext serverConnectionContext = m_serverConnectionContext;
				if (serverConnectionContext != null && serverConnectionContext.isAttemptingConnection())
				{
					try
					{
						workerThread.interrupt();
					} catch (final Exception ignored)
					{
					}
				}
			}
		}
		try
		{
			// Blocks the caller until run has returned and terminateSyncTask has run.
			m_syncThread.join();
		} catch (final InterruptedException ignored)
		{
		}
		m_syncThread = null;
		// Resetting the flag after the join lets start be called again later.
		this.m_stopRequested = false;
	}

	public boolean appendServerCommand(final ServerConnectionCommand serverConnectionCommand)
	{
		final ServerConnectionContext serverConnectionContext = m_serverConnectionContext;
		// Commands are refused while the context is missing or disconnected, when the provider
		// will not accept commands, or once a stop was requested.
		if ((serverConnectionContext == null) || (!serverConnectionContext.isConnected()) || (m_settingProvider.canAcceptCommands() == false) || (m_stopRequested == true))
		{
			return false;
		}
		serverConnectionContext.appendCommand(serverConnectionCommand);

		final Thread thread = m_syncThread;
		// Wakes the worker from its wait so the new command is processed without waiting out the
		// full 100 ms.
		if (thread != null && m_threadWaiting && thread.isAlive() && thread.getState() == Thread.State.TIMED_WAITING)
		{
			synchronized (thread)
			{
				thread.notify();
			}
		}
		return true;
	}
}
