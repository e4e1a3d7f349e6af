/*
 * Stand-in for the back-end server (see MobileGuardStandIn): its state and how each command is
 * answered from it. The state starts from seed.json (users with their passwords and rights, the
 * site and its guardrooms, devices and their assignment, reference tables with their state
 * dates, keys) and changes as commands arrive (devices that identify, sign-on sessions, user
 * assignments, traces and every reported action). Command layouts come from schema.txt, written
 * from the same description as the app's command handlers, except for the commands whose handler
 * is one of the app's own codecs (app.codec): 51, 76, 87, 94, 95, 126, 230, 319 and 325 and the detail
 * commands of DETAIL_LAYOUTS are written here in those layouts.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SiteState {

    static final int RESULT_SUCCESS = 0;
    static final int RESULT_UNKNOWN_LOGIN = 1;
    static final int RESULT_WRONG_PASSWORD = 2;
    static final int RESULT_UNKNOWN_TAG = 99;

    /** What one connection knows: the device that identified on it and the user signed on. */
    public static final class Session {
        String deviceId;
        String userId;
        String token;
    }

    private final JsonObject m_state;
    private final Wire.Schema m_schema;

    SiteState(Path seed, Path schema) throws IOException {
        m_state = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        m_schema = Wire.Schema.parse(Files.readAllLines(schema));
        for (String key : new String[]{"devices", "sessions", "log", "assignments"}) {
            if (!m_state.has(key)) m_state.add(key, new JsonArray());
        }
        if (!m_state.has("tables")) m_state.add("tables", new JsonObject());
        deriveUserTables();
    }

    /** The whole state as JSON, for a reader or a test. */
    public synchronized JsonObject snapshot() {
        return m_state.deepCopy();
    }

    synchronized void connectionClosed(Session session) {
        session.userId = null;
    }

    /** Puts the state back to a snapshot taken earlier, e.g. the seed's state before a new run. */
    public synchronized void restore(JsonObject snapshot) {
        for (String key : new ArrayList<>(m_state.keySet())) m_state.remove(key);
        for (String key : snapshot.keySet()) m_state.add(key, snapshot.get(key).deepCopy());
    }

    /** Answers one command; null when the command has no reply. */
    synchronized byte[] answer(Session session, int code, byte[] data) throws IOException {
        JsonObject received = log(session, code, data);
        Wire.Reader r = new Wire.Reader(data);
        Wire.Writer w = new Wire.Writer();
        if (code == MobileGuardStandIn.IDENTIFY) {
            identify(session, r, w);
            return w.get();
        }
        if (code == 1) {
            return w.get();
        }
        if (code == 87) {
            deviceAssignment(session, w);
            return w.get();
        }
        if (code == 76) {
            assignedGuardrooms(r, w);
            return w.get();
        }
        if (code == 95) {
            statistics(w);
            return w.get();
        }
        if (code == 51) {
            shiftInfo(r, w);
            return w.get();
        }
        if (code == 319) {
            trainingData(w);
            return w.get();
        }
        if (code == 94) {
            scheduledEvents(w);
            return w.get();
        }
        if (code == 325) {
            breakRefData(w);
            return w.get();
        }
        if (code == 230) {
            gdprPolicies(w);
            return w.get();
        }
        if (code == 126) {
            certifiedMessages(w);
            return w.get();
        }
        if (answerCodec(session, code, r, w)) {
            return w.get();
        }
        String layout = DETAIL_LAYOUTS.get(code);
        if (layout != null) {
            detailRows(layout, r, w);
            return w.get();
        }
        String[] command = m_schema.commands.get(code);
        if (command == null || !"request".equals(command[1])) {
            throw new IOException("unknown command " + code);
        }
        List<JsonElement> args = new ArrayList<>();
        for (String t : Wire.Schema.split(command[2])) args.add(m_schema.read(r, t));
        String reply = command[3];
        JsonElement result;
        switch (code) {
            case 7: result = assignUser(session, args); break;
            case 8: result = unassignUser(session); break;
            case 77: result = assignToGuardroom(session, args); break;
            case 114: result = addDeviceToGuardroom(session, args); break;
            case 208: result = changePassword(args); break;
            case 83: result = userRights(session); break;
            case 204: result = authenticate(session, args); break;
            case 229: result = key(args); break;
            case 155: result = deviceSettings(session); break;
            default:
                result = answerArea(session, code, args);
                if (result == null) result = fromTables(command[0], reply, args);
        }
        JsonArray logged = new JsonArray();
        args.forEach(logged::add);
        received.add("Arguments", logged);
        if (!reply.equals("none")) {
            m_schema.write(w, reply, result);
        }
        return w.get();
    }

    // ---------------------------------------------------------------------------------------

    private void identify(Session session, Wire.Reader r, Wire.Writer w) throws IOException {
        session.deviceId = optString(m_schema.read(r, "string"));
        JsonElement softwareId = m_schema.read(r, "string");
        r.svar();
        if (device(session.deviceId) == null) {
            // A new device is known from now on, assigned to no guardroom yet.
            JsonObject d = new JsonObject();
            d.addProperty("Id", session.deviceId);
            d.addProperty("Name", session.deviceId);
            d.add("SoftwareID", softwareId);
            m_state.getAsJsonArray("devices").add(d);
        }
        w.svar(intSetting("keepAliveSeconds", 60));
        w.svar(0);
        w.int8(1);
        w.svar(MobileGuardStandIn.DEFLATE_THRESHOLD);
        w.svar(intSetting("softwareVersionMin", 0));
        w.svar(intSetting("lastSoftwareVersion", 0));
        w.int8(0);
    }

    /**
     * Code 87, in the layout of the app's handler (HeaderCodec): the guardroom id, whether the
     * device may be unassigned, then the guardroom name, site, device name and user id, first
     * and last name, each a short string. An unknown device gets empty strings.
     */
    private void deviceAssignment(Session session, Wire.Writer w) {
        JsonObject device = device(session.deviceId);
        JsonObject guardroom = null;
        JsonObject user = null;
        if (device != null) {
            for (JsonObject row : rows("GuardroomMGE")) {
                if (row.get("Id").getAsString().equals(optString(device.get("GuardroomID")))) guardroom = row;
            }
            user = byId("users", optString(device.get("UserID")));
        }
        w.string8(text(guardroom, "Id"));
        JsonElement canUnassign = device != null ? device.get("CanUnassign") : null;
        w.int8(canUnassign != null && !canUnassign.isJsonNull() && canUnassign.getAsBoolean() ? 1 : 0);
        w.string8(text(guardroom, "Name"));
        w.string8(text(guardroom, "SiteID"));
        w.string8(text(device, "Name"));
        w.string8(text(user, "Id"));
        w.string8(text(user, "Firstname"));
        w.string8(text(user, "Lastname"));
    }

    /**
     * Code 76, in the layout of the app's handler (StringCodec2): the request is one short string
     * (the user); the reply a 16-bit count, then each guardroom's id and name as short strings.
     * Every guardroom of the site is offered.
     */
    private void assignedGuardrooms(Wire.Reader r, Wire.Writer w) throws IOException {
        r.bytes(r.int8());
        List<JsonObject> guardrooms = rows("GuardroomMGE");
        w.int16(guardrooms.size());
        for (JsonObject row : guardrooms) {
            w.string8(text(row, "Id"));
            w.string8(text(row, "Name"));
        }
    }

    /**
     * Code 95, in the layout of the app's handler (TableCodec): the course, event and round
     * incident usage tables from the state's GetStatisticsResult row, each in a block with a
     * 24-bit length, holding a 16-bit count, then each id as a short string and its count as
     * 16 bits.
     */
    private void statistics(Wire.Writer w) {
        List<JsonObject> rows = rows("GetStatisticsResult");
        JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
        for (String table : new String[] {"TourStatistics", "EventStatistics", "DARStatistics"}) {
            JsonArray entries = row.has(table) ? row.getAsJsonArray(table) : new JsonArray();
            Wire.Writer block = new Wire.Writer();
            block.int16(entries.size());
            for (JsonElement entry : entries) {
                block.string8(entry.getAsJsonArray().get(0).getAsString());
                block.int16(entry.getAsJsonArray().get(1).getAsInt());
            }
            w.buffer24(block.get());
        }
    }

    /**
     * Code 51, in the layout of the app's handler (ConfigCodec2): the request is the user as a
     * short string and two flags; the reply three blocks, each with a varint length: the shift
     * (id, scheduled start, real start, scheduled end as 32-bit seconds, guardroom), the running
     * activities (a varint count, then each in its own block: id, type, guardroom, break template
     * and start; the type is the slot it fills) and the used break buckets (a varint count, then each block: id, template). An
     * empty block stands for none. The answer comes from the state's GetShiftInfoResult row.
     */
    private void shiftInfo(Wire.Reader r, Wire.Writer w) throws IOException {
        r.bytes(r.int8());
        r.int8();
        r.int8();
        List<JsonObject> rows = rows("GetShiftInfoResult");
        JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
        Wire.Writer shift = new Wire.Writer();
        JsonObject s = row.has("Shift") ? row.getAsJsonObject("Shift") : null;
        if (s != null) {
            shift.string8(text(s, "Id"));
            shift.int32(seconds(s.get("ScheduledStartDate")));
            shift.int32(seconds(s.get("RealStartDate")));
            shift.int32(seconds(s.get("ScheduledEndDate")));
            shift.string8(text(s, "GuardroomID"));
        }
        w.buffer(shift.get());
        Wire.Writer activities = new Wire.Writer();
        List<String> running = new ArrayList<>();
        for (String kind : new String[] {"Post", "Rotate", "Transit", "Pause", "Training"}) {
            if (row.has(kind) && row.get(kind).isJsonObject()) running.add(kind);
        }
        activities.uint(running.size());
        for (String kind : running) {
            JsonObject a = row.getAsJsonObject(kind);
            Wire.Writer one = new Wire.Writer();
            one.string8(text(a, "Id"));
            one.string8(kind);
            one.string8(text(a, "GuardroomID"));
            one.string8(text(a, "BreakTemplateGUID"));
            one.int32(seconds(a.get("StartDate")));
            activities.buffer(one.get());
        }
        w.buffer(activities.get());
        Wire.Writer buckets = new Wire.Writer();
        JsonArray used = row.has("BreakBucketOccurrences") ? row.getAsJsonArray("BreakBucketOccurrences") : new JsonArray();
        buckets.uint(used.size());
        for (JsonElement b : used) {
            Wire.Writer one = new Wire.Writer();
            one.string8(text(b.getAsJsonObject(), "Guid"));
            one.string8(text(b.getAsJsonObject(), "BreakBucketTemplateGuid"));
            buckets.buffer(one.get());
        }
        w.buffer(buckets.get());
    }

    /**
     * Code 319, in the layout of the app's handler (EntryListCodec4): the training reminders,
     * then those to acknowledge, each list a varint count of blocks with a varint length. A
     * reminder holds its id (short string), name, comment and location (varint-length strings)
     * and date (32-bit seconds); one to acknowledge leaves out comment and location. The answer
     * comes from the state's UserTrainingDataMGE row.
     */
    private void trainingData(Wire.Writer w) {
        List<JsonObject> rows = rows("UserTrainingDataMGE");
        JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
        for (String list : new String[] {"TrainingReminders", "ToAcknowledges"}) {
            JsonArray reminders = row.has(list) ? row.getAsJsonArray(list) : new JsonArray();
            w.uint(reminders.size());
            for (JsonElement e : reminders) {
                JsonObject reminder = e.getAsJsonObject();
                Wire.Writer one = new Wire.Writer();
                one.string8(text(reminder, "Guid"));
                one.string(text(reminder, "Name"));
                if (list.equals("TrainingReminders")) {
                    one.string(text(reminder, "Comment"));
                    one.string(text(reminder, "Location"));
                }
                one.int32(seconds(reminder.get("ScheduledDate")));
                w.buffer(one.get());
            }
        }
    }

    /**
     * Code 94, in the layout of the app's handler (EntryListCodec5): a 16-bit count, then each
     * scheduled event in a block with a 24-bit length: id and name (short strings), date (32-bit
     * seconds), type and object id (short strings).
     */
    private void scheduledEvents(Wire.Writer w) {
        List<JsonObject> events = rows("ScheduledEventMGE");
        w.int16(events.size());
        for (JsonObject event : events) {
            Wire.Writer one = new Wire.Writer();
            one.string8(text(event, "Id"));
            one.string8(text(event, "Name"));
            one.int32(seconds(event.get("ScheduledDateUtc")));
            one.string8(text(event, "Type"));
            one.string8(text(event, "ObjectId"));
            w.buffer24(one.get());
        }
    }

    /**
     * The detail commands whose handler is an app.codec class, each as its table, the field that
     * holds the id and the reply fields in the codec's order: s8 short string, str varint-length
     * string, s16 string with a 16-bit length, bool one byte, i16 16 bits, long 64 bits, nlong 64
     * bits with -1 for none, vlong the nullable varint, sec 32-bit seconds.
     * A layout that starts with "long" asks by 64-bit ids under a 16-bit count and answers a
     * 16-bit count of blocks with a 24-bit length; one that starts with "all" sends nothing and
     * gets every row.
     */
    private static final Map<Integer, String> DETAIL_LAYOUTS = new HashMap<>();

    static {
        DETAIL_LAYOUTS.put(277, "all ScheduleMGE Id s8:Id sec:ScheduledStartDate sec:ScheduledEndDate sec:RealStartDate sec:RealEndDate str:FunctionName str:GuardroomName");
        DETAIL_LAYOUTS.put(224, "VisitPermissionMGE Guid str:Guid str:PersonID str:VisitTypeID sec:StartDate sec:EndDate sec:StateDate");
        DETAIL_LAYOUTS.put(171, "long FleetVehicleMGE Id long:Id s8:Make s8:Model s8:Color s8:Plate sec:StateDate");
        DETAIL_LAYOUTS.put(179, "long ParkingVehicleMGE Id long:Id s8:PersonID s8:LicensePlate s8:Make s8:Model s8:Color sec:StateDate");
        DETAIL_LAYOUTS.put(177, "long ParkingViolationRuleMGE Id long:Id long:ParkingViolationTypeID nlong:ParkingViolationSanctionID s8:EventID i16:MinOccurrences i16:MaxOccurrences bool:Active sec:StateDate vlong:EventPersistentID");
        DETAIL_LAYOUTS.put(175, "long ParkingViolationTypeMGE Id long:Id long:ParkingViolationTypeGroupID s8:Name s8:Category s16:Description bool:Active sec:StateDate");
        DETAIL_LAYOUTS.put(252, "AuditorMGE Id s8:Id str:Firstname str:Lastname bool:Active sec:StateDate");
        DETAIL_LAYOUTS.put(244, "CenterOfOperationMGE Guid s8:Guid str:Name bool:Active sec:StateDate");
        DETAIL_LAYOUTS.put(245, "DomainOfExpertiseMGE Guid s8:Guid str:Name s8:ReportID bool:Active sec:StateDate");
        DETAIL_LAYOUTS.put(246, "OperationCategoryMGE Guid s8:Guid str:Name bool:Active sec:StateDate");
    }

    /**
     * A detail command in its codec's layout: the request is a count (unsigned varint) of
     * short-string ids; the reply a count, then each row of the table with one of those ids in a
     * block of its own (unsigned varint length) holding the layout's fields.
     */
    private void detailRows(String layout, Wire.Reader r, Wire.Writer w) throws IOException {
        String[] spec = layout.split(" ");
        List<String> ids = new ArrayList<>();
        boolean byLong = spec[0].equals("long");
        boolean all = spec[0].equals("all");
        int first = byLong || all ? 1 : 0;
        if (byLong) {
            for (int n = r.int16(); n > 0; n--) ids.add(Long.toString(((long) r.int32() << 32) | (r.int32() & 0xffffffffL)));
        } else if (!all) {
            for (long n = r.uint(); n > 0; n--) ids.add(r.string8());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows(spec[first])) {
            if (all || ids.contains(text(row, spec[first + 1]))) found.add(row);
        }
        if (byLong) w.int16(found.size()); else w.uint(found.size());
        for (JsonObject row : found) {
            Wire.Writer one = new Wire.Writer();
            for (int i = first + 2; i < spec.length; i++) {
                String kind = spec[i].substring(0, spec[i].indexOf(':'));
                String field = spec[i].substring(spec[i].indexOf(':') + 1);
                JsonElement v = row.get(field);
                switch (kind) {
                    case "s8": one.string8(text(row, field)); break;
                    case "str": one.string(text(row, field)); break;
                    case "s16": {
                        byte[] b = text(row, field).getBytes(StandardCharsets.UTF_8);
                        one.int16(b.length);
                        one.bytes(b);
                        break;
                    }
                    case "long": {
                        long l = v == null || v.isJsonNull() ? 0 : v.getAsLong();
                        one.int32((int) (l >> 32));
                        one.int32((int) l);
                        break;
                    }
                    case "bool": one.int8(v != null && !v.isJsonNull() && v.getAsBoolean() ? 1 : 0); break;
                    case "i16": one.int16(v == null || v.isJsonNull() ? 0 : v.getAsInt()); break;
                    case "nlong": {
                        long l = v == null || v.isJsonNull() ? -1 : v.getAsLong();
                        one.int32((int) (l >> 32));
                        one.int32((int) l);
                        break;
                    }
                    case "vlong": {
                        if (v == null || v.isJsonNull()) {
                            one.int8(0x20);
                            break;
                        }
                        long l = v.getAsLong();
                        long m = Math.abs(l);
                        int b = (int) (m & 0x1F) | (l < 0 ? 0x40 : 0);
                        m >>>= 5;
                        while (m != 0) {
                            one.int8(b | 0x80);
                            b = (int) (m & 0x7F);
                            m >>>= 7;
                        }
                        one.int8(b);
                        break;
                    }
                    default: one.int32(seconds(v)); break;
                }
            }
            if (byLong) w.buffer24(one.get()); else w.buffer(one.get());
        }
    }

    /**
     * Code 325, in the layout of the app's handler (NestedListCodec): the break allowances, bucket
     * templates and templates, each list in a block of its own (unsigned varint length) holding a
     * count (unsigned varint) and, per entry, the id (short string) and its date (32-bit seconds).
     */
    private void breakRefData(Wire.Writer w) {
        List<JsonObject> rows = rows("BreakRefDataMGE");
        JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
        for (String list : new String[] {"BreakAllowances", "BreakBucketTemplates", "BreakTemplates"}) {
            JsonArray entries = row.has(list) ? row.getAsJsonArray(list) : new JsonArray();
            Wire.Writer block = new Wire.Writer();
            block.uint(entries.size());
            for (JsonElement entry : entries) {
                block.string8(entry.getAsJsonArray().get(0).getAsString());
                block.int32(seconds(entry.getAsJsonArray().get(1)));
            }
            w.buffer(block.get());
        }
    }

    /**
     * Code 230, in the layout of the app's handler (SimpleRecordListHandler): a count (unsigned
     * varint), then each privacy policy in a block of its own (unsigned varint length): language
     * and region (varint-length strings) and state date (32-bit seconds), without the text.
     */
    private void gdprPolicies(Wire.Writer w) {
        List<JsonObject> policies = rows("GdprPolicyMGE");
        w.uint(policies.size());
        for (JsonObject policy : policies) {
            Wire.Writer one = new Wire.Writer();
            one.string(text(policy, "Language"));
            one.string(text(policy, "Region"));
            one.int32(seconds(policy.get("StateDate")));
            w.buffer(one.get());
        }
    }

    /**
     * Code 126, in the layout of the app's handler (EntryListCodec7): a 16-bit count, then each
     * certified message in a block with a 24-bit length: recipient id (64 bits), message (16-bit
     * length), expiration time (32-bit seconds).
     */
    private void certifiedMessages(Wire.Writer w) {
        List<JsonObject> messages = rows("CertifiedMessageMGE");
        w.int16(messages.size());
        for (JsonObject message : messages) {
            Wire.Writer one = new Wire.Writer();
            long id = message.get("CertifiedMessageRecipientID").getAsLong();
            one.int32((int) (id >> 32));
            one.int32((int) id);
            byte[] text = text(message, "Message").getBytes(StandardCharsets.UTF_8);
            one.int16(text.length);
            one.bytes(text);
            one.int32(seconds(message.get("ExpirationTime")));
            w.buffer24(one.get());
        }
    }

    private static int seconds(JsonElement date) {
        return date == null || date.isJsonNull() ? 0 : (int) (Wire.Dates.parse(date) / 1000);
    }

    private static String text(JsonObject o, String key) {
        String s = o != null ? optString(o.get(key)) : null;
        return s != null ? s : "";
    }

    private JsonElement authenticate(Session session, List<JsonElement> a) {
        String login = optString(a.get(0));
        String password = optString(a.get(1));
        String passwordHash = optString(a.get(2));
        String tag = optString(a.get(3));
        JsonObject result = new JsonObject();
        JsonObject user = null;
        if (login != null) {
            for (JsonElement e : m_state.getAsJsonArray("users")) {
                if (login.equalsIgnoreCase(optString(e.getAsJsonObject().get("Login")))) user = e.getAsJsonObject();
            }
            if (user == null) {
                result.addProperty("ResultCode", RESULT_UNKNOWN_LOGIN);
                return result;
            }
            String hash = optString(user.getAsJsonObject("PasswordInfo").get("Hash"));
            boolean match = (password != null && password.equals(optString(user.get("Password"))))
                    || (password == null && hash.equals(passwordHash));
            if (!match) {
                result.addProperty("ResultCode", RESULT_WRONG_PASSWORD);
                return result;
            }
        } else if (tag != null) {
            for (JsonElement e : m_state.getAsJsonArray("users")) {
                JsonElement tags = e.getAsJsonObject().get("Tags");
                if (tags != null && tags.getAsJsonArray().contains(new JsonPrimitive(tag))) user = e.getAsJsonObject();
            }
            if (user == null) {
                result.addProperty("ResultCode", RESULT_UNKNOWN_TAG);
                return result;
            }
        } else {
            result.addProperty("ResultCode", RESULT_UNKNOWN_LOGIN);
            return result;
        }
        session.userId = optString(user.get("Id"));
        session.token = UUID.randomUUID().toString();
        JsonObject s = new JsonObject();
        s.addProperty("Token", session.token);
        s.addProperty("UserID", session.userId);
        s.addProperty("DeviceID", session.deviceId);
        s.addProperty("Start", System.currentTimeMillis());
        m_state.getAsJsonArray("sessions").add(s);

        JsonObject device = device(session.deviceId);
        result.addProperty("ResultCode", RESULT_SUCCESS);
        result.add("UserID", user.get("Id"));
        result.add("UserLogin", user.get("Login"));
        result.add("UserPasswordHash", user.getAsJsonObject("PasswordInfo").get("Hash"));
        result.add("UserFirstname", user.get("Firstname"));
        result.add("UserLastname", user.get("Lastname"));
        result.add("UserRoleID", user.get("RoleID"));
        result.add("UserAffiliationID", user.get("AffiliationID"));
        result.add("UserLanguageID", user.get("LanguageID"));
        result.add("ShiftGuardroomID", device != null ? device.get("GuardroomID") : null);
        result.addProperty("AuthenticationToken", session.token);
        result.add("PasswordLastChanged", user.getAsJsonObject("PasswordInfo").get("LastChanged"));
        result.add("PasswordMustBeChanged", user.getAsJsonObject("PasswordInfo").get("MustBeChanged"));
        return result;
    }

    private JsonElement assignUser(Session session, List<JsonElement> a) {
        JsonObject device = device(session.deviceId);
        if (session.userId != null && device != null) {
            device.addProperty("UserID", session.userId);
            JsonObject assignment = new JsonObject();
            assignment.addProperty("UserID", session.userId);
            assignment.addProperty("DeviceID", session.deviceId);
            assignment.add("GroupDefinitionID", a.get(0));
            assignment.add("Role", a.get(1));
            m_state.getAsJsonArray("assignments").add(assignment);
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement unassignUser(Session session) {
        JsonObject device = device(session.deviceId);
        if (device != null) device.remove("UserID");
        return JsonNull.INSTANCE;
    }

    /** Moves the device to a guardroom of the site; false for an unknown guardroom. */
    private JsonElement assignToGuardroom(Session session, List<JsonElement> a) {
        JsonObject device = device(session.deviceId);
        String guardroomId = optString(a.get(0));
        if (device == null || byIdIn(rows("GuardroomMGE"), guardroomId) == null) return new JsonPrimitive(false);
        device.addProperty("GuardroomID", guardroomId);
        return new JsonPrimitive(true);
    }

    /**
     * Code 114, as the app sends it (GuardManager.registerDevice): token, login, password hash,
     * guardroom id and device name. The device of the connection joins the guardroom under that
     * name.
     */
    private JsonElement addDeviceToGuardroom(Session session, List<JsonElement> a) {
        JsonObject device = device(session.deviceId);
        String guardroomId = optString(a.get(3));
        if (device == null || byIdIn(rows("GuardroomMGE"), guardroomId) == null) return new JsonPrimitive(false);
        device.addProperty("GuardroomID", guardroomId);
        if (optString(a.get(4)) != null) device.addProperty("Name", optString(a.get(4)));
        return new JsonPrimitive(true);
    }

    /**
     * Code 208: the user (by login or id), the current and the new password. A wrong current
     * password is result 1; otherwise the user's password and bag change and the reply carries the
     * new hash (Base64 of its SHA-1).
     */
    private JsonElement changePassword(List<JsonElement> a) {
        String who = optString(a.get(0));
        JsonObject result = new JsonObject();
        JsonObject user = null;
        for (JsonElement e : m_state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (who != null && (who.equalsIgnoreCase(optString(u.get("Login"))) || who.equals(optString(u.get("Id"))))) user = u;
        }
        if (user == null || !optString(user.get("Password")).equals(optString(a.get(1))) || optString(a.get(2)) == null) {
            result.addProperty("Success", false);
            result.addProperty("ResultCode", 1);
            return result;
        }
        String hash = Base64.getEncoder().encodeToString(hexToBytes(sha1(optString(a.get(2)))));
        user.addProperty("Password", optString(a.get(2)));
        user.getAsJsonObject("PasswordInfo").addProperty("Hash", hash);
        user.getAsJsonObject("PasswordInfo").addProperty("LastChanged", System.currentTimeMillis());
        user.getAsJsonObject("PasswordInfo").addProperty("MustBeChanged", false);
        result.addProperty("Success", true);
        result.addProperty("ResultCode", 0);
        result.addProperty("PasswordHash", hash);
        return result;
    }

    private static JsonObject byIdIn(List<JsonObject> rows, String id) {
        for (JsonObject row : rows) {
            if (row.get("Id").getAsString().equals(id)) return row;
        }
        return null;
    }

    private JsonElement userRights(Session session) {
        JsonObject user = byId("users", session.userId);
        return user != null && user.has("Rights") ? user.get("Rights") : new JsonArray();
    }

    private JsonElement key(List<JsonElement> a) {
        JsonObject keys = m_state.getAsJsonObject("keys");
        String id = optString(a.get(0));
        return keys != null && id != null && keys.has(id) ? keys.get(id) : JsonNull.INSTANCE;
    }

    /**
     * Every other command, by the shape of its reply. Lists of (ID, state date) and entity syncs
     * come from the table the seed names for the command ("lists"); details (a list of objects
     * asked for by ID) and whole lists come from the table of their type; a single object is the
     * table's first row, or an empty object. Commands without a reply are logged.
     */
    private JsonElement fromTables(String handler, String reply, List<JsonElement> args) {
        JsonObject lists = m_state.getAsJsonObject("lists");
        String listType = lists != null && lists.has(handler) ? lists.get(handler).getAsString() : null;
        if (reply.startsWith("list<kv<") && reply.endsWith(",date>>")) {
            JsonArray out = new JsonArray();
            for (JsonObject row : rows(listType)) {
                if (row.has("Active") && !row.get("Active").getAsBoolean()) continue;
                out.add(pair(idOf(listType, row), row.get("StateDate")));
            }
            return out;
        }
        if (reply.equals("SyncStrEntityDataMGE") || reply.equals("SyncLongEntityDataMGE")) {
            long since = args.isEmpty() || args.get(0).isJsonNull() ? Long.MIN_VALUE : args.get(0).getAsLong();
            JsonArray active = new JsonArray();
            JsonArray inactive = new JsonArray();
            for (JsonObject row : rows(listType)) {
                JsonElement date = row.get("StateDate");
                if (date != null && !date.isJsonNull() && Wire.Dates.parse(date) <= since) continue;
                if (row.has("Active") && !row.get("Active").getAsBoolean()) inactive.add(idOf(listType, row));
                else active.add(pair(idOf(listType, row), date));
            }
            JsonObject o = new JsonObject();
            String kind = reply.equals("SyncStrEntityDataMGE") ? "Str" : "Long";
            o.add("ActiveDated" + kind + "Entities", active);
            o.add("Inactive" + kind + "Entities", inactive);
            return o;
        }
        if (reply.startsWith("list<") && m_schema.types.containsKey(reply.substring(5, reply.length() - 1))) {
            String type = reply.substring(5, reply.length() - 1);
            JsonArray ids = !args.isEmpty() && args.get(0).isJsonArray() ? args.get(0).getAsJsonArray() : null;
            JsonArray out = new JsonArray();
            for (JsonObject row : rows(type)) {
                if (ids == null || ids.contains(idOf(type, row))) out.add(row);
            }
            return out;
        }
        if (m_schema.types.containsKey(reply)) {
            List<JsonObject> rows = rows(reply);
            return rows.isEmpty() ? new JsonObject() : rows.get(0);
        }
        if ((reply.equals("list<string>") || reply.equals("list<long>")) && listType != null) {
            JsonArray out = new JsonArray();
            for (JsonObject row : rows(listType)) {
                if (row.has("Active") && !row.get("Active").getAsBoolean()) continue;
                out.add(idOf(listType, row));
            }
            return out;
        }
        return reply.startsWith("list<") ? new JsonArray() : JsonNull.INSTANCE;
    }

    /**
     * Code 155: the site's settings ("Settings" of the seed's site), overridden by the device's
     * own "Settings", as name and value pairs.
     */
    private JsonElement deviceSettings(Session session) {
        JsonObject settings = new JsonObject();
        JsonObject site = m_state.getAsJsonObject("site");
        JsonObject device = device(session.deviceId);
        for (JsonObject holder : new JsonObject[] {site, device}) {
            if (holder != null && holder.has("Settings")) {
                for (Map.Entry<String, JsonElement> e : holder.getAsJsonObject("Settings").entrySet()) settings.add(e.getKey(), e.getValue());
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : settings.entrySet()) out.add(pair(new JsonPrimitive(e.getKey()), e.getValue()));
        return out;
    }

    /**
     * Commands in a codec's own layout (app.codec handlers), by area: true when answered into w.
     * Each area adds its commands in its own place.
     */
    private boolean answerCodec(Session session, int code, Wire.Reader r, Wire.Writer w) throws IOException {
        switch (code) {
            // ---- Area B+T: shift, post, break, site, GPS; background jobs; pushes ----
            // ---- end of area B+T ----

            // ---- Area C: tours, checkpoints and tags ----
            // ---- end of area C ----

            // ---- Area D: event reports, incidents, media ----
            // ---- end of area D ----

            // ---- Area E: messages, post orders, tasks ----
            // ---- end of area E ----

            // ---- Area F+G: visitors, persons, keys, materials, locks ----
            // ---- end of area F+G ----

            // ---- Area H+I+J: parking, audits, field checks, training, officers ----
            // ---- end of area H+I+J ----

            // ---- Area K..O: timekeeping, missions, trips, campaigns, logbook ----
            // ---- end of area K..O ----

            // ---- Area P+Q+R: lone worker, push-to-talk, readers ----
            // ---- end of area P+Q+R ----

            default: return false;
        }
    }

    /**
     * Schema commands whose answer reads or changes the state beyond the tables' lookups (start,
     * end, add, change), by area; null for one answered from the tables. Each area adds its
     * commands in its own place.
     */
    private JsonElement answerArea(Session session, int code, List<JsonElement> args) {
        switch (code) {
            // ---- Area B+T: shift, post, break, site, GPS; background jobs; pushes ----
            // ---- end of area B+T ----

            // ---- Area C: tours, checkpoints and tags ----
            // ---- end of area C ----

            // ---- Area D: event reports, incidents, media ----
            // ---- end of area D ----

            // ---- Area E: messages, post orders, tasks ----
            // ---- end of area E ----

            // ---- Area F+G: visitors, persons, keys, materials, locks ----
            // ---- end of area F+G ----

            // ---- Area H+I+J: parking, audits, field checks, training, officers ----
            // ---- end of area H+I+J ----

            // ---- Area K..O: timekeeping, missions, trips, campaigns, logbook ----
            case 259: return refData(new String[] {"Activities", "ActivityMGE", "ActivityClients", "ActivityClientMGE", "ActivityContracts", "ActivityContractMGE"});
            case 263: return startActivity(session, args);
            case 264: return stopActivity(args);
            case 265: return userActionLogs(session);
            case 285: return campaignRefData();
            case 297: return hierarchyNodes(args);
            case 300: return saveCampaignElement(args);
            case 309: return refData(new String[] {"MissionTemplates", "MissionTemplateMGE", "MissionTaskTemplates", "MissionTaskTemplateMGE"});
            case 312: return userMissions(session);
            case 315: case 316: case 317: case 318: return missionAction(code, args);
            case 163: return userTrip(session);
            case 164: return trip(args.get(0));
            case 166: case 167: return tripAction(code, args);
            case 168: return tripJobStatus(args);
            case 207: return rest(session, args);
            // ---- end of area K..O ----

            // ---- Area P+Q+R: lone worker, push-to-talk, readers ----
            // ---- end of area P+Q+R ----

            default: return null;
        }
    }

    /**
     * Records a command received: its code and name, the device and user, the time and its bytes
     * (Base64); a schema command also gets its decoded "Arguments".
     */
    private JsonObject log(Session session, int code, byte[] data) {
        JsonObject entry = new JsonObject();
        String[] command = m_schema.commands.get(code);
        entry.addProperty("Code", code);
        entry.addProperty("Command", command != null ? command[0] : null);
        entry.addProperty("DeviceID", session.deviceId);
        entry.addProperty("UserID", session.userId);
        entry.addProperty("Time", System.currentTimeMillis());
        entry.addProperty("Bytes", Base64.getEncoder().encodeToString(data));
        m_state.getAsJsonArray("log").add(entry);
        return entry;
    }

    // ---------------------------------------------------------------------------------------

    /** Users are also the ApplicationUserMGE and CompanyUserMGE tables, with their password bag. */
    private void deriveUserTables() {
        JsonObject tables = m_state.getAsJsonObject("tables");
        JsonArray appUsers = new JsonArray();
        JsonArray companyUsers = new JsonArray();
        for (JsonElement e : m_state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject bag = new JsonObject();
            bag.addProperty("Hash", Base64.getEncoder().encodeToString(hexToBytes(sha1(optString(u.get("Password"))))));
            bag.addProperty("IterationCount", 1);
            bag.addProperty("Crypto", 1);
            bag.add("LastChanged", u.get("StateDate"));
            bag.addProperty("MustBeChanged", u.has("MustChangePassword") && u.get("MustChangePassword").getAsBoolean());
            u.add("PasswordInfo", bag);
            // Each user tag is one of the user's strips.
            JsonArray strips = new JsonArray();
            if (u.has("Tags")) {
                for (JsonElement tag : u.getAsJsonArray("Tags")) {
                    JsonObject strip = new JsonObject();
                    strip.addProperty("Id", "strip-" + tag.getAsString());
                    strip.add("Reference", tag);
                    strips.add(strip);
                }
            }
            u.add("Strips", strips);
            appUsers.add(u);
            JsonObject c = u.deepCopy();
            c.add("AffiliationGUID", u.get("AffiliationID"));
            if (!c.has("Active")) c.addProperty("Active", true);
            companyUsers.add(c);
        }
        tables.add("ApplicationUserMGE", appUsers);
        tables.add("CompanyUserMGE", companyUsers);
    }

    private List<JsonObject> rows(String type) {
        List<JsonObject> out = new ArrayList<>();
        if (type == null) return out;
        JsonElement t = m_state.getAsJsonObject("tables").get(type);
        if (t != null) t.getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The ID of a row: its first field named Id, ID, Guid or ending so. */
    private JsonElement idOf(String type, JsonObject row) {
        List<String[]> fields = m_schema.types.get(type);
        if (fields != null) {
            for (String[] f : fields) {
                String n = f[0];
                if (n.equals("Id") || n.equals("ID") || n.equalsIgnoreCase("Guid") || n.equals("MUID")) return row.get(n);
            }
            for (String[] f : fields) {
                if (f[0].endsWith("ID") || f[0].endsWith("Id") || f[0].endsWith("Guid")) return row.get(f[0]);
            }
        }
        return row.has("Id") ? row.get("Id") : JsonNull.INSTANCE;
    }

    private static JsonArray pair(JsonElement a, JsonElement b) {
        JsonArray p = new JsonArray();
        p.add(a);
        p.add(b);
        return p;
    }

    private JsonObject device(String id) {
        return byId("devices", id);
    }

    private JsonObject byId(String array, String id) {
        if (id == null) return null;
        for (JsonElement e : m_state.getAsJsonArray(array)) {
            if (id.equals(optString(e.getAsJsonObject().get("Id")))) return e.getAsJsonObject();
        }
        return null;
    }

    private int intSetting(String name, int def) {
        JsonObject s = m_state.getAsJsonObject("settings");
        return s != null && s.has(name) ? s.get(name).getAsInt() : def;
    }

    private static String optString(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Hex of the SHA-1 of the password's UTF-8 bytes; "" for none. */
    static String sha1(String s) {
        if (s == null) return "";
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    // ======================================================================================
    // Area B+T: shift, post, break, site, GPS; background jobs; pushes

    // end of area B+T

    // ======================================================================================
    // Area C: tours, checkpoints and tags

    // end of area C

    // ======================================================================================
    // Area D: event reports, incidents, media

    // end of area D

    // ======================================================================================
    // Area E: messages, post orders, tasks

    // end of area E

    // ======================================================================================
    // Area F+G: visitors, persons, keys, materials, locks

    // end of area F+G

    // ======================================================================================
    // Area H+I+J: parking, audits, field checks, training, officers

    // end of area H+I+J

    // ======================================================================================
    // Area K..O: timekeeping, missions, trips, campaigns, logbook

    /**
     * A reference data reply: for each field, the ids of its table's active rows with their
     * state dates (fields and tables given in pairs).
     */
    private JsonObject refData(String[] fieldsAndTables) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < fieldsAndTables.length; i += 2) {
            JsonArray out = new JsonArray();
            for (JsonObject row : rows(fieldsAndTables[i + 1])) {
                if (row.has("Active") && !row.get("Active").getAsBoolean()) continue;
                out.add(pair(idOf(fieldsAndTables[i + 1], row), row.get("StateDate")));
            }
            o.add(fieldsAndTables[i], out);
        }
        return o;
    }

    /** Code 285: the campaign tables' dates; the hierarchy type is that of the levels. */
    private JsonObject campaignRefData() {
        JsonObject o = refData(new String[] {"Attributes", "CampaignAttributeMGE", "Icons", "CampaignIconMGE",
                "Categories", "CampaignCategoryMGE", "Campaigns", "CampaignMGE", "HierarchyLevels", "HierarchyLevelMGE"});
        List<JsonObject> levels = rows("HierarchyLevelMGE");
        o.add("HierarchyTypeGuid", levels.isEmpty() ? JsonNull.INSTANCE : levels.get(0).get("HierarchyTypeGuid"));
        return o;
    }

    /** Code 297: the nodes with the given ids whose level belongs to the given hierarchy type. */
    private JsonArray hierarchyNodes(List<JsonElement> args) {
        JsonArray out = new JsonArray();
        for (JsonObject node : rows("HierarchyNodeMGE")) {
            JsonObject level = rowById("HierarchyLevelMGE", optString(node.get("HierarchyLevelGuid")));
            if (level != null && level.get("HierarchyTypeGuid").equals(args.get(0)) && args.get(1).getAsJsonArray().contains(node.get("Guid"))) out.add(node);
        }
        return out;
    }

    /**
     * Code 300: adds the element (a new id when it has none) or replaces the one with its id; the
     * reply is its id and new state date.
     */
    private JsonObject saveCampaignElement(List<JsonElement> args) {
        JsonObject element = args.get(0).getAsJsonObject();
        String id = optString(element.get("Guid"));
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            element.addProperty("Guid", id);
        }
        element.addProperty("StateDate", System.currentTimeMillis());
        JsonArray table = table("CampaignElementMGE");
        JsonObject old = rowById("CampaignElementMGE", id);
        if (old != null) table.remove(old);
        table.add(element);
        JsonObject result = new JsonObject();
        result.add("GuidAndDate", pair(new JsonPrimitive(id), element.get("StateDate")));
        return result;
    }

    /**
     * Code 263: a new activity log of the signed-on user for the contract, from the given time
     * (an ActionLogMGE row of the activity kind); the reply is its id.
     */
    private JsonElement startActivity(Session session, List<JsonElement> args) {
        JsonObject log = new JsonObject();
        String id = UUID.randomUUID().toString();
        log.addProperty("Kind", "ActivityActionLogMGE");
        log.addProperty("ActivityLogGuid", id);
        log.add("ActivityContractGuid", args.get(0));
        log.addProperty("UserID", session.userId);
        log.add("StartTime", args.get(1));
        log.addProperty("StateDate", System.currentTimeMillis());
        table("ActionLogMGE").add(log);
        return new JsonPrimitive(id);
    }

    /** Code 264: the activity log ends at the given time. */
    private JsonElement stopActivity(List<JsonElement> args) {
        for (JsonObject log : rows("ActionLogMGE")) {
            if (log.get("ActivityLogGuid") != null && log.get("ActivityLogGuid").equals(args.get(0))) {
                log.add("EndTime", args.get(1));
                log.addProperty("StateDate", System.currentTimeMillis());
            }
        }
        return JsonNull.INSTANCE;
    }

    /** Code 265: the signed-on user's action logs. */
    private JsonArray userActionLogs(Session session) {
        JsonArray out = new JsonArray();
        for (JsonObject log : rows("ActionLogMGE")) {
            if (session.userId != null && session.userId.equals(optString(log.get("UserID")))) out.add(log);
        }
        return out;
    }

    /**
     * Code 207, the REST tunnel: the path's last two segments name the service and method, the
     * body is JSON. A request needs a token of a sign-on session (401 otherwise), except
     * Authenticate/Authenticate, which gives a known login a new one. Answered here: the logbook's
     * guardrooms (MobileView/GetAssignedGuardrooms) and entries (Logbook/EventLogSearch, a
     * guardroom's entries from the "LogbookEntry" table, newest first, after LastReadDateUtc when
     * given, RowCount at most) and an entry's type and object (Logbook/GetEventLogData); any other
     * path is 404.
     */
    private JsonObject rest(Session session, List<JsonElement> args) {
        String[] path = optString(args.get(0)).split("/");
        String call = path[path.length - 2] + "/" + path[path.length - 1];
        JsonObject headers = args.get(1).isJsonObject() ? args.get(1).getAsJsonObject() : new JsonObject();
        JsonObject body = optString(args.get(3)) != null ? JsonParser.parseString(optString(args.get(3))).getAsJsonObject() : new JsonObject();
        JsonObject result = new JsonObject();
        if (call.equals("Authenticate/Authenticate")) {
            JsonObject user = null;
            for (JsonElement e : m_state.getAsJsonArray("users")) {
                if (optString(body.get("login")) != null && optString(body.get("login")).equalsIgnoreCase(optString(e.getAsJsonObject().get("Login")))) user = e.getAsJsonObject();
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ResultCode", user != null ? 1 : 0);
            JsonObject who = new JsonObject();
            if (user != null) {
                JsonObject s = new JsonObject();
                s.addProperty("Token", UUID.randomUUID().toString());
                s.add("UserID", user.get("Id"));
                m_state.getAsJsonArray("sessions").add(s);
                answer.add("AuthenticateToken", s.get("Token"));
                who.add("Id", user.get("Id"));
                who.add("Firstname", user.get("Firstname"));
                who.add("Lastname", user.get("Lastname"));
            }
            answer.add("User", who);
            return httpResult(result, 200, answer);
        }
        boolean known = false;
        for (JsonElement e : m_state.getAsJsonArray("sessions")) {
            known |= headers.has("X-Authenticated-Token") && headers.get("X-Authenticated-Token").equals(e.getAsJsonObject().get("Token"));
        }
        if (!known) return httpResult(result, 401, null);
        switch (call) {
            case "MobileView/GetAssignedGuardrooms": {
                JsonArray out = new JsonArray();
                for (JsonObject g : rows("GuardroomMGE")) out.add(g);
                return httpResult(result, 200, out);
            }
            case "Logbook/EventLogSearch": {
                List<JsonObject> found = new ArrayList<>();
                long after = body.has("LastReadDateUtc") ? restDate(body.get("LastReadDateUtc")) : Long.MIN_VALUE;
                for (JsonObject entry : rows("LogbookEntry")) {
                    if (!entry.get("GuardroomId").equals(body.get("GuardroomId")) || Wire.Dates.parse(entry.get("Date")) <= after) continue;
                    found.add(entry);
                }
                found.sort((a, b) -> Long.compare(Wire.Dates.parse(b.get("Date")), Wire.Dates.parse(a.get("Date"))));
                int max = body.has("RowCount") ? body.get("RowCount").getAsInt() : found.size();
                JsonArray entries = new JsonArray();
                for (JsonObject entry : found.subList(0, Math.min(max, found.size()))) {
                    JsonObject e = entry.deepCopy();
                    e.addProperty("Date", "/Date(" + Wire.Dates.parse(entry.get("Date")) + ")/");
                    entries.add(e);
                }
                JsonObject answer = new JsonObject();
                answer.add("Entries", entries);
                answer.addProperty("HasMoreRow", found.size() > max);
                return httpResult(result, 200, answer);
            }
            case "Logbook/GetEventLogData": {
                JsonObject answer = new JsonObject();
                JsonObject entry = null;
                for (JsonObject e : rows("LogbookEntry")) {
                    if (e.get("Id").equals(body.get("eventLogId"))) entry = e;
                }
                answer.addProperty("Success", entry != null);
                answer.add("TrueEventType", entry != null ? entry.get("TypeStr") : JsonNull.INSTANCE);
                answer.add("ObjectId", entry != null && entry.has("ObjectId") ? entry.get("ObjectId") : JsonNull.INSTANCE);
                return httpResult(result, 200, answer);
            }
            default:
                return httpResult(result, 404, null);
        }
    }

    /** A date of a REST body: the app's database form (yyyy-MM-dd HH:mm:ss.SSS, UTC). */
    private static long restDate(JsonElement date) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(date.getAsString()).getTime();
        } catch (java.text.ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    private static JsonObject httpResult(JsonObject result, int status, JsonElement content) {
        result.addProperty("StatusCode", status);
        result.addProperty("Content", content != null ? content.toString() : "");
        return result;
    }

    /** Code 312: the active mission occurrences of the signed-on user, with their dates. */
    private JsonArray userMissions(Session session) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows("MissionOccurrenceMGE")) {
            if (row.has("Active") && !row.get("Active").getAsBoolean()) continue;
            if (session.userId != null && session.userId.equals(optString(row.get("UserID")))) out.add(pair(row.get("Guid"), row.get("StateDate")));
        }
        return out;
    }

    /**
     * Codes 315-318: a mission occurrence starts (315) or ends (316), a task occurrence is
     * skipped with a reason (317) or completed (318), at the given time.
     */
    private JsonElement missionAction(int code, List<JsonElement> args) {
        boolean task = code == 317 || code == 318;
        JsonObject row = rowById(task ? "MissionTaskOccurrenceMGE" : "MissionOccurrenceMGE", optString(args.get(0)));
        if (row != null) {
            JsonElement at = args.get(args.size() - 1);
            switch (code) {
                case 315: row.add("RealStartDate", at); break;
                case 316: row.add("RealEndDate", at); break;
                case 317: row.add("SkipComment", args.get(1)); row.add("SkipDate", at); break;
                default: row.add("CompleteDate", at); break;
            }
            row.addProperty("StateDate", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    /** Code 163: the id of the signed-on user's trip that has not ended, or null. */
    private JsonElement userTrip(Session session) {
        for (JsonObject row : rows("TripMGE")) {
            if (session.userId != null && session.userId.equals(optString(row.get("UserID")))
                    && (!row.has("RealEndDate") || row.get("RealEndDate").isJsonNull())) return row.get("Id");
        }
        return JsonNull.INSTANCE;
    }

    /** Code 164: the trip with the given id, or an empty one. */
    private JsonObject trip(JsonElement id) {
        JsonObject row = rowById("TripMGE", optString(id));
        return row != null ? row : new JsonObject();
    }

    /**
     * Codes 166 and 167: the trip starts (with the vehicle, when one is given) or ends at the given
     * time; the materials checked come with it.
     */
    private JsonElement tripAction(int code, List<JsonElement> args) {
        JsonObject row = rowById("TripMGE", optString(args.get(0)));
        if (row != null) {
            if (code == 166) {
                row.add("RealStartDate", args.get(2));
                if (!args.get(1).isJsonNull()) {
                    JsonObject vehicle = new JsonObject();
                    vehicle.add("FleetVehicleID", args.get(1));
                    row.add("VehicleAssignment", vehicle);
                }
            } else {
                row.add("RealEndDate", args.get(1));
                row.add("EndComment", args.get(3));
            }
            row.add(code == 166 ? "StartMaterials" : "EndMaterials", args.get(code == 166 ? 3 : 2));
        }
        return JsonNull.INSTANCE;
    }

    /** Code 168: a trip job's status at the given time, for its occurrence. */
    private JsonElement tripJobStatus(List<JsonElement> args) {
        for (JsonObject trip : rows("TripMGE")) {
            if (!trip.has("Jobs")) continue;
            for (JsonElement e : trip.getAsJsonArray("Jobs")) {
                JsonObject job = e.getAsJsonObject();
                if (job.get("Id").equals(args.get(0))) {
                    job.add("Status", args.get(2));
                    job.addProperty("DoneOccurrenceCount", args.get(1).getAsInt() + (args.get(2).getAsInt() == 5 ? 1 : 0));
                    if (!job.has("RealStartDate") || job.get("RealStartDate").isJsonNull()) job.add("RealStartDate", args.get(3));
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    private JsonArray table(String type) {
        JsonObject tables = m_state.getAsJsonObject("tables");
        if (!tables.has(type)) tables.add(type, new JsonArray());
        return tables.getAsJsonArray(type);
    }

    private JsonObject rowById(String type, String id) {
        if (id == null) return null;
        for (JsonObject row : rows(type)) {
            if (id.equals(optString(idOf(type, row)))) return row;
        }
        return null;
    }

    // end of area K..O

    // ======================================================================================
    // Area P+Q+R: lone worker, push-to-talk, readers

    // end of area P+Q+R
}
