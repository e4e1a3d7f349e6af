/*
 * Stand-in for the back-end server (see MobileGuardStandIn): its state and how each command is
 * answered from it. The state starts from seed.json (users with their passwords and rights, the
 * site and its guardrooms, devices and their assignment, reference tables with their state
 * dates, keys) and changes as commands arrive (devices that identify, sign-on sessions, user
 * assignments, traces and every reported action). Command layouts come from schema.txt, written
 * from the same description as the app's command handlers, except for the commands whose handler
 * is one of the app's own codecs (app.codec): 51, 76, 87, 94, 95, 126, 230, 319 and 325 and the detail
 * commands of DETAIL_LAYOUTS are written here in those layouts.
 *
 * Pushes (server-initiated commands, kind "push" in schema.txt: 52 task proposal, 54, 66, 78,
 * 123 certified message, 130, 158, 165, 220, 324, 333, 336, ...) are rows of the state's "pushes"
 * array, one per command to send:
 *   {"Code": 52, "UserID": "user-guard", "Arguments": [ {...TryUserTaskAssignmentData...} ]}
 * - target: "UserID" (sent on the link of the device that user is assigned to, from command 7
 *   until 8) or "DeviceID" (the link of that device, once identified);
 * - "Arguments": the values of the command's request fields in schema.txt, in order, as JSON in
 *   the form seed.json uses (dates as ISO text or epoch ms, bytes as Base64); [] for "none";
 * - optional "DueDate": not sent before then (checked on each command and keep-alive).
 * A row is sent once, as soon as it is due and its target is on line: when added, after each
 * command the target's link sends (sign-on, keep-alive, the command that changed the state).
 * Sending stamps "SentDate" and "SentTo" (the device); the app's reply stamps "Answered" and
 * "Result" (the reply type read as JSON, e.g. {"Success": true, "ErrorCode": 0}; null for none).
 * Add rows with push(...) from an area's answerArea code when its state makes something due for
 * someone (a task assigned, a message written), from a test through getState().push(...) (after
 * addRow(...) for the data the push announces), or in seed.json's "pushes" (then give a "DueDate",
 * or every sign-on gets them).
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
    /** The device is in no guardroom and the user may not add it to one (see authenticate). */
    static final int RESULT_CANNOT_ADD_DEVICE = 5;
    static final int RESULT_UNKNOWN_TAG = 7;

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
        for (String key : new String[]{"devices", "sessions", "log", "assignments", "pushes"}) {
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
            case 208: result = changePassword(session, args); break;
            case 278: result = addPendingRegistration(session, args); break;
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
     * empty block stands for none. The answer comes from the user's GetShiftInfoResult row
     * (shiftRow), which commands 21, 50, 45, 46, 150, 48 and 328 change.
     */
    private void shiftInfo(Wire.Reader r, Wire.Writer w) throws IOException {
        String user = new String(r.bytes(r.int8()), StandardCharsets.UTF_8);
        r.int8();
        r.int8();
        JsonObject row = shiftRow(user, false);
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
                    || ((password == null || password.isEmpty()) && hash.equals(passwordHash));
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
        // A user whose "CanAddDevice" is false signs on to a device in no guardroom with status 5: the
        // app then offers the request of a pending registration when "CanAddPendingRegistration" is
        // true, and shows the device's request (278) if it has one.
        boolean cannotAdd = device != null && optString(device.get("GuardroomID")) == null
                && user.has("CanAddDevice") && !user.get("CanAddDevice").getAsBoolean();
        result.addProperty("ResultCode", cannotAdd ? RESULT_CANNOT_ADD_DEVICE : RESULT_SUCCESS);
        if (cannotAdd) {
            result.addProperty("CanAddPendingRegistration", user.has("CanAddPendingRegistration") && user.get("CanAddPendingRegistration").getAsBoolean());
            result.add("PendingRegistration", device.get("PendingRegistration"));
        }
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

    /**
     * Code 7: the user the app names (GuardManager.hasSlot), also one signed on by a tag the handset
     * knows without the server, is assigned to the device, and the link is that user's from now on.
     */
    private JsonElement assignUser(Session session, List<JsonElement> a) {
        JsonObject device = device(session.deviceId);
        String userId = optString(a.get(0));
        if (session.userId != null && device != null && byId("users", userId) != null) {
            session.userId = userId;
            device.addProperty("UserID", userId);
            JsonObject assignment = new JsonObject();
            assignment.addProperty("UserID", userId);
            assignment.addProperty("DeviceID", session.deviceId);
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
        JsonObject user = userOfToken(optString(a.get(0)));
        if (device == null || byIdIn(rows("GuardroomMGE"), guardroomId) == null
                || user != null && user.has("CanAddDevice") && !user.get("CanAddDevice").getAsBoolean()) return new JsonPrimitive(false);
        device.addProperty("GuardroomID", guardroomId);
        if (optString(a.get(4)) != null) device.addProperty("Name", optString(a.get(4)));
        return new JsonPrimitive(true);
    }

    /**
     * Code 278, as the app sends it (GuardManager.updateUserInfo, from frm_register_pending_add):
     * token, login, password hash, guardroom id and device name. A user who may ask for it
     * ("CanAddPendingRegistration") files the device's request to join the guardroom under that
     * name; it stays pending (the device in no guardroom) and sign-on shows it.
     */
    private JsonElement addPendingRegistration(Session session, List<JsonElement> a) {
        JsonObject device = device(session.deviceId);
        JsonObject user = userOfToken(optString(a.get(0)));
        JsonObject guardroom = byIdIn(rows("GuardroomMGE"), optString(a.get(3)));
        if (device == null || guardroom == null || user == null
                || !user.has("CanAddPendingRegistration") || !user.get("CanAddPendingRegistration").getAsBoolean()) return new JsonPrimitive(false);
        JsonObject request = new JsonObject();
        request.addProperty("RequestDate", System.currentTimeMillis());
        request.add("Name", a.get(4));
        request.add("GuardroomID", guardroom.get("Id"));
        request.add("GuardroomName", guardroom.get("Name"));
        request.add("UserID", user.get("Id"));
        device.add("PendingRegistration", request);
        return new JsonPrimitive(true);
    }

    /** The user whose sign-on (204) handed out this token; null for none. */
    private JsonObject userOfToken(String token) {
        for (JsonElement e : m_state.getAsJsonArray("sessions")) {
            if (token != null && token.equals(optString(e.getAsJsonObject().get("Token")))) return byId("users", optString(e.getAsJsonObject().get("UserID")));
        }
        return null;
    }

    /**
     * Code 208: the user (by login or id), the current and the new password. A wrong current
     * password is result 1; a new one against the password policy is 2 to 8 (below); otherwise the
     * user's password and bag change and the reply carries the new hash (Base64 of its SHA-1).
     */
    private JsonElement changePassword(Session session, List<JsonElement> a) {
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
        String[] refusal = againstPolicy(session, user, optString(a.get(2)));
        if (refusal != null) {
            result.addProperty("Success", false);
            result.addProperty("ResultCode", Integer.parseInt(refusal[0]));
            result.addProperty("ErrorVar", refusal[1]);
            return result;
        }
        String hash = Base64.getEncoder().encodeToString(hexToBytes(sha1(optString(a.get(2)))));
        JsonArray history = user.getAsJsonObject("PasswordInfo").has("History") ? user.getAsJsonObject("PasswordInfo").getAsJsonArray("History") : new JsonArray();
        history.add(user.getAsJsonObject("PasswordInfo").get("Hash"));
        user.getAsJsonObject("PasswordInfo").add("History", history);
        user.addProperty("Password", optString(a.get(2)));
        user.getAsJsonObject("PasswordInfo").addProperty("Hash", hash);
        user.getAsJsonObject("PasswordInfo").addProperty("LastChanged", System.currentTimeMillis());
        user.getAsJsonObject("PasswordInfo").addProperty("MustBeChanged", false);
        result.addProperty("Success", true);
        result.addProperty("ResultCode", 0);
        result.addProperty("PasswordHash", hash);
        return result;
    }

    /**
     * The new password against the policy the device is given, its setting PASSWORD_POLICY
     * ("MIC:8,MAC:20,LCR:1,UCR:1,NR:1,SCR:1,HN:3", read as app/sync/PasswordPolicy does, with its
     * defaults: minimum 8, history 1): null when it passes, else the result code (2 too short, 3 too
     * long, 4 no lowercase, 5 no uppercase, 6 no digit, 7 no symbol, 8 one of the last HN passwords)
     * and the limit it missed.
     */
    private String[] againstPolicy(Session session, JsonObject user, String password) {
        Map<String, Integer> policy = new HashMap<>();
        policy.put("MIC", 8);
        policy.put("HN", 1);
        for (JsonElement setting : deviceSettings(session).getAsJsonArray()) {
            if (!"PASSWORD_POLICY".equals(setting.getAsJsonArray().get(0).getAsString())) continue;
            for (String token : setting.getAsJsonArray().get(1).getAsString().split(",")) {
                String[] kv = token.split(":", 2);
                try {
                    if (kv.length == 2) policy.put(kv[0].trim(), Integer.parseInt(kv[1].trim()));
                } catch (NumberFormatException e) {
                    // as the app, a value that doesn't parse leaves the default
                }
            }
        }
        if (password.length() < policy.get("MIC")) return new String[] {"2", String.valueOf(policy.get("MIC"))};
        if (policy.containsKey("MAC") && password.length() > policy.get("MAC")) return new String[] {"3", String.valueOf(policy.get("MAC"))};
        if (policy.getOrDefault("LCR", 0) != 0 && password.equals(password.toUpperCase())) return new String[] {"4", null};
        if (policy.getOrDefault("UCR", 0) != 0 && password.equals(password.toLowerCase())) return new String[] {"5", null};
        if (policy.getOrDefault("NR", 0) != 0 && !password.matches(".*[0-9].*")) return new String[] {"6", null};
        if (policy.getOrDefault("SCR", 0) != 0 && password.matches("[\\p{L}0-9]*")) return new String[] {"7", null};
        // the current password, then the earlier ones (History, oldest first), newest first
        JsonObject info = user.getAsJsonObject("PasswordInfo");
        List<String> last = new ArrayList<>();
        last.add(optString(info.get("Hash")));
        JsonArray history = info.has("History") ? info.getAsJsonArray("History") : new JsonArray();
        for (int i = history.size() - 1; i >= 0; i--) last.add(optString(history.get(i)));
        String hash = Base64.getEncoder().encodeToString(hexToBytes(sha1(password)));
        if (last.subList(0, Math.min(policy.get("HN"), last.size())).contains(hash)) return new String[] {"8", String.valueOf(policy.get("HN"))};
        return null;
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
            case 21: return startShift(session, args);
            case 50: return endActivities(optString(args.get(0)), "Shift", "Post", "Rotate", "Transit", "Pause", "Training");
            case 45: return startActivity(session, optString(args.get(1)), "Post", "post-" + UUID.randomUUID(), args.get(0), null, args.get(2));
            case 46: return endActivities(optString(args.get(0)), "Post");
            case 150: return startActivity(session, optString(args.get(0)), "Pause", "pause-" + UUID.randomUUID(), null, optString(args.get(2)), args.get(3));
            case 48: return endActivities(optString(args.get(0)), "Pause");
            case 328: return waiveBreak(session, args);
            case 138: return siteTags(args.get(0), true);
            case 147: return siteTags(null, false);
            // ---- end of area B+T ----

            // ---- Area C: tours, checkpoints and tags ----
            case 15: return startRound(session, args);
            case 16: return endRound(args);
            case 232: return tourCheckpoint(args);
            case 233: return tourCheckpointReport(args);
            case 209: return createCourse(args);
            case 28: return addTag(session, args);
            case 19: return externalEvent(session, args);
            case 331: return tagDetails(args);
            case 235: return tourProgress(args);
            // ---- end of area C ----

            // ---- Area D: event reports, incidents, media ----
            case 99: return eventByIdOrPersistentId(optString(args.get(0)));
            case 84: return scheduledEvents(args.get(0), args.get(1), null, true);
            case 85: return scheduledEvents(args.get(0), args.get(1), args.get(2).getAsJsonArray(), false);
            case 105: return saveEventOccurrence(session, args.get(0).getAsJsonObject(), args.get(1).getAsBoolean());
            case 198: return eventOccurrence(optString(args.get(0)));
            case 104: return uploadFile(args);
            case 59: return added("RoundIncidentOccurrenceMGE", session, args.get(0).getAsJsonObject());
            case 118: return processScheduledEvent(session, args);
            case 157: return assignedOpenEvents(session);
            // ---- end of area D ----

            // ---- Area E: messages, post orders, tasks ----
            case 272: return userMailIds(session, args);
            case 271: return writeMail(session, args);
            case 116: return changeMail(args, "Read", new JsonPrimitive(true));
            case 276: return changeMail(args, "Starred", args.get(2));
            case 275: return changeMail(args, "DeletedBy", args.get(1));
            case 125: return answerCertifiedMessage(session, args);
            case 102: return userInstructions(session, "InstructionAcknowledgement", false);
            case 79: return userInstructions(session, "InstructionReading", true);
            case 115: return instructionDone(session, "InstructionAcknowledgement", args);
            case 332: return instructionDone(session, "InstructionReading", args);
            case 53: return taskChange(args, args.get(2).getAsBoolean() ? "Accepted" : "Rejected");
            case 55: return taskChange(args, "Started");
            case 56: return taskChange(args, args.get(2).getAsBoolean() ? "Aborted" : "Ended");
            case 57: return taskStepChange(args, "Started");
            case 58: return taskStepChange(args, "Ended");
            // ---- end of area E ----

            // ---- Area F+G: visitors, persons, keys, materials, locks ----
            case 238: return bunchEvents(args);
            case 218: return visitorTags(args);
            case 191: return presentVisits();
            case 195: return addPerson(args);
            case 194: return updatePersonPicture(args);
            case 196: return visitorCheckIn(session, args);
            case 197: return visitorCheckOut(args);
            case 242: return previousVisit(args);
            case 342: return bunchesCheckout(args);
            case 343: return bunchesReturn(args);
            case 64: return materialUse(session, args, true);
            case 65: return materialUse(session, args, false);
            case 340: return lockInstall(args);
            case 341: return lockRemove(args);
            // ---- end of area F+G ----

            // ---- Area H+I+J: parking, audits, field checks, training, officers ----
            case 131: {
                // The sessions by their guid, which 132 asks for.
                JsonArray out = new JsonArray();
                for (JsonObject row : rows("AdhocTrainingSessionMGE")) out.add(pair(row.get("Guid"), row.get("StateDate")));
                return out;
            }
            case 132: return byField("AdhocTrainingSessionMGE", "Guid", optString(args.get(0)));
            case 110: return byField("FieldCheckListMGE", "Guid", optString(args.get(0)));
            case 133: return trainingSessionStatus(optString(args.get(0)), "Acknowledged");
            case 137: return trainingSessionStatus(optString(args.get(0)), "InProgress");
            case 134: return trainingSessionStatus(optString(args.get(0)), "Abandoned");
            case 135: trainingSessionStatus(optString(args.get(0)), "Done"); return JsonNull.INSTANCE;
            case 136: return courseParticipation(args);
            case 184: return addParkingVehicle(args.get(0).getAsJsonObject());
            case 185: return addParkingViolation(args.get(0).getAsJsonObject());
            case 257: return addNonComplianceAction(session, args.get(0).getAsJsonObject());
            case 258: return closeNonCompliance(optString(args.get(0)));
            case 320: return acknowledgeTrainings(args.get(1).getAsJsonArray());
            case 207: return restCall(args);
            case 173: return refData(new String[] {"ViolationRules", "ParkingViolationRuleMGE", "ViolationSanctions", "ParkingViolationSanctionMGE",
                    "ViolationTypeGroups", "ParkingViolationTypeGroupMGE", "ViolationTypes", "ParkingViolationTypeMGE"});
            case 243: return auditRefData();
            case 279: {
                JsonObject result = new JsonObject();
                result.add("Badge", byField("CustomerBadgeMGE", "Number", optString(args.get(0))));
                return result;
            }
            // ---- end of area H+I+J ----

            // ---- Area K..O: timekeeping, missions, trips, campaigns, logbook ----
            case 259: return refData(new String[] {"Activities", "ActivityMGE", "ActivityClients", "ActivityClientMGE", "ActivityContracts", "ActivityContractMGE"});
            case 263: return startActivity(session, args);
            case 264: return stopActivity(args);
            case 265: return userActionLogs(session);
            case 285: return campaignRefData();
            case 297: return hierarchyNodes(args);
            case 300: return saveCampaignElement(session, args);
            case 309: return refData(new String[] {"MissionTemplates", "MissionTemplateMGE", "MissionTaskTemplates", "MissionTaskTemplateMGE"});
            case 312: return userMissions(session);
            case 315: case 316: case 317: case 318: return missionAction(code, args);
            case 163: return userTrip(session);
            case 164: return trip(args.get(0));
            case 166: case 167: return tripAction(code, args);
            case 168: return tripJobStatus(args);
            case 172: return vehicleReport(args.get(0).getAsJsonObject());
            // ---- end of area K..O ----

            // ---- Area P+Q+R: lone worker, push-to-talk, readers ----
            case 69: return lwpTest(session, true);
            case 70: return lwpTest(session, false);
            case 75: return raiseAlarm(session, args);
            case 214: return pttAccessKey(session);
            case 344: return pttChannelHistory(optString(args.get(0)));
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

    /** The state's table of that name, made empty when missing. */
    private JsonArray table(String type) {
        JsonObject tables = m_state.getAsJsonObject("tables");
        if (!tables.has(type)) tables.add(type, new JsonArray());
        return tables.getAsJsonArray(type);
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
            // a row with both a numeric Id and a Guid (the adhoc training sessions) is asked for by its Guid
            for (String[] f : fields) {
                if (f[0].equalsIgnoreCase("Guid")) return row.get(f[0]);
            }
            for (String[] f : fields) {
                String n = f[0];
                if (n.equals("Id") || n.equals("ID") || n.equals("MUID")) return row.get(n);
            }
            for (String[] f : fields) {
                if (f[0].endsWith("ID") || f[0].endsWith("Id") || f[0].endsWith("Guid")) return row.get(f[0]);
            }
        }
        return row.has("Id") ? row.get("Id") : row.has("Guid") ? row.get("Guid") : JsonNull.INSTANCE;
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

    /** How long a shift started from the app is scheduled to last. */
    static final long SHIFT_MILLIS = 8 * 3600_000L;

    /**
     * The user's GetShiftInfoResult row (its "UserID"); a user without one has the site's default
     * row (one without "UserID"), which the user's first change copies into a row of their own.
     */
    private JsonObject shiftRow(String userId, boolean own) {
        JsonObject shared = null;
        for (JsonObject row : rows("GetShiftInfoResult")) {
            String of = optString(row.get("UserID"));
            if (of == null && shared == null) shared = row;
            if (of != null && of.equals(userId)) return row;
        }
        if (!own) return shared != null ? shared : new JsonObject();
        JsonObject row = shared != null ? shared.deepCopy() : new JsonObject();
        row.addProperty("UserID", userId);
        JsonObject tables = m_state.getAsJsonObject("tables");
        if (!tables.has("GetShiftInfoResult")) tables.add("GetShiftInfoResult", new JsonArray());
        tables.getAsJsonArray("GetShiftInfoResult").add(row);
        return row;
    }

    /**
     * Code 21 (user, time, materials, picture, position, comment): the user's shift starts at the
     * time, with nothing running in it; the reply is the new shift. The shift of the user's
     * schedule (ScheduleMGE) under way at that time is the one started, in its guardroom (by
     * name), with its scheduled start and end, and gets its real start; without one, the shift is
     * in the device's guardroom.
     */
    private JsonElement startShift(Session session, List<JsonElement> a) {
        JsonObject row = shiftRow(optString(a.get(0)), true);
        endActivities(optString(a.get(0)), "Shift", "Post", "Rotate", "Transit", "Pause", "Training");
        long start = a.get(1).isJsonNull() ? System.currentTimeMillis() : Wire.Dates.parse(a.get(1));
        JsonObject planned = null;
        for (JsonObject s : rows("ScheduleMGE")) {
            if (Wire.Dates.parse(s.get("ScheduledStartDate")) <= start && start < Wire.Dates.parse(s.get("ScheduledEndDate"))) planned = s;
        }
        JsonObject shift = new JsonObject();
        shift.addProperty("RealStartDate", start);
        if (planned != null) {
            planned.addProperty("RealStartDate", start);
            shift.add("Id", planned.get("Id"));
            JsonElement guardroom = byField("GuardroomMGE", "Name", optString(planned.get("GuardroomName")));
            shift.add("GuardroomID", guardroom.isJsonObject() ? guardroom.getAsJsonObject().get("Id") : JsonNull.INSTANCE);
            shift.add("ScheduledStartDate", planned.get("ScheduledStartDate"));
            shift.add("ScheduledEndDate", planned.get("ScheduledEndDate"));
        } else {
            shift.addProperty("Id", "shift-" + UUID.randomUUID());
            JsonObject device = device(session.deviceId);
            shift.add("GuardroomID", device != null ? device.get("GuardroomID") : JsonNull.INSTANCE);
            shift.addProperty("ScheduledStartDate", start);
            shift.addProperty("ScheduledEndDate", start + SHIFT_MILLIS);
        }
        row.add("Shift", shift);
        row.add("BreakBucketOccurrences", new JsonArray());
        return shift;
    }

    /**
     * Codes 45 and 150: an activity of this kind starts for the user at the time (epoch seconds),
     * in the guardroom given (the post's), else in the device's.
     */
    private JsonElement startActivity(Session session, String userId, String kind, String id, JsonElement guardroom, String breakTemplate, JsonElement seconds) {
        JsonObject row = shiftRow(userId, true);
        JsonObject activity = new JsonObject();
        activity.addProperty("Id", id);
        JsonObject device = device(session.deviceId);
        if (guardroom == null) guardroom = device != null ? device.get("GuardroomID") : JsonNull.INSTANCE;
        activity.add("GuardroomID", guardroom);
        activity.addProperty("BreakTemplateGUID", breakTemplate);
        activity.addProperty("StartDate", seconds.getAsLong() * 1000);
        row.add(kind, activity);
        return JsonNull.INSTANCE;
    }

    /**
     * Code 328 (break template, comment, time): the signed-on user waives a break. The first
     * bucket of that break not yet used in the user's shift becomes used (BreakBucketOccurrences,
     * which 51 hands back), holding the break, the comment and the time as sent.
     */
    private JsonElement waiveBreak(Session session, List<JsonElement> a) {
        JsonObject row = shiftRow(session.userId, true);
        if (!row.has("BreakBucketOccurrences")) row.add("BreakBucketOccurrences", new JsonArray());
        JsonArray used = row.getAsJsonArray("BreakBucketOccurrences");
        JsonObject waived = new JsonObject();
        waived.addProperty("Guid", "bucket-" + UUID.randomUUID());
        for (JsonObject bucket : rows("BreakBucketTemplateMGE")) {
            boolean taken = false;
            for (JsonElement b : used) taken |= bucket.get("Guid").equals(b.getAsJsonObject().get("BreakBucketTemplateGuid"));
            if (!taken && !waived.has("BreakBucketTemplateGuid") && bucket.get("BreakTemplateGuid").equals(a.get(0))) {
                waived.add("BreakBucketTemplateGuid", bucket.get("Guid"));
            }
        }
        waived.add("BreakTemplateGuid", a.get(0));
        waived.add("Comment", a.get(1));
        waived.add("WaiveDate", a.get(2));
        used.add(waived);
        return JsonNull.INSTANCE;
    }

    /** Codes 50, 46 and 48: these parts of the user's shift end. */
    private JsonElement endActivities(String userId, String... kinds) {
        JsonObject row = shiftRow(userId, true);
        for (String kind : kinds) row.remove(kind);
        return JsonNull.INSTANCE;
    }

    /**
     * Code 138: the site's tags of the types asked (SiteTagMGE rows), each id with its state date;
     * code 147 (dates false): the tags that move a device to another guardroom, whole.
     */
    private JsonElement siteTags(JsonElement types, boolean dates) {
        JsonArray out = new JsonArray();
        for (JsonObject tag : rows("SiteTagMGE")) {
            String type = optString(tag.get("Type"));
            if (dates && types != null && types.isJsonArray() && types.getAsJsonArray().contains(tag.get("Type"))) {
                out.add(pair(tag.get("Id"), tag.get("StateDate")));
            } else if (!dates && "SetControllerGuardroom".equals(type)) {
                out.add(tag);
            }
        }
        return out;
    }

    /** Adds a row to a table of the state, as the server's own users would (a test's setting). */
    public synchronized void addRow(String table, JsonObject row) {
        JsonObject tables = m_state.getAsJsonObject("tables");
        if (!tables.has(table)) tables.add(table, new JsonArray());
        tables.getAsJsonArray(table).add(row);
    }

    /** Run when a push is added, so that the server sends what is due at once (MobileGuardStandIn). */
    Runnable pushAdded = () -> { };

    /**
     * Makes the server push command code to a user (userId) or a device (deviceId) with these
     * arguments (the request fields of the schema, in order); returns the row, which records its
     * sending and the app's result (see the header).
     */
    public JsonObject push(String userId, String deviceId, int code, JsonElement... arguments) {
        JsonObject row = new JsonObject();
        row.addProperty("Code", code);
        row.addProperty("UserID", userId);
        row.addProperty("DeviceID", deviceId);
        JsonArray args = new JsonArray();
        for (JsonElement a : arguments) args.add(a);
        row.add("Arguments", args);
        synchronized (this) {
            m_state.getAsJsonArray("pushes").add(row);
        }
        pushAdded.run();
        return row;
    }

    /** The pushes due on a link (code and request bytes each), stamped as sent to its device. */
    synchronized List<Object[]> duePushes(Session session) {
        List<Object[]> due = new ArrayList<>();
        JsonObject device = device(session.deviceId);
        if (device == null) return due;
        String user = optString(device.get("UserID"));
        for (JsonElement e : m_state.getAsJsonArray("pushes")) {
            JsonObject row = e.getAsJsonObject();
            String toUser = optString(row.get("UserID"));
            String toDevice = optString(row.get("DeviceID"));
            JsonElement dueDate = row.get("DueDate");
            if (row.has("SentDate") || (toUser == null ? !session.deviceId.equals(toDevice) : !toUser.equals(user))
                    || (dueDate != null && !dueDate.isJsonNull() && Wire.Dates.parse(dueDate) > System.currentTimeMillis())) {
                continue;
            }
            int code = row.get("Code").getAsInt();
            JsonArray args = row.has("Arguments") ? row.getAsJsonArray("Arguments") : new JsonArray();
            List<String> fields = Wire.Schema.split(m_schema.commands.get(code)[2]);
            Wire.Writer w = new Wire.Writer();
            for (int i = 0; i < fields.size(); i++) m_schema.write(w, fields.get(i), i < args.size() ? args.get(i) : null);
            row.addProperty("SentDate", System.currentTimeMillis());
            row.addProperty("SentTo", session.deviceId);
            due.add(new Object[] {code, w.get()});
        }
        return due;
    }

    /** The app's reply to a push: the oldest unanswered push of that code sent on this link. */
    synchronized void pushAnswered(Session session, int code, byte[] data) throws IOException {
        for (JsonElement e : m_state.getAsJsonArray("pushes")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("Code").getAsInt() != code || !row.has("SentDate") || row.has("Answered")
                    || !optString(row.get("SentTo")).equals(session.deviceId)) {
                continue;
            }
            String reply = m_schema.commands.get(code)[3];
            row.addProperty("Answered", System.currentTimeMillis());
            row.add("Result", reply.equals("none") ? JsonNull.INSTANCE : m_schema.read(new Wire.Reader(data), reply));
            return;
        }
    }

    // end of area B+T

    // ======================================================================================
    // Area C: tours, checkpoints and tags

    /** The state's array of that name, made on first use. */
    private JsonArray stateArray(String name) {
        if (!m_state.has(name)) m_state.add(name, new JsonArray());
        return m_state.getAsJsonArray(name);
    }

    /**
     * Code 15: a round of an active course starts; the round (the RoundMGE as sent, with its new
     * Id) is kept in "rounds" and its id answered. An unknown or inactive course starts none (null).
     */
    private JsonElement startRound(Session session, List<JsonElement> a) {
        JsonObject round = a.get(0).isJsonObject() ? a.get(0).getAsJsonObject().deepCopy() : null;
        JsonObject course = round != null ? byIdIn(rows("CourseMGE"), optString(round.get("CourseID"))) : null;
        if (course == null || (course.has("Active") && !course.get("Active").getAsBoolean())) return JsonNull.INSTANCE;
        round.addProperty("Id", "round-" + UUID.randomUUID());
        round.addProperty("DeviceID", session.deviceId);
        stateArray("rounds").add(round);
        return round.get("Id");
    }

    /** Code 16: the round ends, with the end time, the reason and its justification. */
    private JsonElement endRound(List<JsonElement> a) {
        stateArray("rounds");
        JsonObject round = byId("rounds", optString(a.get(0)));
        if (round != null) {
            round.add("EndUserID", a.get(1));
            round.add("EndTime", a.get(2));
            round.add("IncompleteReason", a.get(3));
            round.add("Justification", a.get(4));
            round.add("MissionTaskOccurrenceGUID", a.get(5));
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 232: a checkpoint checked on a running round (the TourCheckpointMGE as sent, with its
     * new Id) is kept in "checkpoints" and its id answered; none (null) for a round that is
     * unknown or ended.
     */
    private JsonElement tourCheckpoint(List<JsonElement> a) {
        JsonObject check = a.get(0).isJsonObject() ? a.get(0).getAsJsonObject().deepCopy() : null;
        stateArray("rounds");
        JsonObject round = check != null ? byId("rounds", optString(check.get("RoundID"))) : null;
        if (round == null || round.has("EndTime")) return JsonNull.INSTANCE;
        check.addProperty("Id", "check-" + UUID.randomUUID());
        stateArray("checkpoints").add(check);
        return check.get("Id");
    }

    /** Code 233: the report (comment, photo, file) joins the checkpoint it names. */
    private JsonElement tourCheckpointReport(List<JsonElement> a) {
        stateArray("checkpoints");
        JsonObject check = byId("checkpoints", optString(a.get(0)));
        if (check != null) check.add("Report", a.get(1));
        return JsonNull.INSTANCE;
    }

    /** Code 235: the round is put on hold (true) or resumed (false) at that time. */
    private JsonElement tourProgress(List<JsonElement> a) {
        stateArray("rounds");
        JsonObject round = byId("rounds", optString(a.get(0)));
        if (round != null) {
            round.add("OnHold", a.get(1));
            round.add("ProgressTime", a.get(2));
        }
        return JsonNull.INSTANCE;
    }

    /** Code 209: a new active course of that name, its strips in the order sent. */
    private JsonElement createCourse(List<JsonElement> a) {
        JsonObject course = new JsonObject();
        course.addProperty("Id", "course-" + UUID.randomUUID());
        course.add("Name", a.get(0));
        course.addProperty("CourseType", "Round");
        course.addProperty("Active", true);
        course.addProperty("MinStripNumber", 1);
        course.addProperty("MaxDuration", 60);
        course.addProperty("TrackGpsPositions", false);
        course.addProperty("StateDate", System.currentTimeMillis());
        JsonArray strips = new JsonArray();
        int rank = 0;
        for (JsonElement e : a.get(1).getAsJsonArray()) {
            JsonObject strip = e.getAsJsonObject().deepCopy();
            strip.addProperty("Id", "strip-" + UUID.randomUUID());
            strip.addProperty("Rank", ++rank);
            strips.add(strip);
        }
        course.add("Strips", strips);
        m_state.getAsJsonObject("tables").getAsJsonArray("CourseMGE").add(course);
        return JsonNull.INSTANCE;
    }

    /** Code 28: the tag (reference, technology) becomes a site tag of the device's guardroom. */
    private JsonElement addTag(Session session, List<JsonElement> a) {
        JsonObject device = device(session.deviceId);
        JsonObject tag = new JsonObject();
        tag.addProperty("Id", "tag-" + UUID.randomUUID());
        tag.add("GuardroomID", device != null ? device.get("GuardroomID") : JsonNull.INSTANCE);
        tag.add("Reference", a.get(0));
        tag.add("Type", a.get(1));
        tag.addProperty("StateDate", System.currentTimeMillis());
        JsonObject tables = m_state.getAsJsonObject("tables");
        if (!tables.has("SiteTagMGE")) tables.add("SiteTagMGE", new JsonArray());
        tables.getAsJsonArray("SiteTagMGE").add(tag);
        return JsonNull.INSTANCE;
    }

    /** Code 19: an external event (a call-me request, an emergency alert) of the user is raised. */
    private JsonElement externalEvent(Session session, List<JsonElement> a) {
        JsonObject event = new JsonObject();
        event.add("Name", a.get(0));
        event.add("Value", a.get(1));
        event.addProperty("UserID", session.userId);
        event.addProperty("Time", System.currentTimeMillis());
        stateArray("externalEvents").add(event);
        return JsonNull.INSTANCE;
    }

    /** Code 331: the details of the tags with that reference. */
    private JsonElement tagDetails(List<JsonElement> a) {
        String reference = optString(a.get(0));
        JsonArray out = new JsonArray();
        for (JsonObject row : rows("TagDetailsMGE")) {
            if (reference != null && reference.equalsIgnoreCase(optString(row.get("Reference")))) out.add(row);
        }
        return out;
    }

    // end of area C

    // ======================================================================================
    // Area D: event reports, incidents, media

    /** Code 99: the event with this id, or with this persistent id; none when no event has it. */
    private JsonElement eventByIdOrPersistentId(String id) {
        for (JsonObject row : rows("EventMGE")) {
            if (text(row, "Id").equals(id) || text(row, "PersistentId").equals(id)) return row;
        }
        return JsonNull.INSTANCE;
    }

    /** Codes 84 and 85: the scheduled events between the two times (with one of the ids), as ids or rows. */
    private JsonElement scheduledEvents(JsonElement from, JsonElement to, JsonArray ids, boolean idsOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows("ScheduledEventMGE")) {
            long at = Wire.Dates.parse(row.get("ScheduledDateUtc"));
            if (at < Wire.Dates.parse(from) || at > Wire.Dates.parse(to)) continue;
            if (ids != null && !ids.contains(row.get("Id"))) continue;
            out.add(idsOnly ? row.get("Id") : row);
        }
        return out;
    }

    /**
     * Code 105: a new report is stored with a new id and the sender as its starting user; an
     * update (EventOccurrenceID set) adds its answers to the stored one. Closing stamps the end.
     * The answer is the report's id.
     */
    private JsonElement saveEventOccurrence(Session session, JsonObject occurrence, boolean close) {
        String id = optString(occurrence.get("EventOccurrenceID"));
        if (id != null && id.isEmpty()) id = null;
        JsonObject stored = null;
        for (JsonObject row : rows("EventOccurrenceMGE")) {
            if (id != null && id.equals(optString(row.get("EventOccurrenceID")))) stored = row;
        }
        if (stored == null) {
            stored = added("EventOccurrenceMGE", session, occurrence);
            stored.addProperty("EventOccurrenceID", id != null ? id : "occurrence-" + UUID.randomUUID());
            if (optString(stored.get("StartUserID")) == null) stored.addProperty("StartUserID", session.userId);
        } else if (occurrence.has("Values")) {
            if (!stored.has("Values") || stored.get("Values").isJsonNull()) stored.add("Values", new JsonArray());
            stored.getAsJsonArray("Values").addAll(occurrence.getAsJsonArray("Values"));
        }
        stored.addProperty("Closed", close);
        if (close) {
            stored.addProperty("EndUserID", session.userId);
            if (occurrence.has("EndTime") && !occurrence.get("EndTime").isJsonNull()) stored.add("EndTime", occurrence.get("EndTime"));
        }
        for (JsonObject open : rows("OpenEventMGE")) {
            if (close && stored.get("EventOccurrenceID").equals(open.get("EventOccurrenceID"))) {
                m_state.getAsJsonObject("tables").getAsJsonArray("OpenEventMGE").remove(open);
            }
        }
        if (!close) keptOpen(session, stored);
        auditReport(session, occurrence, stored.get("EventOccurrenceID"));
        inspectionReported(occurrence, stored, close);
        return stored.get("EventOccurrenceID");
    }

    /**
     * A report left open (105, close false) has no end yet, and stays an open event (157) of the
     * user who sent it and of the link's device until it is closed, with its event's names, its
     * starting user and the answers of its event's custom fields (those with a CustomFieldOrder).
     */
    private void keptOpen(Session session, JsonObject report) {
        report.remove("EndTime");
        JsonObject open = null;
        for (JsonObject row : rows("OpenEventMGE")) {
            if (report.get("EventOccurrenceID").equals(row.get("EventOccurrenceID"))) open = row;
        }
        JsonObject event = byIdIn(rows("EventMGE"), text(report, "EventID"));
        if (open == null) {
            JsonObject user = byId("users", text(report, "StartUserID"));
            open = new JsonObject();
            open.add("StartDate", report.get("StartTime"));
            open.addProperty("EventCategory", text(event, "Category"));
            open.addProperty("EventType", text(event, "Type"));
            open.add("EventID", report.get("EventID"));
            open.addProperty("EventName", text(event, "Name"));
            open.add("EventOccurrenceID", report.get("EventOccurrenceID"));
            open.add("StartUserID", report.get("StartUserID"));
            open.addProperty("StartUserFirstname", text(user, "Firstname"));
            open.addProperty("StartUserLastname", text(user, "Lastname"));
            open.addProperty("StartUserAffiliationID", text(user, "AffiliationID"));
            open.addProperty("UserID", session.userId);
            open.addProperty("DeviceID", session.deviceId);
            open = added("OpenEventMGE", session, open);
        }
        List<String> custom = new ArrayList<>();
        for (JsonElement sub : event != null && event.has("SubForms") ? event.getAsJsonArray("SubForms") : new JsonArray()) {
            for (JsonElement f : sub.getAsJsonObject().getAsJsonArray("Fields")) {
                if (optString(f.getAsJsonObject().get("CustomFieldOrder")) != null) custom.add(text(f.getAsJsonObject(), "Id"));
            }
        }
        JsonArray values = new JsonArray();
        for (JsonElement v : report.has("Values") && report.get("Values").isJsonArray() ? report.getAsJsonArray("Values") : new JsonArray()) {
            if (custom.contains(text(v.getAsJsonObject(), "FieldID"))) values.add(v);
        }
        open.add("CustomFieldValues", values);
    }

    /** Code 198: the stored report with this id, or none. */
    private JsonElement eventOccurrence(String id) {
        for (JsonObject row : rows("EventOccurrenceMGE")) {
            if (text(row, "EventOccurrenceID").equals(id)) return row;
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 104: a picture or signature (kind, extension, object name, bytes) kept in the state's
     * "files" under a new URL, which is the answer: a "~/" URL, which the app reads from its
     * ServerHost and ServerBase, where SiteFiles serves it.
     */
    private JsonElement uploadFile(List<JsonElement> args) {
        if (!m_state.has("files")) m_state.add("files", new JsonObject());
        String url = "~/uploads/" + optString(args.get(2)) + "/" + UUID.randomUUID() + "." + optString(args.get(1));
        m_state.getAsJsonObject("files").add(url, args.get(3));
        return new JsonPrimitive(url);
    }

    /** The bytes of the file uploaded under url (code 104), or null. */
    synchronized byte[] file(String url) {
        JsonElement data = m_state.has("files") ? m_state.getAsJsonObject("files").get(url) : null;
        return data == null || data.isJsonNull() ? null : Base64.getDecoder().decode(data.getAsString());
    }

    /**
     * Code 118: a planned event (the scheduled event's id, the user, the time) is done; it is
     * recorded and leaves the scheduled events.
     */
    private JsonElement processScheduledEvent(Session session, List<JsonElement> args) {
        JsonObject done = new JsonObject();
        done.add("ScheduledEventID", args.get(0));
        done.add("UserID", args.get(1));
        done.add("DoneTime", args.get(2));
        added("ProcessedScheduledEvents", session, done);
        JsonArray scheduled = m_state.getAsJsonObject("tables").getAsJsonArray("ScheduledEventMGE");
        for (JsonObject row : rows("ScheduledEventMGE")) {
            if (row.get("Id").equals(args.get(0))) scheduled.remove(row);
        }
        return JsonNull.INSTANCE;
    }

    /** Adds a row (a copy, with the sender) to a table of the state and gives it back. */
    private JsonObject added(String table, Session session, JsonObject row) {
        JsonObject tables = m_state.getAsJsonObject("tables");
        if (!tables.has(table)) tables.add(table, new JsonArray());
        JsonObject copy = row.deepCopy();
        copy.addProperty("SentBy", session.userId);
        tables.getAsJsonArray(table).add(copy);
        return copy;
    }

    /**
     * Code 157: the open events assigned to the signed-on user (the row's UserID) or to the
     * device of the link (its DeviceID).
     */
    private JsonArray assignedOpenEvents(Session session) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows("OpenEventMGE")) {
            String user = optString(row.get("UserID"));
            String device = optString(row.get("DeviceID"));
            if (user != null && user.equals(session.userId) || device != null && device.equals(session.deviceId)) out.add(row);
        }
        return out;
    }

    // end of area D

    // ======================================================================================
    // Area E: messages, post orders, tasks

    /** Whether the user wrote the mail or is one of its recipients. */
    private static boolean mailOf(JsonObject mail, String userId) {
        if (userId == null) return false;
        if (userId.equals(optString(mail.get("CreatorID")))) return true;
        JsonElement recipients = mail.get("Recipients");
        if (recipients != null && recipients.isJsonArray()) {
            for (JsonElement r : recipients.getAsJsonArray()) {
                if (userId.equals(optString(r.getAsJsonObject().get("Id")))) return true;
            }
        }
        return false;
    }

    /**
     * Code 272: the ids of the signed-on user's mails, written or received, that the user has not
     * deleted; with a date, only those created after it.
     */
    private JsonElement userMailIds(Session session, List<JsonElement> a) {
        long since = a.get(0).isJsonNull() ? Long.MIN_VALUE : a.get(0).getAsLong();
        JsonArray out = new JsonArray();
        for (JsonObject mail : rows("MailMessageMGE")) {
            JsonElement deleted = mail.get("DeletedBy");
            if (!mailOf(mail, session.userId) || Wire.Dates.parse(mail.get("CreateDate")) <= since) continue;
            if (deleted != null && deleted.getAsJsonArray().contains(new JsonPrimitive(session.userId))) continue;
            out.add(mail.get("Id"));
        }
        return out;
    }

    /**
     * Code 271: the mail written joins the mails under a new id, from the signed-on user; the mail
     * it answers (InReplyToMessageID) is replied.
     */
    private JsonElement writeMail(Session session, List<JsonElement> a) {
        JsonObject mail = a.get(0).getAsJsonObject();
        mail.addProperty("Id", "mail-" + UUID.randomUUID());
        if (optString(mail.get("CreatorID")) == null) mail.addProperty("CreatorID", session.userId);
        if (mail.get("CreateDate").isJsonNull()) mail.addProperty("CreateDate", System.currentTimeMillis());
        table("MailMessageMGE").add(mail);
        changeMail(java.util.Collections.singletonList(mail.get("InReplyToMessageID")), "Replied", new JsonPrimitive(true));
        return JsonNull.INSTANCE;
    }

    /**
     * Codes 116, 276 and 275: the mail (first argument) is read, starred or unstarred, or deleted
     * by the user (DeletedBy collects the users); 271 marks the mail a reply answers as replied.
     */
    private JsonElement changeMail(List<JsonElement> a, String field, JsonElement value) {
        for (JsonObject mail : rows("MailMessageMGE")) {
            if (!mail.get("Id").equals(a.get(0))) continue;
            if (field.equals("DeletedBy")) {
                if (!mail.has(field)) mail.add(field, new JsonArray());
                mail.getAsJsonArray(field).add(value);
            } else {
                mail.add(field, value);
            }
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 125: the answer (yes 1, no 0, with its text) to the certified message is kept in
     * CertifiedMessageAnswerMGE and the message leaves the messages to deliver.
     */
    private JsonElement answerCertifiedMessage(Session session, List<JsonElement> a) {
        JsonArray messages = table("CertifiedMessageMGE");
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getAsJsonObject().get("CertifiedMessageRecipientID").getAsLong() == a.get(0).getAsLong()) messages.remove(i);
        }
        JsonObject answer = new JsonObject();
        answer.add("CertifiedMessageRecipientID", a.get(0));
        answer.add("Answer", a.get(1));
        answer.add("Text", a.get(2));
        answer.addProperty("UserID", session.userId);
        table("CertifiedMessageAnswerMGE").add(answer);
        return JsonNull.INSTANCE;
    }

    /**
     * Codes 102 and 79: the post orders the signed-on user acknowledged (InstructionAcknowledgement),
     * or those the user has not read yet (not in InstructionReading).
     */
    private JsonElement userInstructions(Session session, String done, boolean notDone) {
        List<JsonElement> ids = new ArrayList<>();
        for (JsonObject row : rows(done)) {
            if (session.userId != null && session.userId.equals(optString(row.get("UserID")))) ids.add(row.get("InstructionID"));
        }
        JsonArray out = new JsonArray();
        if (!notDone) {
            ids.forEach(out::add);
            return out;
        }
        for (JsonObject order : rows("PostOrderMGE")) {
            if (!ids.contains(order.get("Id"))) out.add(order.get("Id"));
        }
        return out;
    }

    /** Codes 115 and 332: the post order (first argument) is acknowledged or read by the user. */
    private JsonElement instructionDone(Session session, String done, List<JsonElement> a) {
        JsonObject row = new JsonObject();
        row.add("InstructionID", a.get(0));
        row.addProperty("UserID", session.userId);
        row.add("Date", a.get(a.size() - 1));
        table(done).add(row);
        return JsonNull.INSTANCE;
    }

    /**
     * A task assigned to a user, as a dispatcher assigns it (TryUserTaskAssignmentData: TaskID,
     * UserID, Type, Name, Category, Description, TaskSteps): it joins UserTaskMGE as "Proposed"
     * and is pushed (52) to the user.
     */
    public JsonObject assignTask(JsonObject task) {
        synchronized (this) {
            JsonObject row = task.deepCopy();
            row.addProperty("Status", "Proposed");
            table("UserTaskMGE").add(row);
        }
        return push(optString(task.get("UserID")), null, 52, task);
    }

    /**
     * A post order (PostOrderMGE row) as the site's manager publishes it: it joins the post orders,
     * in place of the one with its id, and the change is pushed (220) to the user.
     */
    public JsonObject publishPostOrder(String userId, JsonObject order) {
        synchronized (this) {
            JsonArray orders = table("PostOrderMGE");
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (order.get("Id").equals(orders.get(i).getAsJsonObject().get("Id"))) orders.remove(i);
            }
            orders.add(order.deepCopy());
        }
        return push(userId, null, 220);
    }

    /**
     * A certified message for a user, as a supervisor sends it (Message, CertifiedMessageRecipientID,
     * ExpirationTime): it joins CertifiedMessageMGE and is pushed (123) to the user.
     */
    public JsonObject sendCertifiedMessage(String userId, JsonObject message) {
        synchronized (this) {
            JsonObject row = message.deepCopy();
            row.addProperty("UserID", userId);
            table("CertifiedMessageMGE").add(row);
        }
        return push(userId, null, 123, message);
    }

    /** Codes 53, 55 and 56: the user answers, starts or ends the task (second argument). */
    private JsonElement taskChange(List<JsonElement> a, String status) {
        for (JsonObject task : rows("UserTaskMGE")) {
            if (task.get("TaskID").getAsLong() != a.get(1).getAsLong()) continue;
            task.addProperty("Status", status);
            if (a.size() > 4) task.add("Comment", a.get(3));
        }
        return JsonNull.INSTANCE;
    }

    /** Codes 57 and 58: a step (second argument) of a task starts or ends, with its value. */
    private JsonElement taskStepChange(List<JsonElement> a, String status) {
        for (JsonObject task : rows("UserTaskMGE")) {
            for (JsonElement e : task.getAsJsonArray("TaskSteps")) {
                JsonObject step = e.getAsJsonObject();
                if (step.get("TaskStepID").getAsLong() != a.get(1).getAsLong()) continue;
                step.addProperty("Status", status);
                if (a.size() > 4) step.add("Value", a.get(3));
            }
        }
        return JsonNull.INSTANCE;
    }

    // end of area E

    // ======================================================================================
    // Area F+G: visitors, persons, keys, materials, locks

    /** Code 238: the running loans (bunch events) of the bunches asked for. */
    private JsonElement bunchEvents(List<JsonElement> a) {
        JsonArray bunchIds = a.get(0).isJsonArray() ? a.get(0).getAsJsonArray() : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonObject event : rows("BunchEventMGE")) {
            if (bunchIds.contains(event.get("BunchId"))) out.add(event);
        }
        return out;
    }

    /** Code 218: the visitor tags asked for, in the site tag layout (the seed keeps them apart from the site's tags). */
    private JsonElement visitorTags(List<JsonElement> a) {
        JsonArray ids = a.get(0).isJsonArray() ? a.get(0).getAsJsonArray() : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonObject tag : rows("VisitorPassMGE")) {
            if (ids.contains(tag.get("Id"))) out.add(tag);
        }
        return out;
    }

    /** Code 191: the visits still present (no end date), each with its date. */
    private JsonElement presentVisits() {
        JsonArray out = new JsonArray();
        for (JsonObject visit : rows("VisitMGE")) {
            if (optString(visit.get("EndDate")) == null) out.add(pair(visit.get("Id"), visit.get("StateDate")));
        }
        return out;
    }

    /** Code 195: the person joins the site under a new id; the reply is the stored person. */
    private JsonElement addPerson(List<JsonElement> a) {
        JsonObject person = a.get(0).getAsJsonObject().deepCopy();
        person.addProperty("Id", "person-" + UUID.randomUUID());
        person.addProperty("StateDate", System.currentTimeMillis());
        table("PersonMGE").add(person);
        return person;
    }

    /** Code 194: the person's picture is the uploaded file. */
    private JsonElement updatePersonPicture(List<JsonElement> a) {
        JsonObject person = byIdIn(rows("PersonMGE"), optString(a.get(0)));
        if (person != null) {
            person.add("PictureURL", a.get(1));
            person.addProperty("StateDate", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 196: the visitor is checked in. The visit sent is stored under a new id (a visit that
     * names its id is updated), a planned visit it names is done, and the reply is the stored visit.
     */
    private JsonElement visitorCheckIn(Session session, List<JsonElement> a) {
        JsonObject visit = a.get(0).getAsJsonObject().deepCopy();
        JsonObject stored = optString(visit.get("Id")) != null ? byIdIn(rows("VisitMGE"), optString(visit.get("Id"))) : null;
        if (stored == null) {
            visit.addProperty("Id", "visit-" + UUID.randomUUID());
            table("VisitMGE").add(visit);
            stored = visit;
        } else {
            for (Map.Entry<String, JsonElement> e : visit.entrySet()) stored.add(e.getKey(), e.getValue());
        }
        stored.addProperty("StateDate", System.currentTimeMillis());
        stored.addProperty("UserID", session.userId);
        String planned = optString(visit.get("PlannedVisitID"));
        JsonArray plannedVisits = table("PlannedVisitMGE");
        for (int i = plannedVisits.size() - 1; i >= 0; i--) {
            if (planned != null && planned.equals(optString(plannedVisits.get(i).getAsJsonObject().get("Id")))) plannedVisits.remove(i);
        }
        return stored;
    }

    /** Code 197: the visit ends at its end date, with the end memo; false for an unknown visit. */
    private JsonElement visitorCheckOut(List<JsonElement> a) {
        JsonObject sent = a.get(0).getAsJsonObject();
        JsonObject visit = byIdIn(rows("VisitMGE"), optString(sent.get("Id")));
        if (visit == null || optString(visit.get("EndDate")) != null) return new JsonPrimitive(false);
        JsonElement end = sent.get("EndDate");
        if (end == null || end.isJsonNull()) end = new JsonPrimitive(System.currentTimeMillis());
        visit.add("EndDate", end);
        visit.add("EndMemo", sent.get("EndMemo"));
        visit.addProperty("StateDate", System.currentTimeMillis());
        return new JsonPrimitive(true);
    }

    /** Code 242: the person's latest visit of the visit type asked, or none. */
    private JsonElement previousVisit(List<JsonElement> a) {
        String visitor = optString(a.get(0));
        String visitType = optString(a.get(1));
        JsonObject latest = null;
        for (JsonObject visit : rows("VisitMGE")) {
            if (visitor != null && visitor.equals(optString(visit.get("VisitorID")))
                    && (visitType == null || visitType.equals(optString(visit.get("VisitTypeID"))))) latest = visit;
        }
        return latest != null ? latest : JsonNull.INSTANCE;
    }

    /**
     * Code 342: each bunch goes to the taker; a bunch still on loan stays with its holder and gets
     * no event (an empty id), the others a new running loan whose id comes back in their order.
     */
    private JsonElement bunchesCheckout(List<JsonElement> a) {
        JsonObject checkout = a.get(0).getAsJsonObject();
        JsonArray ids = new JsonArray();
        JsonArray events = table("BunchEventMGE");
        for (JsonElement e : checkout.getAsJsonArray("BunchCheckouts")) {
            JsonObject one = e.getAsJsonObject();
            boolean onLoan = false;
            for (JsonElement running : events) {
                if (running.getAsJsonObject().get("BunchId").equals(one.get("BunchID"))) onLoan = true;
            }
            if (onLoan || byIdIn(rows("BunchMGE"), optString(one.get("BunchID"))) == null) {
                ids.add("");
                continue;
            }
            JsonObject event = new JsonObject();
            event.addProperty("Id", "loan-" + UUID.randomUUID());
            event.add("BunchId", one.get("BunchID"));
            event.addProperty("Lost", false);
            event.add("TakerUserId", firstOf(one.get("TakerUserID"), checkout.get("TakerUserID")));
            event.add("TakerPersonId", firstOf(one.get("TakerPersonID"), checkout.get("TakerPersonID")));
            event.add("StartDate", firstOf(one.get("ActionDate"), checkout.get("ActionDate")));
            event.add("LongLoan", one.get("LongLoan"));
            events.add(event);
            ids.add(event.get("Id"));
        }
        return ids;
    }

    /** Code 343: the loans named (by event, else by bunch) end; a lost bunch is kept as lost. */
    private JsonElement bunchesReturn(List<JsonElement> a) {
        JsonArray events = table("BunchEventMGE");
        for (JsonElement e : a.get(0).getAsJsonObject().getAsJsonArray("BunchReturns")) {
            JsonObject one = e.getAsJsonObject();
            for (int i = events.size() - 1; i >= 0; i--) {
                JsonObject running = events.get(i).getAsJsonObject();
                String eventId = optString(one.get("BunchEventID"));
                boolean named = eventId != null ? eventId.equals(optString(running.get("Id")))
                        : running.get("BunchId").equals(one.get("BunchID"));
                if (!named) continue;
                if (one.get("Lost").getAsBoolean()) running.addProperty("Lost", true);
                else events.remove(i);
            }
        }
        return JsonNull.INSTANCE;
    }

    /** Codes 64 and 65: the material is in use by the user from now on, or available again. */
    private JsonElement materialUse(Session session, List<JsonElement> a, boolean start) {
        JsonObject material = byIdIn(rows("GuardroomMaterialMGE"), optString(a.get(1)));
        if (material != null) {
            material.addProperty("MaterialState", start ? "InUse" : "Available");
            if (start) material.add("UserID", a.get(0)); else material.remove("UserID");
            material.addProperty("StateDate", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    /** Code 340: the lock is installed at the location path sent, replacing its installations. */
    private JsonElement lockInstall(List<JsonElement> a) {
        JsonObject lock = byIdIn(rows("LockMGE"), optString(a.get(0)));
        if (lock != null) {
            JsonObject installation = new JsonObject();
            installation.addProperty("Id", "install-" + UUID.randomUUID());
            installation.add("StartDate", a.get(1));
            installation.add("Comment", a.get(2));
            for (int level = 1; level <= 5; level++) installation.add("Level" + level, a.get(2 + level));
            JsonArray installations = new JsonArray();
            installations.add(installation);
            lock.add("Installations", installations);
            lock.addProperty("Installed", true);
            lock.addProperty("StateDate", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    /** Code 341: the lock is taken off; it keeps no installation. */
    private JsonElement lockRemove(List<JsonElement> a) {
        JsonObject lock = byIdIn(rows("LockMGE"), optString(a.get(0)));
        if (lock != null) {
            lock.add("Installations", new JsonArray());
            lock.addProperty("Installed", false);
            lock.addProperty("StateDate", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    private static JsonElement firstOf(JsonElement a, JsonElement b) {
        return a != null && !a.isJsonNull() ? a : b;
    }

    // end of area F+G

    // ======================================================================================
    // Area H+I+J: parking, audits, field checks, training, officers

    /** The row of the table whose field holds the value; null when none does. */
    private JsonElement byField(String table, String field, String value) {
        for (JsonObject row : rows(table)) {
            if (value != null && value.equals(optString(row.get(field)))) return row;
        }
        return JsonNull.INSTANCE;
    }

    private static long newLongId(List<JsonObject> rows) {
        long max = 0;
        for (JsonObject row : rows) max = Math.max(max, row.get("Id").getAsLong());
        return max + 1;
    }

    /** Codes 133, 137, 134, 135: the training session takes the status; unknown sessions fail. */
    private JsonElement trainingSessionStatus(String guid, String status) {
        JsonObject result = new JsonObject();
        JsonElement found = byField("AdhocTrainingSessionMGE", "Guid", guid);
        result.addProperty("Success", found.isJsonObject());
        if (found.isJsonObject()) {
            found.getAsJsonObject().addProperty("Status", status);
            found.getAsJsonObject().addProperty("StateDate", System.currentTimeMillis());
            result.addProperty("Status", status);
            result.add("StateDate", found.getAsJsonObject().get("StateDate"));
        }
        return result;
    }

    /**
     * Code 136: the participation (course guid, participant guid, passed, comment, start in
     * seconds, minutes, signature ids) is kept on the session content of that course.
     */
    private JsonElement courseParticipation(List<JsonElement> args) {
        JsonElement session = byField("AdhocTrainingSessionMGE", "ParticipantGUID", optString(args.get(1)));
        if (session.isJsonObject()) {
            for (JsonElement content : session.getAsJsonObject().getAsJsonArray("Contents")) {
                if (text(content.getAsJsonObject(), "CourseGUID").equals(optString(args.get(0)))) {
                    content.getAsJsonObject().add("Passed", args.get(2));
                    content.getAsJsonObject().add("Comment", args.get(3));
                    content.getAsJsonObject().add("DurationMinutes", args.get(5));
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    /** Code 184: the vehicle is stored under a new id, or the stored one with that plate is given back. */
    private JsonElement addParkingVehicle(JsonObject vehicle) {
        JsonObject result = new JsonObject();
        String plate = optString(vehicle.get("LicensePlate"));
        JsonElement known = byField("ParkingVehicleMGE", "LicensePlate", plate);
        if (known.isJsonNull()) {
            vehicle.addProperty("Id", newLongId(rows("ParkingVehicleMGE")));
            vehicle.addProperty("StateDate", System.currentTimeMillis());
            table("ParkingVehicleMGE").add(vehicle);
            known = vehicle;
        }
        result.add("Vehicle", known);
        return result;
    }

    /** Code 185: the violation is stored under a new id, given back; an unknown vehicle gets none. */
    private JsonElement addParkingViolation(JsonObject violation) {
        JsonObject result = new JsonObject();
        if (byField("ParkingVehicleMGE", "Id", optString(violation.get("VehicleID"))).isJsonNull()) {
            result.add("ViolationID", JsonNull.INSTANCE);
            return result;
        }
        violation.addProperty("Id", newLongId(rows("ParkingViolationMGE")));
        violation.add("StateDate", violation.get("EventDate"));
        table("ParkingViolationMGE").add(violation);
        result.add("ViolationID", violation.get("Id"));
        return result;
    }

    /** Code 257: a new action of the non-compliance, listed in it with its date. */
    private JsonElement addNonComplianceAction(Session session, JsonObject action) {
        JsonElement nc = byField("AuditNonComplianceMGE", "Guid", optString(action.get("NonComplianceGuid")));
        if (!nc.isJsonObject()) return JsonNull.INSTANCE;
        JsonObject row = new JsonObject();
        long now = System.currentTimeMillis();
        row.addProperty("Guid", UUID.randomUUID().toString());
        row.add("ActionDate", action.get("CreateDate"));
        row.addProperty("ActionUserID", session.userId);
        row.addProperty("Active", true);
        row.add("Comment", action.get("Comment"));
        row.add("PictureUrl", action.get("PictureUrl"));
        row.add("AWSVideo", action.get("AWSVideo"));
        row.addProperty("StateDate", now);
        row.add("IsPrivate", action.get("IsPrivate"));
        table("AuditNonComplianceActionMGE").add(row);
        nc.getAsJsonObject().getAsJsonArray("Actions").add(pair(row.get("Guid"), row.get("StateDate")));
        nc.getAsJsonObject().add("IsAssignedToVendor", action.get("AssignedToVendor"));
        nc.getAsJsonObject().add("AssignedAuditorID", action.get("AssignedAuditorID"));
        nc.getAsJsonObject().addProperty("StateDate", now);
        return JsonNull.INSTANCE;
    }

    /**
     * Code 105 for an audit (AuditGUID): the audit keeps its report's id, and each answer sent
     * with a non-compliance becomes an open issue of the audit, under the answer's sub-form and
     * field names.
     */
    private void auditReport(Session session, JsonObject occurrence, JsonElement occurrenceId) {
        JsonElement audit = byField("AuditMGE", "Guid", optString(occurrence.get("AuditGUID")));
        if (!audit.isJsonObject() || !occurrence.has("Values")) return;
        long now = System.currentTimeMillis();
        audit.getAsJsonObject().add("EventOccurrenceID", occurrenceId);
        audit.getAsJsonObject().addProperty("StateDate", now);
        for (JsonElement v : occurrence.getAsJsonArray("Values")) {
            JsonElement nc = v.getAsJsonObject().get("NonCompliance");
            if (nc == null || !nc.isJsonObject()) continue;
            JsonObject issue = new JsonObject();
            issue.addProperty("Guid", UUID.randomUUID().toString());
            issue.addProperty("CreatorID", session.userId);
            issue.add("CreateDate", nc.getAsJsonObject().get("CreateDate"));
            issue.addProperty("Status", "Open");
            issue.add("Comment", nc.getAsJsonObject().get("Comment"));
            issue.add("PictureUrl", nc.getAsJsonObject().get("PictureUrl"));
            issue.add("AWSVideo", nc.getAsJsonObject().get("AWSVideo"));
            issue.addProperty("StateDate", now);
            issue.addProperty("Active", true);
            for (JsonObject event : rows("EventMGE")) {
                for (JsonElement sub : event.getAsJsonArray("SubForms")) {
                    for (JsonElement field : sub.getAsJsonObject().getAsJsonArray("Fields")) {
                        if (text(field.getAsJsonObject(), "Id").equals(text(v.getAsJsonObject(), "FieldID"))) {
                            issue.add("SubFormCaption", sub.getAsJsonObject().get("Caption"));
                            issue.add("EventFieldName", field.getAsJsonObject().get("Name"));
                        }
                    }
                }
            }
            issue.add("EventFieldValue", v.getAsJsonObject().get("StringValue"));
            issue.add("IsAssignedToVendor", nc.getAsJsonObject().get("AssignedToVendor"));
            issue.add("VendorGuid", audit.getAsJsonObject().get("VendorGUID"));
            issue.add("AssignedAuditorID", nc.getAsJsonObject().get("AssignedAuditorID"));
            issue.add("Actions", new JsonArray());
            table("AuditNonComplianceMGE").add(issue);
            audit.getAsJsonObject().getAsJsonArray("NonCompliances").add(pair(issue.get("Guid"), issue.get("StateDate")));
        }
    }

    /** Code 258: the non-compliance is resolved. */
    private JsonElement closeNonCompliance(String guid) {
        JsonElement nc = byField("AuditNonComplianceMGE", "Guid", guid);
        if (nc.isJsonObject()) {
            nc.getAsJsonObject().addProperty("Status", "Resolved");
            nc.getAsJsonObject().addProperty("StateDate", System.currentTimeMillis());
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 207, the server's REST face (the app's quality API): the call is the url's last two
     * parts, the body a JSON object. Authenticate gives a token for a login whose password hash
     * matches; every other call needs that token, else 401. The reply is the HTTP status and the
     * JSON content.
     */
    private JsonElement restCall(List<JsonElement> args) {
        String url = optString(args.get(0));
        String[] parts = url == null ? new String[0] : url.split("/");
        String call = parts.length < 2 ? "" : parts[parts.length - 2] + "/" + parts[parts.length - 1];
        JsonObject headers = args.get(1).isJsonObject() ? args.get(1).getAsJsonObject() : new JsonObject();
        String text = optString(args.get(3));
        JsonObject body = text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (!m_state.has("restTokens")) m_state.add("restTokens", new JsonObject());
        JsonObject tokens = m_state.getAsJsonObject("restTokens");
        JsonElement content = JsonNull.INSTANCE;
        int status = 200;
        String login = optString(headers.get("X-User-Login"));
        if (call.equals("Authenticate/Authenticate")) {
            JsonObject user = null;
            for (JsonElement e : m_state.getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("Login").getAsString().equalsIgnoreCase(optString(body.get("login")))) user = e.getAsJsonObject();
            }
            JsonObject answer = new JsonObject();
            boolean known = user != null && user.getAsJsonObject("PasswordInfo").get("Hash").getAsString().equals(optString(body.get("passwordHash")));
            answer.addProperty("ResultCode", known ? 1 : 0);
            if (known) {
                String token = UUID.randomUUID().toString();
                tokens.addProperty(user.get("Login").getAsString().toLowerCase(), token);
                answer.addProperty("AuthenticateToken", token);
                JsonObject who = new JsonObject();
                for (String f : new String[] {"Id", "Firstname", "Lastname"}) who.add(f, user.get(f));
                answer.add("User", who);
            }
            content = answer;
        } else if (login == null || !tokens.has(login.toLowerCase())
                || !tokens.get(login.toLowerCase()).getAsString().equals(optString(headers.get("X-Authenticated-Token")))) {
            status = 401;
        } else if (call.equals("ApplicationUser/GetUserByUserTag")) {
            for (JsonElement e : m_state.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("Tags") && u.getAsJsonArray("Tags").contains(body.get("userTagReference"))) {
                    JsonObject found = new JsonObject();
                    for (String f : new String[] {"Id", "Firstname", "Lastname", "Login"}) found.add(f, u.get(f));
                    content = found;
                }
            }
        } else if (call.equals("ApplicationUser/GetCompanyUsersByText")) {
            // the users whose first name, last name or login holds the text, whatever the case
            JsonArray found = new JsonArray();
            String mask = String.valueOf(optString(body.get("text"))).toLowerCase();
            for (JsonElement e : m_state.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if ((text(u, "Firstname") + "\n" + text(u, "Lastname") + "\n" + text(u, "Login")).toLowerCase().contains(mask)) {
                    JsonObject user = new JsonObject();
                    for (String f : new String[] {"Id", "Firstname", "Lastname", "Login"}) user.add(f, u.get(f));
                    found.add(user);
                }
            }
            content = found;
        } else if (call.equals("MPost/GetAirportOfficerProfile") || call.equals("MPost/GetAirportOfficerPost")) {
            content = byField("AirportOfficerProfile", "UserID", optString(body.get("userID")));
        } else if (call.equals("QualityChecks/SaveFieldCheckReport") || call.equals("QualityChecks/SaveNonComplianceReport")) {
            table(parts[parts.length - 1]).add(body);
            content = new JsonObject();
        } else if ((content = logbookCall(call, body)) == null) {
            content = JsonNull.INSTANCE;
            status = 404;
        }
        JsonObject result = new JsonObject();
        result.addProperty("StatusCode", status);
        result.addProperty("Content", content.toString());
        return result;
    }

    /** Code 320: the acknowledged trainings leave the user's list to acknowledge. */
    private JsonElement acknowledgeTrainings(JsonArray ids) {
        for (JsonObject row : rows("UserTrainingDataMGE")) {
            JsonArray left = new JsonArray();
            if (!row.has("ToAcknowledges")) continue;
            for (JsonElement e : row.getAsJsonArray("ToAcknowledges")) {
                if (!ids.contains(e.getAsJsonObject().get("Guid"))) left.add(e);
            }
            row.add("ToAcknowledges", left);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 243: the audit tables' ids with their state dates, and the rows of the tables that link
     * domains to operation categories and topics to properties and vendors.
     */
    private JsonObject auditRefData() {
        JsonObject o = refData(new String[] {"CenterOfOperations", "CenterOfOperationMGE", "DomainOfExpertises", "DomainOfExpertiseMGE",
                "OperationCategories", "OperationCategoryMGE", "Properties", "PropertyMGE", "Vendors", "VendorMGE"});
        o.add("DomainOfExpertisesOperationCategories", table("DomainOfExpertiseOperationCategoryMGE").deepCopy());
        o.add("NonComplianceTopicsPropertiesVendors", table("NonComplianceTopicPropertyVendorMGE").deepCopy());
        return o;
    }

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
     * Code 300: adds the element (a new id when it has none) or changes the fields the command
     * carries on the one with its id, keeping its inspections; the tag it names (AssignedTag, the
     * code read from it) becomes the element's site tag, a new one in the device's guardroom. The
     * reply is its id and new state date.
     */
    private JsonObject saveCampaignElement(Session session, List<JsonElement> args) {
        JsonObject element = args.get(0).getAsJsonObject();
        String id = optString(element.get("Guid"));
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            element.addProperty("Guid", id);
        }
        element.addProperty("StateDate", System.currentTimeMillis());
        JsonObject row = rowById("CampaignElementMGE", id);
        if (row == null) {
            row = new JsonObject();
            row.add("ElementInspections", new JsonArray());
            table("CampaignElementMGE").add(row);
        }
        for (Map.Entry<String, JsonElement> field : element.entrySet()) {
            if (!field.getKey().equals("ElementInspections")) row.add(field.getKey(), field.getValue());
        }
        JsonElement assigned = element.get("AssignedTag");
        String reference = assigned != null && assigned.isJsonObject() ? optString(assigned.getAsJsonObject().get("TagID")) : null;
        if (reference != null && !reference.isEmpty()) {
            JsonObject tag = null;
            for (JsonObject t : rows("SiteTagMGE")) {
                if ("CampaignElement".equals(optString(t.get("Type"))) && id.equals(optString(t.get("ObjectID")))) tag = t;
            }
            if (tag == null) {
                JsonObject device = device(session.deviceId);
                tag = new JsonObject();
                tag.addProperty("Id", "tag-" + UUID.randomUUID());
                tag.add("GuardroomID", device != null ? device.get("GuardroomID") : JsonNull.INSTANCE);
                tag.addProperty("Type", "CampaignElement");
                tag.addProperty("ObjectID", id);
                table("SiteTagMGE").add(tag);
            }
            if (!reference.equals(optString(tag.get("Reference")))) tag.addProperty("StateDate", System.currentTimeMillis());
            tag.addProperty("Reference", reference);
            tag.add("Name", element.get("Name"));
        }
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

    /** The access key of the storage token that command 60 and MobileView/GetAwsToken hand out (the first "GetAWSTokenResult" row), which the S3 store serves; null when there is none. */
    synchronized String storageAccessKey() {
        List<JsonObject> tokens = rows("GetAWSTokenResult");
        return tokens.isEmpty() ? null : optString(tokens.get(0).get("AccessKeyID"));
    }

    /**
     * The logbook's calls of the REST tunnel (code 207, restCall), for a signed-on token: the
     * guardrooms (MobileView/GetAssignedGuardrooms), a guardroom's entries (Logbook/EventLogSearch,
     * from the "LogbookEntry" table, newest first, after LastReadDateUtc when given, RowCount at
     * most), an entry's type and object (Logbook/GetEventLogData: the entry's TrueEventType, else
     * its TypeStr, and ObjectId) and the object an entry names: a round incident
     * (MobileView/GetRoundIncident, from the "RoundIncidentOccurrenceMGE" rows by Id) with the
     * storage token its video is read with (MobileView/GetAwsToken, the first "GetAWSTokenResult"
     * row, as command 60 answers), a shift
     * (MobileView/GetShift, from the shifts of the "GetShiftInfoResult" rows) or a report
     * (MobileView/GetEventOccurence, an "EventOccurrenceMGE" row with its event's sub-forms and
     * the answers it holds); null for any other call.
     */
    private JsonElement logbookCall(String call, JsonObject body) {
        switch (call) {
            case "MobileView/GetAssignedGuardrooms": {
                JsonArray out = new JsonArray();
                for (JsonObject g : rows("GuardroomMGE")) out.add(g);
                return out;
            }
            case "Logbook/EventLogSearch": {
                List<JsonObject> found = new ArrayList<>();
                long after = body.has("LastReadDateUtc") ? restDate(body.get("LastReadDateUtc")) : Long.MIN_VALUE;
                for (JsonObject entry : rows("LogbookEntry")) {
                    if (!entry.get("GuardroomId").equals(body.get("GuardroomId")) || Wire.Dates.parse(entry.get("Date")) <= after) continue;
                    found.add(entry);
                }
                found.sort((x, y) -> Long.compare(Wire.Dates.parse(y.get("Date")), Wire.Dates.parse(x.get("Date"))));
                int max = body.has("RowCount") ? body.get("RowCount").getAsInt() : found.size();
                JsonArray entries = new JsonArray();
                for (JsonObject entry : found.subList(0, Math.min(max, found.size()))) {
                    JsonObject e = entry.deepCopy();
                    e.addProperty("Date", jsonDate(entry.get("Date")));
                    entries.add(e);
                }
                JsonObject answer = new JsonObject();
                answer.add("Entries", entries);
                answer.addProperty("HasMoreRow", found.size() > max);
                return answer;
            }
            case "Logbook/GetEventLogData": {
                JsonObject answer = new JsonObject();
                JsonObject entry = null;
                for (JsonObject e : rows("LogbookEntry")) {
                    if (e.get("Id").equals(body.get("eventLogId"))) entry = e;
                }
                answer.addProperty("Success", entry != null);
                answer.add("TrueEventType", entry == null ? JsonNull.INSTANCE : entry.has("TrueEventType") ? entry.get("TrueEventType") : entry.get("TypeStr"));
                answer.add("ObjectId", entry != null && entry.has("ObjectId") ? entry.get("ObjectId") : JsonNull.INSTANCE);
                return answer;
            }
            case "MobileView/GetRoundIncident": {
                JsonObject answer = new JsonObject();
                JsonObject incident = null;
                for (JsonObject row : rows("RoundIncidentOccurrenceMGE")) {
                    if (row.has("Id") && row.get("Id").equals(body.get("roundIncidentId"))) incident = row;
                }
                answer.addProperty("Success", incident != null);
                if (incident != null) {
                    answer.addProperty("Date", jsonDate(incident.get("ActionTime")));
                    for (String field : new String[] {"Comment", "PictureUrl", "AwsVideo"}) answer.add(field, incident.get(field));
                }
                return answer;
            }
            case "MobileView/GetAwsToken": {
                // the storage token an entry's video is read with: the one command 60 hands out
                JsonObject answer = new JsonObject();
                List<JsonObject> tokens = rows("GetAWSTokenResult");
                answer.addProperty("Success", !tokens.isEmpty());
                if (tokens.isEmpty()) return answer;
                for (String field : new String[] {"AccessKeyID", "SecretKey", "SessionToken"}) answer.add(field, tokens.get(0).get(field));
                answer.addProperty("ExpirationTime", jsonDate(tokens.get(0).get("ExpirationDate")));
                return answer;
            }
            case "MobileView/GetShift": {
                JsonObject answer = new JsonObject();
                JsonObject shift = null;
                for (JsonObject row : rows("GetShiftInfoResult")) {
                    JsonElement s = row.get("Shift");
                    if (s != null && s.isJsonObject() && s.getAsJsonObject().get("Id").equals(body.get("shiftId"))) shift = s.getAsJsonObject();
                }
                answer.addProperty("Success", shift != null);
                if (shift == null) return answer;
                String[][] dates = {{"PlannedStartDate", "ScheduledStartDate"}, {"PlannedEndDate", "ScheduledEndDate"},
                        {"RealStartDate", "RealStartDate"}, {"RealEndDate", "RealEndDate"}};
                for (String[] date : dates) {
                    JsonElement at = shift.get(date[1]);
                    if (at != null && !at.isJsonNull()) answer.addProperty(date[0], jsonDate(at));
                }
                return answer;
            }
            case "MobileView/GetEventOccurence": {
                JsonObject answer = new JsonObject();
                JsonElement found = eventOccurrence(optString(body.get("eventOccurenceId")));
                answer.addProperty("Success", found.isJsonObject());
                if (!found.isJsonObject()) return answer;
                JsonObject occurrence = found.getAsJsonObject();
                JsonElement of = byField("EventMGE", "Id", optString(occurrence.get("EventID")));
                JsonObject event = of.isJsonObject() ? of.getAsJsonObject() : new JsonObject();
                answer.add("Name", event.get("Name"));
                answer.add("Category", event.get("Category"));
                answer.addProperty("CanStandby", event.has("CanStandby") && event.get("CanStandby").getAsBoolean());
                answer.addProperty("MaxDuration", event.has("MaxDuration") ? event.get("MaxDuration").getAsInt() : 0);
                answer.addProperty("StartDate", restDate(Wire.Dates.parse(occurrence.get("StartTime"))));
                if (occurrence.has("EndTime") && !occurrence.get("EndTime").isJsonNull()) {
                    answer.addProperty("EndDate", restDate(Wire.Dates.parse(occurrence.get("EndTime"))));
                }
                JsonArray values = occurrence.has("Values") && occurrence.get("Values").isJsonArray() ? occurrence.getAsJsonArray("Values") : new JsonArray();
                JsonArray subForms = new JsonArray();
                for (JsonElement sub : event.has("SubForms") ? event.getAsJsonArray("SubForms") : new JsonArray()) {
                    JsonObject form = new JsonObject();
                    form.add("Name", sub.getAsJsonObject().get("Caption"));
                    JsonArray fields = new JsonArray();
                    for (JsonElement f : sub.getAsJsonObject().getAsJsonArray("Fields")) {
                        JsonObject field = new JsonObject();
                        field.add("Name", f.getAsJsonObject().get("Name"));
                        field.add("Type", f.getAsJsonObject().get("FieldType"));
                        for (JsonElement v : values) {
                            if (!text(v.getAsJsonObject(), "FieldID").equals(text(f.getAsJsonObject(), "Id"))) continue;
                            JsonObject value = new JsonObject();
                            value.add("Value", v.getAsJsonObject().get("StringValue"));
                            field.add("FieldValue", value);
                        }
                        fields.add(field);
                    }
                    form.add("Fields", fields);
                    subForms.add(form);
                }
                answer.add("SubForms", subForms);
                return answer;
            }
            default:
                return null;
        }
    }

    /** A date of a REST answer in the JSON form /Date(ms)/. */
    private static String jsonDate(JsonElement date) {
        return "/Date(" + Wire.Dates.parse(date) + ")/";
    }

    /** A date of a REST answer in the app's database form (yyyy-MM-dd HH:mm:ss.SSS, UTC). */
    private static String restDate(long millis) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.Instant.ofEpochMilli(millis));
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
     * time; each of the trip's materials that comes with it keeps whether it was checked at the start
     * or at the end, so the trip's next load lists it.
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
            String checked = code == 166 ? "CheckedAtStartup" : "CheckedAtEnd";
            JsonElement sent = args.get(code == 166 ? 3 : 2);
            if (sent.isJsonArray() && row.has("Materials")) {
                for (JsonElement e : sent.getAsJsonArray()) {
                    for (JsonElement material : row.getAsJsonArray("Materials")) {
                        if (material.getAsJsonObject().get("Id").equals(e.getAsJsonObject().get("Id"))) material.getAsJsonObject().add(checked, e.getAsJsonObject().get(checked));
                    }
                }
            }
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

    /**
     * A report made for a campaign element's inspection (code 105): the inspection it names, or a
     * new one of the element it names, is completed when the report closes and keeps the report; its anomaly comment
     * opens an anomaly, and the element's inspection list carries the inspection's new date, so
     * the next sync fetches it.
     */
    private void inspectionReported(JsonObject occurrence, JsonObject stored, boolean close) {
        JsonElement tag = occurrence.get("CampaignElementInspection");
        if (tag == null || !tag.isJsonObject()) return;
        JsonObject inspection = rowById("CampaignElementInspectionMGE", optString(tag.getAsJsonObject().get("Guid")));
        String elementId = optString(tag.getAsJsonObject().get("ElementGuid"));
        if (inspection == null && elementId != null && !elementId.isEmpty()) {
            inspection = new JsonObject();
            inspection.addProperty("Guid", UUID.randomUUID().toString());
            inspection.addProperty("CampaignElementGuid", elementId);
            table("CampaignElementInspectionMGE").add(inspection);
        }
        if (inspection == null) return;
        long now = System.currentTimeMillis();
        if (close && !inspection.has("InspectionCompletedDate")) inspection.addProperty("InspectionCompletedDate", now);
        inspection.add("EventOccurrence", stored);
        String comment = optString(tag.getAsJsonObject().get("AnomalyComment"));
        if (comment != null && !comment.isEmpty()) {
            JsonObject anomaly = new JsonObject();
            anomaly.addProperty("Guid", UUID.randomUUID().toString());
            anomaly.addProperty("Comment", comment);
            anomaly.addProperty("Status", "Open");
            anomaly.addProperty("StateDate", now);
            if (!inspection.has("Anomalies")) inspection.add("Anomalies", new JsonArray());
            inspection.getAsJsonArray("Anomalies").add(anomaly);
        }
        inspection.addProperty("StateDate", now);
        JsonObject element = rowById("CampaignElementMGE", optString(inspection.get("CampaignElementGuid")));
        if (element == null) return;
        JsonArray dates = new JsonArray();
        for (JsonElement e : element.getAsJsonArray("ElementInspections")) {
            if (!e.getAsJsonArray().get(0).equals(inspection.get("Guid"))) dates.add(e);
        }
        dates.add(pair(inspection.get("Guid"), new JsonPrimitive(now)));
        element.add("ElementInspections", dates);
        element.addProperty("StateDate", now);
    }

    /** Code 172: a vehicle report (a trip's, at its start or end), kept with its vehicle in the vehicle's Reports. */
    private JsonElement vehicleReport(JsonObject report) {
        JsonObject vehicle = rowById("FleetVehicleMGE", optString(report.get("FleetVehicleID")));
        if (vehicle != null) {
            if (!vehicle.has("Reports")) vehicle.add("Reports", new JsonArray());
            vehicle.getAsJsonArray("Reports").add(report);
        }
        return JsonNull.INSTANCE;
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

    /**
     * Code 214: the signed-on user's key for the push-to-talk server (the seed's PttAccessKeys,
     * which the push-to-talk stand-in reads too); none for an unknown user.
     */
    private JsonElement pttAccessKey(Session session) {
        for (JsonObject row : rows("PttAccessKeys")) {
            if (text(row, "UserID").equals(session.userId)) return row.get("Key");
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Codes 69 and 70: the user's lone-worker test starts (kept in LWPTests) or ends.
     */
    private JsonElement lwpTest(Session session, boolean start) {
        JsonArray tests = stateArray("LWPTests");
        for (int i = tests.size() - 1; i >= 0; i--) {
            if (text(tests.get(i).getAsJsonObject(), "UserID").equals(session.userId)) tests.remove(i);
        }
        if (start) {
            JsonObject test = new JsonObject();
            test.addProperty("UserID", session.userId);
            tests.add(test);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Code 75: a lone-worker alarm (its type first), taken; an alarm of a user whose test runs is
     * acknowledged (68). While the state's AlarmsRefused table holds a row (a test's
     * setting) the alarm is refused: 75's reply carries nothing and the app takes any reply as the
     * alarm taken (sccRaiseLWAlarm.processReply), so a refusal can only fail the call, and the link
     * is closed instead. The app's call then fails when its 60 s wait runs out.
     */
    private JsonElement raiseAlarm(Session session, List<JsonElement> args) {
        if (!rows("AlarmsRefused").isEmpty()) throw new java.io.UncheckedIOException(new IOException("alarm refused"));
        for (JsonElement test : stateArray("LWPTests")) {
            if (!text(test.getAsJsonObject(), "UserID").equals(session.userId)) continue;
            // due on this link after the reply (push() would send it first)
            JsonObject ack = new JsonObject();
            ack.addProperty("Code", 68);
            ack.addProperty("UserID", session.userId);
            JsonArray type = new JsonArray();
            type.add(args.get(0));
            ack.add("Arguments", type);
            m_state.getAsJsonArray("pushes").add(ack);
        }
        return JsonNull.INSTANCE;
    }

    /** Code 344: the recordings of the channel asked for. */
    private JsonElement pttChannelHistory(String channelId) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows("PttRecordingMGE")) {
            if (text(row, "ChannelID").equals(channelId)) out.add(row);
        }
        return out;
    }

    // end of area P+Q+R
}
