/*
 * Contract for one REST call. An endpoint, media type, headers and a data map go in, and an
 * untyped Object result comes back. IO and JSON failures are thrown as checked exceptions, and a
 * forbidden response has its own checked exception.
 */
package com.nortedor.shared;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public interface IRestManager {
    public static class HttpForbidenException extends Exception {
        private static final long serialVersionUID = 4938240946808888196L;
    }
    public Object request(String endpoint, String mediaType, Map<String, String> headers, Map<String, Object> data) throws IOException, JSONException, HttpForbidenException;
}
