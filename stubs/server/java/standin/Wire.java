/*
 * Stand-in for the back-end server (see MobileGuardStandIn): the byte forms the app's link uses.
 * Primitives as the app's Tools.Buffer writes them; schema values as its command handlers write
 * them (CommandData): one presence byte before every nullable value, list and map sizes as
 * unsigned varints, object fields in schema order.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Wire {

    static final class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void int8(int v) { out.write(v & 0xff); }

        void int16(int v) { int8(v >> 8); int8(v); }

        void int32(int v) { int8(v >> 24); int8(v >> 16); int8(v >> 8); int8(v); }

        void uint(long v) {
            while ((v & ~0x7FL) != 0) { int8((int) ((v & 0x7F) | 0x80)); v >>>= 7; }
            int8((int) v);
        }

        void svar(long v) {
            boolean negative = v < 0;
            if (negative) v = -v;
            int b = (int) ((v & 0x3F) | (negative ? 0x40 : 0));
            v >>= 6;
            while (v > 0) { int8(b | 0x80); b = (int) (v & 0x7F); v >>= 7; }
            int8(b);
        }

        void dbl(double v) {
            long bits = Double.doubleToLongBits(v);
            for (int i = 56; i >= 0; i -= 8) int8((int) (bits >> i));
        }

        void bytes(byte[] b) { out.write(b, 0, b.length); }

        void buffer(byte[] b) { uint(b.length); bytes(b); }

        void string(String s) { buffer(s.getBytes(StandardCharsets.UTF_8)); }

        void string8(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); int8(b.length); bytes(b); }

        /** Fixed-width form (24-bit length) used by the handshake. */
        void buffer24(byte[] b) { int8(b.length >> 16); int16(b.length); bytes(b); }

        byte[] get() { return out.toByteArray(); }
    }

    static final class Reader {
        private final byte[] data;
        private int pos;

        Reader(byte[] data) { this.data = data; }

        boolean more() { return pos < data.length; }

        int int8() throws IOException {
            if (pos >= data.length) throw new IOException("message too short");
            return data[pos++] & 0xff;
        }

        int int16() throws IOException { return (int8() << 8) | int8(); }

        int int32() throws IOException { return (int8() << 24) | (int8() << 16) | (int8() << 8) | int8(); }

        long uint() throws IOException {
            long v = 0; int shift = 0; int b;
            do { b = int8(); v |= (long) (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0);
            return v;
        }

        long svar() throws IOException {
            int b = int8();
            boolean negative = (b & 0x40) != 0;
            long v = b & 0x3F; int shift = 6;
            while ((b & 0x80) != 0) { b = int8(); v |= (long) (b & 0x7F) << shift; shift += 7; }
            return negative ? -v : v;
        }

        double dbl() throws IOException {
            long bits = 0;
            for (int i = 0; i < 8; i++) bits = (bits << 8) | int8();
            return Double.longBitsToDouble(bits);
        }

        byte[] bytes(int n) throws IOException {
            if (pos + n > data.length) throw new IOException("message too short");
            byte[] b = java.util.Arrays.copyOfRange(data, pos, pos + n);
            pos += n;
            return b;
        }

        byte[] buffer() throws IOException { return bytes((int) uint()); }

        String string() throws IOException { return new String(buffer(), StandardCharsets.UTF_8); }

        String string8() throws IOException { return new String(bytes(int8()), StandardCharsets.UTF_8); }

        byte[] buffer24() throws IOException { int n = (int8() << 16) | int16(); return bytes(n); }

        byte[] rest() throws IOException { return bytes(data.length - pos); }
    }

    /** The types of schema.txt: name to ordered fields (name, type). */
    static final class Schema {
        final Map<String, List<String[]>> types = new java.util.HashMap<>();
        /** code to {handler, kind, request, reply} */
        final Map<Integer, String[]> commands = new java.util.HashMap<>();

        static Schema parse(List<String> lines) {
            Schema s = new Schema();
            boolean inTypes = false;
            for (String line : lines) {
                if (line.startsWith("# types")) { inTypes = true; continue; }
                if (line.startsWith("#") || line.isEmpty()) continue;
                String[] c = line.split("\t");
                if (inTypes) {
                    List<String[]> fields = new ArrayList<>();
                    if (c.length > 1) {
                        for (String f : c[1].split(";")) {
                            int i = f.indexOf(':');
                            fields.add(new String[]{f.substring(0, i), f.substring(i + 1)});
                        }
                    }
                    s.types.put(c[0], fields);
                } else {
                    s.commands.put(Integer.parseInt(c[0]), new String[]{c[1], c[2], c[3], c[4]});
                }
            }
            return s;
        }

        /** Splits "a,list<b,c>,d" at the top-level commas. */
        static List<String> split(String s) {
            List<String> out = new ArrayList<>();
            if (s.equals("none")) return out;
            int depth = 0, start = 0;
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '<') depth++;
                else if (ch == '>') depth--;
                else if (ch == ',' && depth == 0) { out.add(s.substring(start, i)); start = i + 1; }
            }
            out.add(s.substring(start));
            return out;
        }

        private static String inner(String t) { return t.substring(t.indexOf('<') + 1, t.length() - 1); }

        /**
         * Writes a JSON value as the given type. A missing object or string is null; a missing
         * list or map is empty, so that reference data always carries its lists.
         */
        void write(Writer w, String type, JsonElement v) {
            boolean missing = v == null || v.isJsonNull();
            switch (type) {
                case "int": case "long": w.svar(missing ? 0 : v.getAsLong()); return;
                case "bool": w.int8(!missing && v.getAsBoolean() ? 1 : 0); return;
                case "double": w.dbl(missing ? 0 : v.getAsDouble()); return;
                default:
            }
            if (type.startsWith("list<")) {
                w.int8(1);
                JsonArray a = missing ? new JsonArray() : v.getAsJsonArray();
                w.uint(a.size());
                for (JsonElement e : a) write(w, inner(type), e);
                return;
            }
            if (type.startsWith("map<")) {
                w.int8(1);
                JsonObject o = missing ? new JsonObject() : v.getAsJsonObject();
                w.uint(o.size());
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    write(w, "string", new JsonPrimitive(e.getKey()));
                    write(w, "string", e.getValue());
                }
                return;
            }
            if (missing) { w.int8(0); return; }
            List<String[]> union = types.get(type);
            if (union != null && union.size() == 1 && union.get(0)[0].equals("@")) {
                // One of several kinds: 1 + the kind's index, then that kind's fields.
                List<String> kinds = java.util.Arrays.asList(union.get(0)[1].split("\\|"));
                String kind = v.getAsJsonObject().get("Kind").getAsString();
                w.int8(1 + kinds.indexOf(kind));
                for (String[] f : types.get(kind)) write(w, f[1], v.getAsJsonObject().get(f[0]));
                return;
            }
            w.int8(1);
            if (type.startsWith("kv<")) {
                List<String> kv = split(inner(type));
                JsonArray pair = v.getAsJsonArray();
                write(w, kv.get(0), pair.get(0));
                write(w, kv.get(1), pair.get(1));
                return;
            }
            switch (type) {
                case "string": w.string(v.getAsString()); return;
                case "date": w.svar(Dates.parse(v)); return;
                case "bytes": w.buffer(Base64.getDecoder().decode(v.getAsString())); return;
                case "int?": case "long?": w.svar(v.getAsLong()); return;
                case "bool?": w.int8(v.getAsBoolean() ? 1 : 0); return;
                case "double?": w.dbl(v.getAsDouble()); return;
                default:
            }
            List<String[]> fields = types.get(type);
            if (fields == null) throw new IllegalStateException("no type " + type);
            JsonObject o = v.getAsJsonObject();
            for (String[] f : fields) write(w, f[1], o.get(f[0]));
        }

        /** Reads a value of the given type as JSON (dates as epoch milliseconds, bytes as Base64). */
        JsonElement read(Reader r, String type) throws IOException {
            switch (type) {
                case "int": case "long": return new JsonPrimitive(r.svar());
                case "bool": return new JsonPrimitive(r.int8() != 0);
                case "double": return new JsonPrimitive(r.dbl());
                default:
            }
            int present = r.int8();
            if (present == 0) return JsonNull.INSTANCE;
            List<String[]> union = types.get(type);
            if (union != null && union.size() == 1 && union.get(0)[0].equals("@")) {
                String kind = union.get(0)[1].split("\\|")[present - 1];
                JsonObject o = new JsonObject();
                o.addProperty("Kind", kind);
                for (String[] f : types.get(kind)) o.add(f[0], read(r, f[1]));
                return o;
            }
            if (type.startsWith("list<")) {
                JsonArray a = new JsonArray();
                long n = r.uint();
                for (long i = 0; i < n; i++) a.add(read(r, inner(type)));
                return a;
            }
            if (type.startsWith("map<")) {
                JsonObject o = new JsonObject();
                long n = r.uint();
                for (long i = 0; i < n; i++) {
                    JsonElement k = read(r, "string");
                    o.add(k.isJsonNull() ? "" : k.getAsString(), read(r, "string"));
                }
                return o;
            }
            if (type.startsWith("kv<")) {
                List<String> kv = split(inner(type));
                JsonArray pair = new JsonArray();
                pair.add(read(r, kv.get(0)));
                pair.add(read(r, kv.get(1)));
                return pair;
            }
            switch (type) {
                case "string": return new JsonPrimitive(r.string());
                case "date": case "int?": case "long?": return new JsonPrimitive(r.svar());
                case "bytes": return new JsonPrimitive(Base64.getEncoder().encodeToString(r.buffer()));
                case "bool?": return new JsonPrimitive(r.int8() != 0);
                case "double?": return new JsonPrimitive(r.dbl());
                default:
            }
            List<String[]> fields = types.get(type);
            if (fields == null) throw new IllegalStateException("no type " + type);
            JsonObject o = new JsonObject();
            for (String[] f : fields) o.add(f[0], read(r, f[1]));
            return o;
        }
    }

    /** Dates in the seed are ISO-8601 strings or epoch milliseconds. */
    static final class Dates {
        static long parse(JsonElement v) {
            JsonPrimitive p = v.getAsJsonPrimitive();
            return p.isNumber() ? p.getAsLong() : java.time.Instant.parse(p.getAsString()).toEpochMilli();
        }
    }

    private Wire() { }
}
