/*
 * Makes quality-check API calls with stored credentials and renews the session when needed.
 * callApi tries the stored token first; if there is no token or the server rejects it, it
 * authenticates with the stored login and password hash, saves the new token and retries once.
 * getClient points the shared JsonHttpClient at the configured host and base before each use. The
 * fetch and submit methods build parameter maps, call callApi and turn the outcome into a list or
 * a boolean, giving null or false on any exception.
 */
package net.valnelor.api;

import android.content.Context;

import app.bus.MPostHelper;
import app.db.KeyedRecord;
import app.model2.FieldCheck;
import app.model2.ReportEntry;
import app.util.NfcPayloadParser;
import app.util.StringUtils;
import app.util.PrefStore;
import app.util.PreferenceStore;
import app.util.RequestExecutor;
import app.util.ServiceLocator;

import com.nortedor.shared.remote.Helper;
import com.nortedor.shared.remote.objectmodel.AuthenticateResponseRSE;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Quality-related API requests.
 */
public final class QualityApi {

    /**
     * Returns the parsed JSON value or null and never throws. It makes at most three execute
     * calls: the first attempt, Authenticate, and one retry.
     */
    public static Object callApi(Context ctx, String name, String method, HashMap params) {
        Object result = null;

        HashMap headers = new HashMap();

        PreferenceStore vault = ServiceLocator.preferences;
        String sessionToken = vault.readString(ctx, "AUTHENTICATION_TOKEN");
        String login = vault.readString(ctx, "AUTHENTICATED_LOGIN");
        String passwordHash = vault.readString(ctx, "AUTHENTICATED_PASSWORDHASH");

        boolean authPending;

        // First attempt
        if (!StringUtils.isEmpty(sessionToken)) {
            // Sending the login with the token lets the server match the session to the user.
            headers.put("X-Authenticated-Token", sessionToken);
            headers.put("X-User-Login", login);
            authPending = false;

            try {
                RequestExecutor client = QualityApi.getClient(ctx);
                result = client.execute(name, method, headers, params);
            } catch (RequestExecutor.RequestException requestEx) {
                // Only RequestException, which means 401 or 403, leads to renewal.
                authPending = true;
                result = null;
            } catch (Exception anyEx) {
                // Network, parse and other failures end with null, with no renewal attempt.
                result = null;
            }
        } else {
            authPending = true;
            result = null;
        }

        // Session renewal
        if (authPending) {
            // Renewal sends the stored login and password hash, not the old token.
            HashMap authPayload = new HashMap();
            authPayload.put("login", login);
            authPayload.put("passwordHash", passwordHash);

            HashMap authHeaders = new HashMap();
            authHeaders.put("X-User-Login", login);

            AuthenticateResponseRSE authResult = null;
            try {
                // Any failure here, including an unparseable reply, leaves authResult null, so
                // callApi returns null.
                authResult = Helper.AuthenticateResponse.build(
                        QualityApi.getClient(ctx).execute("Authenticate", "Authenticate", authHeaders, authPayload));
            } catch (Exception ex) {
                authResult = null;
            }

            // Second attempt
            if (authResult != null && authResult.ResultCode == AuthenticateResponseRSE.SUCCESS) {
                // The new token is saved before the retry, so later calls reuse it even if the
                // retry fails.
                vault.putStringValue(ctx, "AUTHENTICATION_TOKEN", authResult.AuthenticateToken);
                authHeaders = new HashMap();
                authHeaders.put("X-Authenticated-Token", authResult.AuthenticateToken);
                authHeaders.put("X-User-Login", login);
                try {
                    RequestExecutor client = QualityApi.getClient(ctx);
                    // There is no further renewal, so a second 401 or 403 also yields null.
                    result = client.execute(name, method, authHeaders, params);
                } catch (Exception e) {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Changes the single shared instance, so concurrent callers share its host and base. Executors
     * of other types are returned unchanged.
     */
    public static RequestExecutor getClient(Context ctx) {
        RequestExecutor baseClient = ServiceLocator.requests;

        if (baseClient instanceof JsonHttpClient) {
            JsonHttpClient config = (JsonHttpClient) baseClient;
            PrefStore sink = ServiceLocator.persistentConfig;
            config.host = sink.readString(ctx, "ServerHost");
            config.base = sink.readString(ctx, "ServerBase");
        }

        return baseClient;
    }

    /**
     * Returns one parsed user per array entry and an empty list for an empty array. It returns
     * null if the call fails, the result is not a JSONArray, or any entry fails to parse.
     */
    public static ArrayList fetchUsers(Context ctx, String mask) {
        ArrayList userList = null;

        try {
            HashMap payload = new HashMap();
            payload.put("text", mask);

            Object result = QualityApi.callApi(ctx, "ApplicationUser", "GetCompanyUsersByText", payload);
            if (result != null && result instanceof JSONArray) {
                JSONArray entries = (JSONArray) result;
                userList = new ArrayList(entries.length());

                for (int i = 0; i < entries.length(); ++i) {
                    JSONObject entry = entries.getJSONObject(i);
                    userList.add(NfcPayloadParser.parseUser(entry));
                }
            }
        } catch (Exception ignore) {
            userList = null;
        }

        return userList;
    }

    /**
     * Returns true whenever callApi returns any non-null value, whatever its content; failures and
     * exceptions give false.
     */
    public static boolean submitFieldCheck(Context ctx, FieldCheck check, String administrator) {
        boolean success = false;

        try {
            HashMap payload = new HashMap();

            KeyedRecord entity = check.entity;
            // Scheduled checks are identified by their own record key as Guid, unscheduled ones by
            // their check-list id. An entity of another type throws ClassCastException, which the
            // catch turns into false.
            if (!((app.model4.FieldCheck) entity).isUnscheduled) {
                payload.put("Guid", check.getRecordKey());
            } else {
                payload.put("FieldCheckListGuid", ((app.model4.FieldCheck) entity).fieldCheckListId);
            }

            payload.put("Comment", check.entity.comment);
            // If this value is a Date, JsonHttpClient formats it with StringUtils.formatDate.
            payload.put("DateUtc", check.entity.realDateUtc);

            payload.put("OfficerId", check.getRequirement() != null
                    ? check.getRequirement().getRecordKey() : null);
            // Empty ids become null and are then left out of the JSON body.
            payload.put("GuardroomId", !StringUtils.isEmpty(check.entity.guardroomId)
                    ? check.entity.guardroomId : null);
            payload.put("SupervisorId", administrator);

            // Field values
            payload.put("Values", NfcPayloadParser.toFieldAnswersJson(((HashMap) check.getValues()).values()));

            // Any non-null result counts as saved.
            success = callApi(ctx, "QualityChecks", "SaveFieldCheckReport", payload) != null;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Returns true when callApi returns any non-null value, and false on failure or on any
     * exception while building the payload.
     */
    public static boolean submitNonCompliance(Context ctx, ReportEntry report, String supervisorId) {
        boolean result = false;

        try {
            HashMap payload = new HashMap();

            payload.put("CorrectiveAction", report.entity.correctiveAction);
            payload.put("DateUtc", report.entity.dateUtc);

            String fcGuid = null;

            // Loads the field check from its stored id when not yet loaded and caches it on the
            // report for later calls.
            if (report.fieldCheck == null && !StringUtils.isEmpty(report.entity.fieldCheckId)) {
                report.fieldCheck = (FieldCheck) MPostHelper.instantiateWithString(
                        FieldCheck.class, report.entity.fieldCheckId);
            }

            if (report.fieldCheck != null) {
                if (report.fieldCheck == null && !StringUtils.isEmpty(report.entity.fieldCheckId)) {
                    report.fieldCheck = (FieldCheck) MPostHelper.instantiateWithString(
                            FieldCheck.class, report.entity.fieldCheckId);
                }

                // fcGuid stays null when no field check is linked.
                fcGuid = report.fieldCheck.getRecordKey();
            }

            payload.put("FieldCheckGuid", fcGuid);
            payload.put("Description", report.entity.description);
            payload.put("GuardroomId", !StringUtils.isEmpty(report.entity.guardroomId)
                    ? report.entity.guardroomId : null);

            payload.put("NonComplianceItemGuid", report.getItem() != null
                    ? report.getItem().getRecordKey() : null);
            payload.put("OfficerId", report.getOfficer() != null
                    ? report.getOfficer().getRecordKey() : null);
            // A null signature throws here, and the catch turns that into false.
            payload.put("OfficerSignatureUploadedFileGuid", report.getSignature().getKey());
            payload.put("SupervisorId", supervisorId);

            result = callApi(ctx, "QualityChecks", "SaveNonComplianceReport", payload) != null;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
