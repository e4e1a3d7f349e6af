/*
 * Runs a named request with a method, a header map and a body map, and returns an untyped Object.
 */
package app.util;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public interface RequestExecutor {
    public final class RequestException extends Exception { }

    Object execute(String name, String method, HashMap headers, HashMap body) throws IOException, JSONException, RequestException;
}
