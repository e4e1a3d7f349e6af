/*
 * Wraps each remote service the app calls. Every public method builds a parameter map, sends it
 * through RestManager under a controller and service name, and turns the raw response into a typed
 * RSE object with a matching Helper builder. The data calls go through authenticatedRequest. It
 * reads the token, login and password from the first stored AccountDAE, authenticates again when
 * no token is stored or the server answers forbidden, saves the new token and retries once.
 * downloadFile instead streams a URL straight into a file over HttpURLConnection. Failures are
 * swallowed, so object-returning methods give null and downloadFile gives false, and callers must
 * check the result.
 */
package com.nortedor.mview.remote;

import android.content.Context;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.business.PreferenceManager;
import com.nortedor.mview.dataaccess.DataContext;
import com.nortedor.mview.dataaccess.objectmodel.AccountDAE;
import com.nortedor.mview.remote.objectmodel.AuthenticateResponseRSE;
import com.nortedor.mview.remote.objectmodel.EventLogSearchResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetAwsTokenResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetBunchEventResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetEventLogDataResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetEventOccurenceResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetPatrolResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetPostLogResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetRoundIncidentResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetRoundResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetShiftResponseRSE;
import com.nortedor.mview.remote.objectmodel.GetVisitResponseRSE;
import com.nortedor.mview.remote.objectmodel.GuardroomRSE;
import com.nortedor.shared.IRestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Server {

	/**
	 * Sends login, password and passwordHash together, with the login repeated in the X-User-Login
	 * header, and uses no stored token. Returns null if either the request or the parsing throws.
	 */
	public static AuthenticateResponseRSE authenticate(Context context, String login, String password, String passwordHash) {
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("login", login);
		parameters.put("password", password);
		parameters.put("passwordHash", passwordHash);
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-User-Login", login);
		
		try {
			Object response = RestManager.request(context, "Authenticate", "Authenticate", headers, parameters);
			
			return Helper.AuthenticateResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	/**
	 * Sends no parameters through the two-argument overload; any exception, including one from the
	 * builder, yields null.
	 */
	public static List<GuardroomRSE> getAssignedGuardrooms(Context context) {
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetAssignedGuardrooms");
			
			return Helper.Guardroom.buildCollection(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}
	
	/**
	 * beforeDateUtc goes out as MaxDate and afterDateUtc as MinDate, so the first date is the
	 * upper bound of the search and the second the lower. eventTypes is sent as EventTypesMask.
	 */
	public static EventLogSearchResponseRSE searchEventLog(
			Context context, String guardroomId,
			Date beforeDateUtc,
			Date afterDateUtc, Date lastReadDateUtc, long eventTypes, boolean considerCounters) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GuardroomId", guardroomId);
		parameters.put("MaxDate", beforeDateUtc);
		parameters.put("MinDate", afterDateUtc);
		parameters.put("LastReadDateUtc", lastReadDateUtc);
		// A fixed RowCount of 100 goes with every search, whatever dates are given.
		parameters.put("RowCount", 100);
		parameters.put("EventTypesMask", eventTypes);
		
		try {
			Object response = authenticatedRequest(context, "Logbook", "EventLogSearch", parameters);
			EventLogSearchResponseRSE rsp = Helper.SearchResponse.build(response);
			return rsp;
		} catch(Exception e) {
			//Unable to get informations from server
		}
		
		return null;
	}

	/**
	 * Like the other single-object getters below, this sends one id under a service-specific key
	 * and returns null if the call or the builder throws. When authenticatedRequest itself gives
	 * back null, that null is passed to the builder as is.
	 */
	public static GetEventLogDataResponseRSE getEventLogData(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("eventLogId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "Logbook", "GetEventLogData", parameters);
			
			return Helper.EventLogDataResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetPatrolResponseRSE getPatrol(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("patrolId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetPatrol", parameters);
			
			return Helper.GetPatrolResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetPostLogResponseRSE getPostLog(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("postLogId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetPostLog", parameters);
			
			return Helper.GetPostLogResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetRoundResponseRSE getRound(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("roundId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetRound", parameters);
			
			return Helper.GetRoundResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetEventOccurenceResponseRSE getEventOccurence(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("eventOccurenceId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetEventOccurence", parameters);
			
			return Helper.GetEventOccurenceResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetShiftResponseRSE getShift(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("shiftId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetShift", parameters);
			
			return Helper.GetShiftResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetVisitResponseRSE getVisit(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("visitId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetVisit", parameters);
			
			return Helper.GetVisitResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetBunchEventResponseRSE getBunchEvent(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("bunchEventId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetBunchEvent", parameters);
			
			return Helper.GetBunchEventResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	public static GetRoundIncidentResponseRSE getRoundIncident(Context context, String objectId) {

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("roundIncidentId", objectId);
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetRoundIncident", parameters);
			
			return Helper.GetRoundIncidentResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	/**
	 * Uses the parameterless overload; the returned object holds the key set and its
	 * ExpirationTime.
	 */
	public static GetAwsTokenResponseRSE getAwsToken(Context context) {
		
		try {
			Object response = authenticatedRequest(context, "MobileView", "GetAwsToken");
			
			return Helper.GetAwsTokenResponse.build(response);
		
		} catch(Exception e) {
			//Unable to get informations from server
			return null;
		}
	}

	/**
	 * Downloads uri into file and returns true. On failure it returns false after closing whatever
	 * was opened and deleting the partly written file. A path starting with /report/, in any
	 * letter case, is first rewritten to a ~ path, and ~ is then replaced by the configured host
	 * and base.
	 */
	public static boolean downloadFile(Context context, String uri, File file) {
		// For example, /Report/a.pdf loses its first seven characters and becomes ~/a.pdf; the
		// slash at index 7 is kept.
		if(uri.toLowerCase(Locale.getDefault()).startsWith("/report/"))
			uri = "~" + uri.substring(7);
		
		// "~" stands for the configured server root
		if(uri.startsWith("~"))
		{
			final String host = PreferenceManager.getStringPreference(context, "ServerHost");
			final String serverBase = PreferenceManager.getStringPreference(context, "ServerBase");
			// Host and base are combined first, then joined with the path after the ~, so ~/a.pdf
			// contributes /a.pdf.
			String tmpBase = MViewTools.Strings.combine(host, serverBase);
			
			uri = MViewTools.Strings.combine(tmpBase, uri.substring(1));
		}
		
		// The download sends the stored login as X-User-Login when one exists, and attaches no
		// authentication token.
		final AccountDAE account = DataContext.findFirst(context, AccountDAE.class);
		String login = (account!=null) ? account.getLogin() : null;
		HttpURLConnection c = null;
		FileOutputStream f = null;
		InputStream in = null;
		try {
			URL u = new URL(uri);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			if(!MViewTools.Strings.isEmpty(login))
			{
				c.setRequestProperty("X-User-Login", login);
			}
			c.setDoInput(true);
			c.connect();
			f = new FileOutputStream(file);

			in = c.getInputStream();

			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[1024*4];
			int len1 = 0;
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			// On success the streams are closed here; the catch block repeats this cleanup for
			// whatever had been opened before the failure.
			f.close();
			in.close();
			c.disconnect();
			
			return true;
		}
		catch (Exception e)
		{
			try { if (f != null) f.close(); } catch (Exception e2) {}
			try { if (in != null) in.close(); } catch (Exception e2) {}
			if (c != null) c.disconnect();
			// Removes the partial file so a failed download leaves no file at that path.
			removeFile(file.getPath());
			return false;
		}
	}



	/**
	 * Deletes the file if it exists and ignores any error; it is called only from the download
	 * failure path.
	 */
	private static void removeFile(String filePath) {
		try
		{
			File f = new File(filePath);
			if(f.exists())
				f.delete();
		}
		catch(Exception e)
		{
		}
	}

	

	/**
	 * Overload for services without parameters, passing null as the parameter map.
	 */
	private static Object authenticatedRequest(Context context, String controller, String service) {
		return authenticatedRequest(context, controller, service, null);
	}

	/**
	 * Returns the raw response, or null when every attempt fails. With a stored token the call is
	 * sent once. A HttpForbidenException or an empty token triggers one authentication with the
	 * stored login and password. The call is resent with the new token only after SUCCESS. Any
	 * other exception on the first call leaves response null without authenticating again.
	 */
	private static Object authenticatedRequest(Context context, String controller, String service, Map<String, Object> parameters) {
		HashMap<String, String> headers = new HashMap<String, String>();
		
		boolean authenticate = false;
		Object response = null;
		
		// The first stored account supplies all the credentials; with no account, token is null
		// and the code goes straight to authentication with a null login.
		final AccountDAE account = DataContext.findFirst(context, AccountDAE.class);
		String token = (account!=null) ? account.getToken() : null;
		String login = (account!=null) ? account.getLogin() : null;
		String password = (account!=null) ? account.getPassword() : null;
		
		// A null or empty token skips the first request entirely.
		authenticate = MViewTools.Strings.isEmpty(token);
		
		if(!authenticate)
		{
			headers.put("X-Authenticated-Token", token);
			headers.put("X-User-Login", login);
			
			try {
				response = RestManager.request(context, controller, service, headers, parameters);
			}
			catch(IRestManager.HttpForbidenException e)
			{
				// token rejected: authenticate again and retry
				authenticate = true;
			}
			catch(Exception e) {
				//Unable to get informations from server
			}
		}
		
		if(authenticate)
		{
			HashMap<String, Object> authenticateParameters = new HashMap<String, Object>();
			authenticateParameters.put("login", login);
			// The stored password is sent under the passwordHash key, not under password.
			authenticateParameters.put("passwordHash", password);
			
			HashMap<String, String> authenticateHeaders = new HashMap<String, String>();
			authenticateHeaders.put("X-User-Login", login);
			
			AuthenticateResponseRSE res = null;
			try {
				Object rsp = RestManager.request(context, "Authenticate", "Authenticate", authenticateHeaders, authenticateParameters);
				res = Helper.AuthenticateResponse.build(rsp);
			}
			catch(Exception e) {
				//Unable to get informations from server
			}
			
			if(res!=null && res.ResultCode == AuthenticateResponseRSE.SUCCESS)
			{
				// Persisting the new token lets later calls skip authentication until the server
				// rejects it again.
				account.setToken(res.AuthenticateToken);
				account.update(context);
				
				// Fresh headers carry the new token. This second request is the last attempt, and
				// if it fails the method returns null.
				headers = new HashMap<String, String>();
				headers.put("X-Authenticated-Token", res.AuthenticateToken);
				headers.put("X-User-Login", login);
				
				try {
					response = RestManager.request(context, controller, service, headers, parameters);
				}
				catch(Exception e) {
					//Unable to get informations from server
				}
			}
		}
		
		return response;
	}

	/**
	 * Private, so this static-only class cannot be instantiated from outside.
	 */
	private Server() {
		
	}
	
}
