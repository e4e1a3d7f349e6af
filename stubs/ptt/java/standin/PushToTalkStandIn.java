/*
 * Stand-in for the push-to-talk server, which can't be had. It speaks the app's push-to-talk link
 * (app.audio.PushToTalkController and the app/protocol handlers) over the same framing and secure
 * session as the stand-in server (MobileGuardStandIn's link, secure-session code 7, with this
 * server's own key pair in stubs/ptt; the public half is the app's res/raw/pushtotalkserver_publickey):
 * identify (0) with the access key the stand-in server hands out (214, the seed's PttAccessKeys),
 * keep-alive (1), want to talk and the channel lock (3), give up (5), members (8), switch channel
 * (12), busy (13), and the pushes the state calls for: reset (2) to a link replaced by a newer one
 * of the same user, lock granted to a waiting member (4), listening port confirmed (6), members
 * joining and leaving (9), the talker (10) and the lock taken back by a member of higher level (11).
 * Each channel of the seed (GetUserPttChannelsResult) has a UDP port on 127.0.0.1 and an AES key:
 * a member's heartbeat (0x01 and its id) gives its address, and the encrypted audio frames of the
 * lock holder (0x03, id, session, counter, length, data) go to the other members, not busy, without
 * the type byte, as the app's playback reads them.
 *
 *   java -cp <classes>:gson.jar:bcprov-jdk18on.jar standin.PushToTalkStandIn [port] [seed.json]
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushToTalkStandIn implements MobileGuardStandIn.Answerer {

    static final int SECURE_SESSION = 7;
    static final int KEEP_ALIVE_SECONDS = 30;

    private final JsonObject m_seed;
    private final MobileGuardStandIn m_link;
    private final Map<String, Channel> m_channels = new LinkedHashMap<>();
    private final Map<SiteState.Session, Member> m_members = new HashMap<>();
    private int m_nextMemberId = 1;
    /** Every command received (code, user, and the channel joined by 0 and 12) and every frame relayed (to whom), for a reader or a test. */
    public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<>());

    /** One talk group: its UDP port and key, the lock holder and who waits for the lock. */
    final class Channel {
        final String id;
        final String name;
        final DatagramSocket socket;
        final byte[] key = new byte[16];
        Member talker;
        final List<Member> waiting = new ArrayList<>();

        Channel(String id, String name) throws IOException {
            this.id = id;
            this.name = name;
            this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            new SecureRandom().nextBytes(key);
            Thread t = new Thread(this::relay, "push-to-talk audio " + id);
            t.setDaemon(true);
            t.start();
        }

        List<Member> members() {
            List<Member> out = new ArrayList<>();
            for (Member m : m_members.values()) if (m.channel == this) out.add(m);
            return out;
        }

        private void relay() {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                    heard(this, Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
                } catch (IOException e) {
                    // closed
                }
            }
        }
    }

    /** A signed-on link: its user, channel, level and busy flag, audio address and pushes to send. */
    final class Member {
        final int id = m_nextMemberId++;
        final SiteState.Session session;
        String userId;
        String displayName;
        Channel channel;
        int level;
        boolean busy;
        boolean listening;
        SocketAddress audio;
        final List<Object[]> pushes = new ArrayList<>();

        Member(SiteState.Session session) { this.session = session; }

        void push(int code, byte[] data) { pushes.add(new Object[] {code, data}); }
    }

    public PushToTalkStandIn(Path seed, Path privateKey, Path publicKey) throws Exception {
        m_seed = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement list : m_seed.getAsJsonObject("tables").getAsJsonArray("GetUserPttChannelsResult")) {
            for (JsonElement c : list.getAsJsonObject().getAsJsonArray("Channels")) {
                String id = c.getAsJsonObject().get("Id").getAsString();
                if (!m_channels.containsKey(id)) m_channels.put(id, new Channel(id, c.getAsJsonObject().get("Name").getAsString()));
            }
        }
        m_link = new MobileGuardStandIn(null, this, SECURE_SESSION, privateKey, publicKey);
    }

    /** The folder of this stand-in's keys (stubs/ptt) and the stand-in server's seed it shares. */
    public static PushToTalkStandIn fromFolders(Path folder, Path seed) throws Exception {
        return new PushToTalkStandIn(seed, folder.resolve("ptt-private-key.pem"), folder.resolve("ptt-public-key.pem"));
    }

    /** Listens on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        return m_link.start(port);
    }

    public void stop() throws IOException {
        m_link.stop();
        for (Channel c : m_channels.values()) c.socket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7011;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        PushToTalkStandIn server = fromFolders(Paths.get("stubs/ptt"), seed);
        System.out.println("push-to-talk stand-in on 127.0.0.1:" + server.start(port));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // The link's commands

    @Override
    public synchronized byte[] answer(SiteState.Session session, int code, byte[] data) throws IOException {
        Member m = m_members.get(session);
        Wire.Reader r = new Wire.Reader(data);
        Wire.Writer w = new Wire.Writer();
        if (code == 0) {
            identify(session, r, w);
        } else if (code == 1) {
            // keep-alive: empty reply
        } else if (m == null) {
            throw new IOException("command " + code + " before identify");
        } else if (code == 3) {
            w.int8(wantToTalk(m) ? 1 : 0);
        } else if (code == 5) {
            giveUp(m);
            w = null;
        } else if (code == 8) {
            List<String> names = new ArrayList<>();
            for (long n = r.uint(); n > 0; n--) names.add(optString(r));
            w.uint(names.size());
            for (String name : names) {
                optString(w, name);
                Channel c = m_channels.get(name);
                items(w, c != null ? c.members() : new ArrayList<>());
            }
        } else if (code == 12) {
            String channel = optString(r);
            m.level = (int) r.svar();
            m.busy = r.int8() != 0;
            join(m, m_channels.get(channel));
            packetData(w, m);
        } else if (code == 13) {
            m.busy = r.int8() != 0;
            w = null;
        } else {
            throw new IOException("unknown command " + code);
        }
        m = m_members.get(session);
        log.add(code + " " + (m != null ? m.userId + (code == 0 || code == 12 ? " " + (m.channel != null ? m.channel.id : null) : "") : null));
        deliverLater();
        return w != null ? w.get() : null;
    }

    /**
     * Code 0: client id, access key, display name, user id and channel, each a nullable string.
     * An unknown access key is refused (service not allowed); a user already on line on another
     * link is reset there (2) and continues here.
     */
    private void identify(SiteState.Session session, Wire.Reader r, Wire.Writer w) throws IOException {
        session.deviceId = optString(r);
        String accessKey = optString(r);
        String displayName = optString(r);
        optString(r);
        String channel = optString(r);
        String userId = null;
        for (JsonElement e : m_seed.getAsJsonObject("tables").getAsJsonArray("PttAccessKeys")) {
            if (e.getAsJsonObject().get("Key").getAsString().equals(accessKey)) userId = e.getAsJsonObject().get("UserID").getAsString();
        }
        w.svar(KEEP_ALIVE_SECONDS);
        if (userId == null) {
            w.int8(0);
            w.svar(-1);
            w.svar(0);
            w.int8(0);
            w.int8(0);
            w.int8(0);
            return;
        }
        for (Member old : m_members.values()) {
            if (userId.equals(old.userId)) {
                leave(old);
                old.userId = null;
                old.push(2, new byte[0]);
            }
        }
        Member m = new Member(session);
        m.userId = userId;
        session.userId = userId;
        m.displayName = displayName != null ? displayName : userName(userId);
        m_members.put(session, m);
        join(m, m_channels.get(channel));
        packetData(w, m);
    }

    /** The member's channel as the app reads it (PacketData): allowed, id, UDP port, key, can talk, recorded. */
    private void packetData(Wire.Writer w, Member m) {
        w.int8(1);
        w.svar(m.id);
        w.svar(m.channel != null ? m.channel.socket.getLocalPort() : 0);
        w.int8(m.channel != null ? 1 : 0);
        if (m.channel != null) w.buffer(m.channel.key);
        w.int8(1);
        w.int8(0);
    }

    /** Code 3: the lock is granted when free, held by the member, or held by a member of lower level (taken back: 11). */
    private boolean wantToTalk(Member m) {
        Channel c = m.channel;
        if (c == null) return false;
        if (c.talker != null && c.talker != m && c.talker.level >= m.level) {
            if (!c.waiting.contains(m)) c.waiting.add(m);
            return false;
        }
        if (c.talker != null && c.talker != m) c.talker.push(11, new byte[0]);
        grant(c, m);
        return true;
    }

    /** Code 5, or a member leaving: the lock goes to the first member waiting for it (4), else none talks. */
    private void giveUp(Member m) {
        Channel c = m.channel;
        if (c == null) return;
        c.waiting.remove(m);
        if (c.talker != m) return;
        c.talker = null;
        if (!c.waiting.isEmpty()) {
            Member next = c.waiting.remove(0);
            next.push(4, new byte[0]);
            grant(c, next);
        } else {
            talker(c);
        }
    }

    private void grant(Channel c, Member m) {
        c.waiting.remove(m);
        c.talker = m;
        talker(c);
    }

    /** Push 10 to the channel's members: the talker, or none. */
    private void talker(Channel c) {
        Wire.Writer w = new Wire.Writer();
        item(w, c.talker);
        for (Member other : c.members()) other.push(10, w.get());
    }

    private void join(Member m, Channel c) {
        if (m.channel == c) return;
        leave(m);
        m.channel = c;
        m.listening = false;
        m.audio = null;
        if (c != null) members(c, m, false);
    }

    private void leave(Member m) {
        Channel c = m.channel;
        if (c == null) return;
        giveUp(m);
        m.channel = null;
        members(c, m, true);
    }

    /** Push 9 to the channel's other members: one change, the member leaving or joining. */
    private void members(Channel c, Member m, boolean leaving) {
        Wire.Writer w = new Wire.Writer();
        w.uint(1);
        optString(w, c.id);
        List<Member> one = new ArrayList<>();
        one.add(m);
        items(w, leaving ? one : new ArrayList<>());
        items(w, leaving ? new ArrayList<>() : one);
        for (Member other : c.members()) if (other != m) other.push(9, w.get());
    }

    private void items(Wire.Writer w, List<Member> members) {
        w.uint(members.size());
        for (Member m : members) item(w, m);
    }

    /** A member as the app reads it: present, id, display name, user id; or absent. */
    private static void item(Wire.Writer w, Member m) {
        w.int8(m != null ? 1 : 0);
        if (m == null) return;
        w.svar(m.id);
        optString(w, m.displayName);
        optString(w, m.userId);
    }

    @Override
    public synchronized void pushAnswered(SiteState.Session session, int code, byte[] data) {
        log.add("answered " + code);
    }

    @Override
    public synchronized List<Object[]> duePushes(SiteState.Session session) {
        Member m = m_members.get(session);
        if (m == null) return new ArrayList<>();
        List<Object[]> out = new ArrayList<>(m.pushes);
        m.pushes.clear();
        return out;
    }

    @Override
    public synchronized void connectionClosed(SiteState.Session session) {
        Member m = m_members.remove(session);
        if (m != null) leave(m);
        deliverLater();
    }

    /** Pushes for other links go out from another thread, after the reply on this one. */
    private void deliverLater() {
        Thread t = new Thread(m_link::deliverPushes, "push-to-talk pushes");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------------------------------
    // Audio

    /**
     * A datagram on a channel's port: a heartbeat (1) or playback keep-alive (2) with the member's
     * id gives its address, and the first heartbeat is confirmed (6); an audio frame (3) of the
     * lock holder goes to the other members that listen and are not busy.
     */
    synchronized void heard(Channel c, byte[] d, SocketAddress from) throws IOException {
        if (d.length < 5) return;
        int id = ((d[1] & 0xff) << 24) | ((d[2] & 0xff) << 16) | ((d[3] & 0xff) << 8) | (d[4] & 0xff);
        Member m = null;
        for (Member x : m_members.values()) if (x.id == id && x.channel == c) m = x;
        if (m == null) return;
        if (d[0] == 1 || d[0] == 2) {
            m.audio = from;
            if (d[0] == 1 && !m.listening) {
                m.listening = true;
                m.push(6, new byte[0]);
                deliverLater();
            }
        } else if (d[0] == 3 && c.talker == m) {
            byte[] frame = Arrays.copyOfRange(d, 1, d.length);
            for (Member other : c.members()) {
                if (other != m && other.audio != null && !other.busy) {
                    c.socket.send(new DatagramPacket(frame, frame.length, other.audio));
                    log.add("relayed " + m.userId + " to " + other.userId);
                }
            }
        }
    }

    /**
     * A member signed on without the app's link, e.g. a second handset in a test: it joins the
     * channel with the access key, and listens at the address of its heartbeat. Returns its id
     * and the channel's UDP port.
     */
    public synchronized int[] join(String accessKey, String channel) throws IOException {
        Wire.Writer request = new Wire.Writer();
        for (String s : new String[] {"handset", accessKey, null, null, channel}) optString(request, s);
        Wire.Reader reply = new Wire.Reader(answer(new SiteState.Session(), 0, request.get()));
        reply.svar();
        reply.int8();
        return new int[] {(int) reply.svar(), (int) reply.svar()};
    }

    /** A member joined by join (its id) asks for the channel lock (3) or gives it up (5); returns whether it holds it. */
    public synchronized boolean talk(int memberId, boolean wanted) throws IOException {
        for (Map.Entry<SiteState.Session, Member> e : new ArrayList<>(m_members.entrySet())) {
            if (e.getValue().id == memberId) {
                byte[] reply = answer(e.getKey(), wanted ? 3 : 5, new byte[0]);
                return reply != null && reply[0] == 1;
            }
        }
        return false;
    }

    /** The channel's AES key, which its members get at identify. */
    public synchronized byte[] channelKey(String channel) {
        return m_channels.get(channel).key.clone();
    }

    private String userName(String userId) {
        for (JsonElement e : m_seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (userId.equals(u.get("Id").getAsString())) return u.get("Firstname").getAsString() + " " + u.get("Lastname").getAsString();
        }
        return userId;
    }

    private static String optString(Wire.Reader r) throws IOException {
        return r.int8() != 0 ? r.string() : null;
    }

    private static void optString(Wire.Writer w, String s) {
        w.int8(s != null ? 1 : 0);
        if (s != null) w.string(s);
    }
}
