/*
 * Forwards a REST request, with its target, method, request properties and parameters, to the rest
 * manager supplied by Repository and returns that manager's result.
 */
package com.nortedor.mview.remote;

import android.content.Context;

import com.nortedor.shared.IRestManager;
import com.nortedor.shared.Repository;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public final class RestManager {
    public static Object request(Context context,
                                 String target,
                                 String requestMethod,
                                 Map<String, String> requestProperties,
                                 Map<String, Object> parameters) throws IOException, JSONException, IRestManager.HttpForbidenException {
        // Looks up the manager from Repository on every call, and lets IO, JSON and forbidden
        // exceptions pass through.
        return Repository.getRestManager().request(target, requestMethod, requestProperties, parameters);
    }
}
