/*
 * Implements the shared application-manager interface for this app. It takes software-version
 * data, semicolon-separated parameter strings and device commands, and routes them into persistent
 * storage, the configuration manager and the command processor. Version values go to persistent
 * keys that getInstance registers on every call. Parameter changes are compared with the previous
 * configuration, and a notification is queued and the new values are pushed to other managers only
 * when something changed.
 */
package com.nortedor.mpost;

import android.content.Context;

import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.NotifyManager;
import com.nortedor.mpost.business.State;
import com.nortedor.mpost.command.DeviceCommandManager;
import com.nortedor.mpost.queued.action.NotifyParametersUpdateQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationManager implements IApplicationManager
{
	@Override
	public String getMobileGuardSoftwareID() { return "as.android.mpost"; }

	@Override
	public void setMobileGuardSoftwareVersion( int nSoftwareVersionMin, int nLastSoftwareVersion, String strUpdateSoftwareURL )
	{
		Context context = ApplicationServer.getApplicationContext();

		// The stored value is read before it is overwritten, so the broadcast fires only when the
		// newest known version really changes; the writes below must stay after this check.
		if (Repository.getPersistentManager().getInt(context, PER_SOFTWARE_VERSION_LAST) != nLastSoftwareVersion)
			BroadcastManager.send( context, BROADCAST_SOFTWARE_VERSION_LAST_CHANGED );

		Repository.getPersistentManager().setInt( context, PER_SOFTWARE_VERSION_MIN, nSoftwareVersionMin );
		Repository.getPersistentManager().setInt( context, PER_SOFTWARE_VERSION_LAST, nLastSoftwareVersion );
		// No update URL is kept when the newest version equals the installed one: last=42 with 42
		// installed stores null, while 41 installed stores the given URL.
		Repository.getPersistentManager().setString( context, PER_SOFTWARE_UPDATE_URL, nLastSoftwareVersion == State.Software.getSoftwareVersion(context) ? null : strUpdateSoftwareURL );
	}

	@Override
	public void setParameters( String strParameters )
	{
		List<Tools.Types.KeyValuePair<String,String>> liNewParameters = new ArrayList<>();

		// A null input becomes an empty string before trimming and splitting.
		strParameters = Tools.Strings.emptyIfNull(strParameters).trim();

		// Input such as "a=1;b=x=y;c" yields (a,1), (b,"x=y") and (c,""): each segment splits at
		// its first '=' only, and a segment without one gets an empty value.
		for (String strParameter : strParameters.split(";"))
		{
			String[] aParameter = strParameter.split("=", 2);
			if (aParameter.length != 0)
				liNewParameters.add(new Tools.Types.KeyValuePair<>(
					aParameter[0],
					aParameter.length > 1 ? aParameter[1] : ""
				));
		} 


		if ( ! liNewParameters.isEmpty() )
			applyNewParameters( ApplicationServer.getApplicationContext(), liNewParameters );
	}
	/**
	 * Takes a full snapshot of the configuration before writing, then compares every value
	 * afterwards. A key is reported when its value differs from the old one or did not exist
	 * before, since a missing old entry reads as null and fails the equals test.
	 */
	public void applyNewParameters( final Context context, final List<Tools.Types.KeyValuePair<String,String>> li )
	{
		HashMap<String,String> mapOldSettings = new HashMap<>();
		ConfigurationManager mngr = Repository.getConfigurationManager();
		for (Tools.Types.KeyValuePair<String,String> kvp : mngr.getStringValues(context))
			mapOldSettings.put( kvp.getKey(), kvp.getValue() );

		mngr.setValues( context, li );

		ArrayList<Tools.Types.KeyValuePair<String,String>> liUpdates = new ArrayList<>();
		for (Tools.Types.KeyValuePair<String,String> kvpNew : mngr.getStringValues(context))
			if ( ! kvpNew.getValue().equals( mapOldSettings.get(kvpNew.getKey()) ) )
				liUpdates.add( kvpNew );


		// Nothing is queued or reapplied when the write left every value as it was. Otherwise the
		// change notification is enqueued before the managers are reconfigured and the open-event
		// check runs.
		if ( ! liUpdates.isEmpty() )
		{
			NotifyParametersUpdateQAE qae = new NotifyParametersUpdateQAE();
			qae.setUpdatedParameters( liUpdates );
			ActionQueue.enqueueAction( qae );

			ApplicationServer.applyParametersToManagers(context);
			ApplicationServer.setAlternativeAppLauncherEnable();

			NotifyManager.checkForAssignedOpenEvent(true);
		}
	}
	@Override
	public IApplicationManager.DeviceCommandResult sendDeviceCommand( String strCommand )
			{ return DeviceCommandManager.process( ApplicationServer.getApplicationContext(), strCommand ); }



	public static final String BROADCAST_SOFTWARE_VERSION_LAST_CHANGED = "SOFTWARE_VERSION_LAST_CHANGED";

	/**
	 * Persistent-storage keys; each is registered with its type in registerSharedPreferences.
	 */
	public static final String PER_SOFTWARE_VERSION_MIN = "SOFTWARE_VERSION_MIN";
	public static final String PER_SOFTWARE_VERSION_LAST = "SOFTWARE_VERSION_LAST";
	public static final String PER_SOFTWARE_UPDATE_URL = "SOFTWARE_UPDATE_URL";
	public static final String PER_DATABASE_VERSION_LAST = "DATABASE_VERSION_LAST";
	public static final String PER_SOFTWARE_VERSION = "SOFTWARE_VERSION";


	private static ApplicationManager m_instance = null;
	/**
	 * Creates the single instance lazily, but the persistent keys are registered again on every
	 * call, not only on the first.
	 */
	public static ApplicationManager getInstance()
	{
		if (m_instance == null)
			m_instance = new ApplicationManager();

		registerSharedPreferences();			

		return m_instance;
	}
	private ApplicationManager()
	{
	}


	private static void registerSharedPreferences()
	{
		IPersistentStorage mngrPersistent = Repository.getPersistentManager();
		mngrPersistent.registerIntParameter( PER_SOFTWARE_VERSION_MIN );
		mngrPersistent.registerIntParameter( PER_SOFTWARE_VERSION_LAST );
		mngrPersistent.registerStringParameter( PER_SOFTWARE_UPDATE_URL );
		mngrPersistent.registerIntParameter( PER_DATABASE_VERSION_LAST );
		mngrPersistent.registerIntParameter( PER_SOFTWARE_VERSION );
	}
}
