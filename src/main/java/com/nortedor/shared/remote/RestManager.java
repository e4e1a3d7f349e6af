/*
 * Sends JSON requests to a REST server by HTTP POST and parses the reply. The public request call
 * turns the body map into a JSONObject, the private overload joins host, base path, area and
 * service into a URL, and httpPost sends headers and body, reads the reply as UTF-8 text and
 * parses one JSON value from it. Host and base live on the instance and must be set, through the
 * constructor or setters, before any request. A 401 or 403 status becomes HttpForbidenException,
 * while other IOExceptions while reading the reply yield null.
 */
package com.nortedor.shared.remote;

import com.nortedor.shared.IRestManager;
import com.nortedor.shared.Tools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RestManager implements IRestManager
{
    private String m_serverHost;
    private String m_serverBase;

    public String getServerHost() {
        return m_serverHost;
    }

    public void setServerHost(String serverHost)
    {
        this.m_serverHost = serverHost;
    }

    public String getServerBase() {
        return m_serverBase;
    }

    public void setServerBase(String serverBase)
    {
        this.m_serverBase = serverBase;
    }

    @Override
    public Object request(String area, String service, Map<String, String> params, Map<String, Object> body) throws IOException, JSONException, HttpForbidenException
    {
        return request(area, service, params, mapToJSON(body));
    }

    /**
     * Segments are appended in fixed order (host, base, area, service), each joined with "/"
     * through Tools.Strings.combine.
     */
    private Object request(String area, String service, Map<String, String> params, Object body) throws IOException, JSONException, HttpForbidenException
    {
        String url = m_serverHost;
        url = Tools.Strings.combine(url, m_serverBase,"/");
        url = Tools.Strings.combine(url, area,"/");
        url = Tools.Strings.combine(url, service,"/");

        return RestManager.httpPost(url, params, body);
    }

    private static Object httpPost(String sUrl, Map<String, String> params, Object body) throws IOException, JSONException, HttpForbidenException
    {
        URL url = new URL(sUrl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        connection.setRequestMethod("POST");
        connection.setRequestProperty("accept", "application/json");
        connection.setRequestProperty("accept-charset", "utf-8");

        if (params != null)
        {
            // Each params entry becomes a request header, set after the accept headers so a
            // same-named entry replaces them, though a body's content-type below replaces any
            // params value.
            Set<String> keys = params.keySet();
            for(String key : keys)
                connection.setRequestProperty(key, params.get(key));
        }

        try
        {
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // A chunk length of 0 lets the platform pick the chunk size, so the body streams
                // without a Content-Length header.
                connection.setChunkedStreamingMode(0);
                BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream(), 4096);
                OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");
                writer.append(body.toString());
                writer.close();
            }
            else
            {
                // Without a body the output stream is still opened and closed, which sends a POST
                // with an empty body.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.close();
            }
        }
        catch (IOException e)
        {
            // A write failure closes the connection and rethrows, and the response is never read.
            connection.disconnect();
            throw e;
        }

        try
        {
            int responseCode = connection.getResponseCode();

            // Both statuses are checked before any body is read, so no response text is parsed for
            // them.
            if (responseCode == 403 || responseCode == 401)
                throw new HttpForbidenException();

            String sResponse;
            InputStream is = connection.getInputStream();
            sResponse = convertStreamToString( is );
            is.close();

            // nextValue returns whichever JSON value begins the text (JSONObject, JSONArray,
            // String, number, Boolean or JSONObject.NULL), so callers must check its type.
            Object oResponse =  new JSONTokener(sResponse).nextValue();
            return  oResponse;
        }
        catch (HttpForbidenException ex)
        {
            throw ex;
        }
        catch (IOException e)
        {
            // getInputStream throws for error statuses, and apart from 401 such failures end the
            // call with null rather than an exception.
            if (connection.getResponseCode() == 401)
                throw new HttpForbidenException();

            return null;
        }
        finally
        {
            // Runs on every exit from the read block, including the normal return of the parsed
            // value.
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks, and the caller closes the stream
     * afterwards.
     */
    private static String convertStreamToString(InputStream stream) throws IOException
    {
        Writer writer = new StringWriter();
        Reader baseReader = new InputStreamReader(stream, "utf-8");
        char[] buffer = new char[1024];
        int n;

        while ((n = baseReader.read(buffer)) != -1)
            writer.write(buffer, 0, n);

        return writer.toString();
    }

    private static JSONObject mapToJSON(Map<String, Object> map)
    {
        // A null or empty map gives null, so an empty body map sends an empty POST body rather
        // than "{}".
        if (map!=null && !map.isEmpty())
        {
            JSONObject json = new JSONObject();

            try
            {
                for (Map.Entry<String, Object> entry : map.entrySet())
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    // Null, primitive wrappers as judged by Tools, JSONObject and JSONArray pass
                    // through unchanged, a Date becomes the text from Tools.Dates.dateToSqlString,
                    // and any other object becomes its toString(). A null value makes put remove
                    // the key, so null entries are left out of the body.
                    if (value !=  null && !Tools.Primitive.isPrimitiveWrapper(value.getClass()) &&
                        !(value instanceof JSONObject) && !(value instanceof JSONArray))
                    {
                        if (value instanceof Date)
                            value = Tools.Dates.dateToSqlString((Date)value);
                        else
                            value = value.toString();
                    }

                    json.put(key, value);
                }
                return json;
            }
            catch (JSONException e)
            {
                // A JSONException from put, for example for a NaN or infinite Double, is rethrown
                // unchecked.
                throw new IllegalArgumentException(e);
            }

        }
        return  null;
    }

    public RestManager() { }

    public RestManager(String host, String base)
    {
        m_serverHost = host;
        m_serverBase = base;
    }
}
