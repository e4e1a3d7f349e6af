/*
 * Turns parsed JSON values from the remote service into authentication and user model objects. The
 * public AuthenticateResponse builder reads the result code and token, then passes the nested
 * "User" value to the private ContextUser builder. Each Object overload returns null unless its
 * argument is a JSONObject, and the JSONObject overload fills the model field by field.
 */
package com.nortedor.shared.remote;

import com.nortedor.shared.Tools;
import com.nortedor.shared.remote.objectmodel.AuthenticateResponseRSE;
import com.nortedor.shared.remote.objectmodel.ContextUserRSE;

import org.json.JSONException;
import org.json.JSONObject;

public final class Helper
{
    public static class AuthenticateResponse
    {
        /**
         * Any non-JSONObject argument, including null, a JSONArray or JSONObject.NULL, gives null
         * instead of an exception.
         */
        public static AuthenticateResponseRSE build(Object json) throws JSONException
        {
            if (json != null)
            {
                if (json instanceof JSONObject)
                    return AuthenticateResponse.build((JSONObject)json);
            }

            return null;
        }
        public static AuthenticateResponseRSE build(JSONObject json) throws JSONException
        {
            AuthenticateResponseRSE result = new AuthenticateResponseRSE();
            result.ResultCode = Tools.Json.Integers.get(json, "ResultCode");
            // json.get throws JSONException when the "User" key is absent, while a present
            // non-object value such as JSON null leaves User null.
            result.User =  ContextUser.build(json.get("User"));
            result.AuthenticateToken = Tools.Json.Strings.opt(json,"AuthenticateToken");

            return result;
        }

        private AuthenticateResponse() { }
    }

    private static class ContextUser
    {
        public static ContextUserRSE build(Object json) throws JSONException
        {
            if (json != null)
            {
                if (json instanceof JSONObject)
                    return ContextUser.build((JSONObject)json);
            }

            return null;
        }
        public static ContextUserRSE build(JSONObject json) throws JSONException
        {
            ContextUserRSE result = new ContextUserRSE();
            result.Id = Tools.Json.Strings.get(json, "Id");
            result.Firstname =  Tools.Json.Strings.opt(json, "Firstname");
            result.Lastname =  Tools.Json.Strings.opt(json, "Lastname");

            return result;
        }
    }

    private Helper() { }
}
