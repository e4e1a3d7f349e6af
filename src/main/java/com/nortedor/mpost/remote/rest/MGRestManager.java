/*
 * Sends a REST call as an HTTP POST through the repository's mobile guard manager and parses the
 * reply as JSON. request joins controller and action with "/", turns the post map into a JSON body
 * with mapToJSON, and maps a null result to IOException and status 401 or 403 to
 * HttpForbidenException. mapToJSON keeps null, primitive wrapper, JSONObject and JSONArray values
 * as they are, turns a Date into an SQL date string, and stores anything else by its toString.
 */
package com.nortedor.mpost.remote.rest;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IRestManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MGRestManager implements IRestManager {

	@Override
	public Object request(String controller, String action, Map<String, String> headers, Map<String, Object> post) throws IOException, JSONException, HttpForbidenException {
		String address = Tools.Strings.combine(controller, action, "/");
		JSONObject postJSON = mapToJSON(post);
		IMobileGuardManager manager = Repository.getMobileGuardManager();
		// A null or empty post map gives null JSON, so a null body string is passed.
		IMobileGuardManager.HttpPostResult result = manager.httpPost(address, headers, null, postJSON != null ? postJSON.toString() : null);
		if (result == null) {
			throw new IOException();
		} else if (result.StatusCode == 403 || result.StatusCode == 401) {
			throw new HttpForbidenException();
		} else {
			// Every other status, error codes included, is parsed as JSON.
			return new JSONTokener(result.Content).nextValue();
		}
	}
	
	private static JSONObject mapToJSON(Map<String, Object> map) {
		if (map != null && !map.isEmpty()) {
			try {
				JSONObject result = new JSONObject();
				
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value != null && !Tools.Primitive.isPrimitiveWrapper(value.getClass()) && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
						if (value instanceof Date) {
							value = Tools.Dates.dateToSqlString((Date)value);
						} else {
							value = value.toString();
						}
					}
					result.put(key, value);
				}
				
				return result;
				
			} catch (JSONException ex) {
				throw new IllegalArgumentException(ex);
			}
		}
		
		return null;
	}

}
