/*
 * Static entry points for the app's authenticated REST calls and for file downloads. Each public
 * call fills a post map, sends it through authenticatedRequest and builds a model from the reply
 * with Helper; any exception inside the try becomes null or false. authenticatedRequest reads the
 * stored token, login and password hash from persistent storage, and when the token is missing or
 * rejected with 401/403 it authenticates again, saves the new token and retries once.
 * getRestManager writes the configured host and base into the shared RestManager before each use.
 * downloadFile resolves relative paths against preference values and streams the reply into a
 * file, deleting it on failure.
 */
package com.nortedor.mpost.remote.rest;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.LogbookPreferenceManager;
import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.FieldCheckBSE;
import com.nortedor.mpost.business.dom.NonComplianceBSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerPostRSE;
import com.nortedor.mpost.remote.rest.objectmodel.ApplicationUserRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventLogSearchResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetAwsTokenResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetBunchEventResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetEventLogDataResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetEventOccurenceResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetMissionResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetPatrolResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetPostLogResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetRoundIncidentResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetRoundResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetShiftResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GetVisitResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GuardroomRSE;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.IRestManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.remote.RestManager;
import com.nortedor.shared.remote.objectmodel.AuthenticateResponseRSE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import net.valnelor.api.QualityApi;

@SuppressWarnings("rawtypes")
public final class Server {

	@SuppressWarnings("unchecked")
	public static List<ApplicationUserRSE> getCompanyUsersByText(Context context, String text) {
		try {
			Map post = new HashMap();
			post.put("text", text);
			Object root = authenticatedRequest(context, "ApplicationUser", "GetCompanyUsersByText", post);
			return Helper.ApplicationUser.buildCollection(root);
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static boolean saveFieldCheckReport(Context context, FieldCheckBSE fieldCheck, String id_supervisor) {
		try {
			Map post = new HashMap();
			// A scheduled check is sent under its own Guid, an unscheduled one under its check
			// list's ID as FieldCheckListGuid, so exactly one of the two keys is present.
			if (!fieldCheck.isUnscheduled()) {
				post.put("Guid", fieldCheck.getStringID());
			} else {
				post.put("FieldCheckListGuid", fieldCheck.getInnerObject().getFieldCheckListID());
			}
			post.put("Comment", fieldCheck.getComment());
			// If the active rest manager is MGRestManager, this Date is sent as an SQL date
			// string.
			post.put("DateUtc", fieldCheck.getRealTime());
			post.put("OfficerId", fieldCheck.getOfficer() != null ? fieldCheck.getOfficer().getStringID() : null);
			// An empty guardroom ID is sent as null rather than as an empty string.
			post.put("GuardroomId", !Tools.Strings.isEmpty(fieldCheck.getGuardroomID()) ? fieldCheck.getGuardroomID() : null);
			post.put("SupervisorId", id_supervisor);
			post.put("Values", Helper.FieldCheckValue.toJSON(fieldCheck.getAllValues()));
			Object root = authenticatedRequest(context, "QualityChecks", "SaveFieldCheckReport", post);
			// Success means only that some reply came back and was parsed; its content is not
			// checked.
			return root != null;
		} catch (Exception ex) {
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static boolean saveNonComplianceReport(Context context, NonComplianceBSE nonCompliance, String id_supervisor) {
		try {
			Map post = new HashMap();
			post.put("CorrectiveAction", nonCompliance.getCorrectiveAction());
			post.put("DateUtc", nonCompliance.getDate());
			post.put("FieldCheckGuid", nonCompliance.getFieldCheck() != null ? nonCompliance.getFieldCheck().getStringID() : null);
			post.put("Description", nonCompliance.getDescription());
			post.put("GuardroomId", !Tools.Strings.isEmpty(nonCompliance.getGuardroomID()) ? nonCompliance.getGuardroomID() : null);
			post.put("NonComplianceItemGuid", nonCompliance.getNonComplianceItem() != null ? nonCompliance.getNonComplianceItem().getStringID() : null);
			post.put("OfficerId", nonCompliance.getOfficer() != null ? nonCompliance.getOfficer().getStringID() : null);
			post.put("OfficerSignatureUploadedFileGuid", nonCompliance.getOfficerSignatureFile().getServerUrl());
			post.put("SupervisorId", id_supervisor);
			Object root = authenticatedRequest(context, "QualityChecks", "SaveNonComplianceReport", post);
			// As with the field check report, true only means a non-null reply was received.
			return root != null;
		} catch (Exception ex) {
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static ApplicationUserRSE getUserByUserTag(Context context, String userTag) {
		try {
			Map post = new HashMap();
			post.put("userTagReference", userTag);
			Object root = authenticatedRequest(context, "ApplicationUser", "GetUserByUserTag", post);
			// A null reply from authenticatedRequest is passed straight to the builder; whatever
			// it returns or throws ends as the result or as null.
			return Helper.ApplicationUser.build(root);
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static JSONObject getAirportOfficerProfile(Context context, String userID) {
		try {
			Map post = new HashMap();
			post.put("userID", userID);
			Object root = authenticatedRequest(context, "MPost", "GetAirportOfficerProfile", post);
			// Only an object reply is returned; an array, a scalar or a failed request gives null.
			if (root instanceof JSONObject) {
				return (JSONObject)root;
			}
		} catch (Exception ex) {}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static AirportOfficerPostRSE getAirportOfficerPost(Context context, String userID) {
		try {
			Map post = new HashMap();
			post.put("userID", userID);
			Object root = authenticatedRequest(context, "MPost", "GetAirportOfficerPost", post);
			return Helper.AirportOfficerPost.build(root);
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Passes a null post map, which MGRestManager turns into a null request body.
	 */
	private static Object authenticatedRequest(Context context, String controller, String action) {
		return authenticatedRequest(context, controller, action, null);
	}
	
	@SuppressWarnings("unchecked")
	private static Object authenticatedRequest(Context context, String controller, String action, Map<String, Object> post) {
		// Stays null unless a request returns a value, so every failure path reports null to the
		// caller.
		Object responseRoot = null;
		boolean reauth = false;
		Map<String, String> headers = new HashMap<String, String>();
		IPersistentStorage persistentManager = Repository.getPersistentManager();
		// Token, login and password hash are read from storage on every call, so a token saved by
		// an earlier reauthentication is picked up here.
		String token = persistentManager.getString(context, "AUTHENTICATION_TOKEN");
		String authLogin = persistentManager.getString(context, "AUTHENTICATED_LOGIN");
		String authPasswordHash = persistentManager.getString(context, "AUTHENTICATED_PASSWORDHASH");
		
		// With an empty token the first request is skipped and the code goes straight to
		// authentication.
		if (!Tools.Strings.isEmpty(token)) {
			headers.put("X-Authenticated-Token", token);
			headers.put("X-User-Login", authLogin);
			try {
				responseRoot = getRestManager(context).request(controller, action, headers, post);
			} catch (IRestManager.HttpForbidenException ex) {
				reauth = true;
			} catch (Exception ex) {}
		} else {
			reauth = true;
		}
		
		// No token or token rejected: authenticate again and retry the request once
		if (reauth) {
			AuthenticateResponseRSE authResponse = null;
			Map auth_map = new HashMap();
			auth_map.put("login", authLogin);
			auth_map.put("passwordHash", authPasswordHash);
			Map auth_headers = new HashMap();
			auth_headers.put("X-User-Login", authLogin);
			
			try {
				// The Authenticate call carries the login in both header and body and no token
				// header, so it does not depend on the rejected token.
				Object responseRoot2 = getRestManager(context).request("Authenticate", "Authenticate", auth_headers, auth_map);
				authResponse = com.nortedor.shared.remote.Helper.AuthenticateResponse.build(responseRoot2);
			} catch (Exception ex) {}
			
			// ResultCode 1 is the only accepted result; any other code or a failed parse leaves
			// responseRoot null.
			if (authResponse != null && authResponse.ResultCode == 1) {
				// The new token is saved before the retry, so later calls reuse it even if this
				// retry fails.
				persistentManager.setString(context, "AUTHENTICATION_TOKEN", authResponse.AuthenticateToken);
				
				Map headers2 = new HashMap();
				headers2.put("X-Authenticated-Token", authResponse.AuthenticateToken);
				headers2.put("X-User-Login", authLogin);
				try {
					// The retry runs once with the new token; if it fails again the exception is
					// swallowed and null is returned.
					responseRoot = getRestManager(context).request(controller, action, headers2, post);
				} catch (Exception ex1) {}
			}
		}
		
		return responseRoot;
	}
	
	/**
	 * Host and base are written into the shared RestManager on each call, so a changed
	 * configuration applies to the next request; any other IRestManager, such as MGRestManager, is
	 * returned untouched.
	 */
	private static IRestManager getRestManager(Context context) {
		IRestManager result = Repository.getRestManager();
		if (result instanceof RestManager) {
			RestManager rm = (RestManager)result;
			ConfigurationManager config = Repository.getConfigurationManager();
			String server = config.getString(context, "ServerHost");
			String server_base = config.getString(context, "ServerBase");
			rm.setServerHost(server);
			rm.setServerBase(server_base);
		}
		return result;
	}
	
	public static List<GuardroomRSE> getAssignedGuardrooms(Context context) {
		try {
			// Uses the overload without a post map, so the call sends no parameters.
			return Helper.Guardroom.buildCollection(authenticatedRequest(context, "MobileView", "GetAssignedGuardrooms"));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static EventLogSearchResponseRSE searchEventLog(Context context, String guardroomID, Date max, Date min, Date lastRead, Collection<String> cats, boolean SQL) {
		// The map is built outside the try, so an exception from Helper.Arrays.toJSON reaches the
		// caller instead of becoming null.
		HashMap map = new HashMap();
		map.put("GuardroomId", guardroomID);
		map.put("MaxDate", max);
		map.put("MinDate", min);
		map.put("LastReadDateUtc", lastRead);
		// RowCount is fixed at 100 for every search.
		map.put("RowCount", 100);
		map.put("EventTypeStrs", Helper.Arrays.toJSON(cats));
		try {
			return Helper.SearchResponse.build(authenticatedRequest(context, "Logbook", "EventLogSearch", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetEventLogDataResponseRSE getEventLogData(Context context, String eventLogNo) {
		HashMap map = new HashMap();
		map.put("eventLogId", eventLogNo);
		try {
			return Helper.EventLogDataResponse.build(authenticatedRequest(context, "Logbook", "GetEventLogData", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetPatrolResponseRSE getPatrol(Context context, String patrolID) {
		// Like the other single-ID lookups below, wraps one ID under the key the action expects
		// and returns null on any exception, including a null reply the builder rejects.
		HashMap map = new HashMap();
		map.put("patrolId", patrolID);
		try {
			return Helper.GetPatrolResponse.build(authenticatedRequest(context, "MobileView", "GetPatrol", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetPostLogResponseRSE getPostLog(Context context, String postLogID) {
		HashMap map = new HashMap();
		map.put("postLogId", postLogID);
		try {
			return Helper.GetPostLogResponse.build(authenticatedRequest(context, "MobileView", "GetPostLog", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetRoundResponseRSE getRound(Context context, String roundID) {
		HashMap map = new HashMap();
		map.put("roundId", roundID);
		try {
			return Helper.GetRoundResponse.build(authenticatedRequest(context, "MobileView", "GetRound", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetEventOccurenceResponseRSE getEventOccurence(Context context, String eventOccurenceID) {
		HashMap map = new HashMap();
		map.put("eventOccurenceId", eventOccurenceID);
		try {
			return Helper.GetEventOccurenceResponse.build(authenticatedRequest(context, "MobileView", "GetEventOccurence", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetShiftResponseRSE getShift(Context context, String shiftID) {
		HashMap map = new HashMap();
		map.put("shiftId", shiftID);
		try {
			return Helper.GetShiftResponse.build(authenticatedRequest(context, "MobileView", "GetShift", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetVisitResponseRSE getVisit(Context context, String visitID) {
		HashMap map = new HashMap();
		map.put("visitId", visitID);
		try {
			return Helper.GetVisitResponse.build(authenticatedRequest(context, "MobileView", "GetVisit", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetBunchEventResponseRSE getBunchEvent(Context context, String bunchEventID) {
		HashMap map = new HashMap();
		map.put("bunchEventId", bunchEventID);
		try {
			return Helper.GetBunchEventResponse.build(authenticatedRequest(context, "MobileView", "GetBunchEvent", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetRoundIncidentResponseRSE getRoundIncident(Context context, String roundIncidentID) {
		HashMap map = new HashMap();
		map.put("roundIncidentId", roundIncidentID);
		try {
			return Helper.GetRoundIncidentResponse.build(authenticatedRequest(context, "MobileView", "GetRoundIncident", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static GetMissionResponseRSE getMission(Context context, String missionOccurrenceID) {
		HashMap map = new HashMap();
		map.put("missionOccurrenceId", missionOccurrenceID);
		try {
			// The server action is GetMissionOccurrence even though the method and model say
			// Mission.
			return Helper.GetMissionResponse.build(authenticatedRequest(context, "MobileView", "GetMissionOccurrence", map));
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Unlike the other calls, this goes through QualityApi.callApi rather than
	 * authenticatedRequest, so the token retry above does not apply; any exception still gives
	 * null.
	 */
	public static GetAwsTokenResponseRSE getAwsToken(Context context) {
		try {
			// through the app's authenticated REST call, which keeps the session the sign-on stored
			return Helper.GetAwsTokenResponse.build(QualityApi.callApi(context, "MobileView", "GetAwsToken", null));
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static boolean downloadFile(Context context, String url, File destination) {
		// Runs before the try, so url must be non-null. A path starting with /report/ in any case
		// is rewritten: "/report/x.pdf" becomes "~/x.pdf", because substring(7) keeps the slash
		// after "report".
		if (url.toLowerCase(Locale.getDefault()).startsWith("/report/")) {
			url = "~" + url.substring(7);
		}
		
		// A leading ~ is resolved against the ServerHost and ServerBase preferences from
		// LogbookPreferenceManager, not the ConfigurationManager used by getRestManager: "~/x.pdf"
		// drops the ~ and is joined to host and base with "/".
		if (url.startsWith("~")) {
			String host = LogbookPreferenceManager.getStringPreference(context, "ServerHost");
			String base = LogbookPreferenceManager.getStringPreference(context, "ServerBase");
			String server = Tools.Strings.combine(host, base, "/");
			url = Tools.Strings.combine(server, url.substring(1), "/");
		}
		
		ApplicationUserBSE user = ApplicationServer.getUser();
		// Only a login header is sent, and only when a user with a non-empty login is signed in;
		// no token goes with downloads.
		String login = user != null ? user.getLogin() : null;
		 
		try {
			URL urlObject = new URL(url);
        	HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setRequestMethod("GET");
            if (!Tools.Strings.isEmpty(login)) {
            	urlConnection.setRequestProperty("X-User-Login", login);
            }
            
            urlConnection.setDoInput(true);
            urlConnection.connect();
            
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            try {
            	// The destination file is created before the body is read, so a failing response
            	// still leaves a file that the outer catch removes.
            	fileOutput = new FileOutputStream(destination);
            	// For HTTP error statuses HttpURLConnection throws here, which lands in the outer
            	// catch and returns false.
            	inputStream = urlConnection.getInputStream();
            	byte[] buffer = new byte[1024 * 4];
            	int bufferLength = 0;
            	// Copies in 4 KB chunks until read returns -1 at end of stream.
            	while ((bufferLength = inputStream.read(buffer)) > 0) {
            		fileOutput.write(buffer, 0, bufferLength);
            	}
            } finally {
            	// The input stream is closed quietly, but an exception from fileOutput.close
            	// propagates to the outer catch, so a failed final write also returns false and
            	// deletes the file.
            	if (inputStream != null) {
            		try {
            			inputStream.close();
            		} catch (Exception closeEx) {}
            	}
            	urlConnection.disconnect();
            	if (fileOutput != null) {
            		fileOutput.close();
            	}
            }
            
            return true;
        } catch (Exception ex) {
        	// Any failure, including a malformed URL, deletes the destination so no partial file
        	// is left.
        	removeFile(destination.getPath());
        	return false;
        }
	}
	
	/**
	 * Errors while deleting are ignored so that downloadFile can still return false.
	 */
	private static void removeFile(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Only static methods are offered; the private constructor prevents instances.
	 */
	private Server() {}
	
}
