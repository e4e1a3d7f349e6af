/*
 * Runs API calls as JSON over HTTP. It builds the URL from host, base, name and method, turns the
 * body map into a JSONObject, sends it through ServiceLocator.syncInfo.sendRequest and parses the
 * reply with JSONTokener. host and base are public fields that QualityApi.getClient fills in
 * before each use, so execute depends on that call coming first.
 */
package net.valnelor.api;

import app.util.StringUtils;
import app.util.DataStore;
import app.util.RequestExecutor;
import app.util.ServiceLocator;
import app.util.TypeRegistry;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HTTP JSON client implementation.
 */
public final class JsonHttpClient implements RequestExecutor {
    /**
     * Both fields stay null until getClient writes them.
     */
    public String host;
    public String base;

    @Override
    public Object execute(String name, String method, HashMap headers, HashMap body)
            throws RequestException, IOException, JSONException {
        // ServerHost and ServerBase, set by QualityApi.getClient, come before the call's path.
        String finalUrl = StringUtils.join(StringUtils.join(this.host, this.base, "/"), StringUtils.join(name, method, "/"), "/");
        JSONObject payload = null;

        // Build JSON body
        if (body != null && !body.isEmpty()) {
            // A null or empty body map sends a null body rather than an empty object.
            payload = new JSONObject();
            try {
                for (Object o : body.entrySet()) {
                    Map.Entry pair = (Map.Entry) o;
                    String fieldKey = (String) pair.getKey();
                    Object val = pair.getValue();

                    if (val != null) {
                        Class cls = val.getClass();
                        // Values whose class is in TypeRegistry.types, JSONObjects and JSONArrays
                        // are stored as they are. Dates go through StringUtils.formatDate and
                        // anything else becomes its toString().
                        boolean simple = TypeRegistry.types.contains(cls);

                        if (!simple && !(val instanceof JSONObject) && !(val instanceof JSONArray)) {
                            if (val instanceof Date) {
                                val = StringUtils.formatDate((Date) val);
                            } else {
                                val = val.toString();
                            }
                        }
                    }

                    // JSONObject.put with a null value removes the key, so null map entries are
                    // left out of the JSON.
                    payload.put(fieldKey, val);
                }
            } catch (JSONException e) {
                // If any put fails, for example on a NaN Double, the whole payload is dropped and
                // the request goes out with no body instead of failing.
                payload = null;
            }
        }

        // Execute call
        String contentState = null;
        // contentState is always null here, so a missing payload means a null body.
        DataStore.ApiResponse responseMsg = ServiceLocator.syncInfo.sendRequest(finalUrl, headers,
                (payload != null) ? payload.toString() : contentState);

        // Check errors
        if (responseMsg == null) {
            // A null response is reported as an IOException.
            throw new IOException();
        }

        // 401 and 403 become RequestException, which callApi uses as its signal to
        // re-authenticate. Every other status, error codes included, goes on to parsing.
        switch (responseMsg.statusCode) {
            case 401:
            case 403:
                throw new RequestException();
        }

        // Returns a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL; a malformed
        // or empty body throws JSONException.
        return new JSONTokener(responseMsg.body).nextValue();
    }


}
