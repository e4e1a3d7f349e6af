package app.util;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public interface RequestExecutor {
    public final class RequestException extends Exception { }

    /**
     * Declares I/O, JSON and RequestException failures that callers must handle.
     */
    Object execute(String str, String str2, HashMap map, HashMap map2) throws IOException, JSONException, RequestException;
}
