/*
 * Stand-in for the app's S3 store of videos and audio (bucket AWSVideoBucket), which can't be had:
 * a small HTTP server on this machine that speaks the part of S3 the app's S3 client uses, in path
 * style. PUT /bucket/key stores the body (a body the client sends in signed chunks, aws-chunked, is
 * decoded) and answers its MD5 as the ETag; GET /bucket/key answers the stored object. A request is
 * served only when its Authorization names the access key of the storage token that the stand-in
 * server hands out at the time (command 60, its state's table GetAWSTokenResult), read from that state. The
 * app reaches it through its "AwsS3Endpoint" setting. It starts with the seed's objects, the files
 * under stubs/server/files/s3 (bucket/key) that the seed's log entries name. The npm package s3rver
 * was tried first: it stores a chunked body as it came, signatures and all, so the app could not
 * read its videos back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class S3StandIn {

    private final HttpServer m_server;
    private final SiteState m_state;
    private final Map<String, byte[]> m_objects = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1 at port (0 for a free one) for requests signed with the access key of state's storage token. */
    public S3StandIn(int port, SiteState state) throws IOException {
        m_state = state;
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public int port() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    /** Stores each file under folder as the object bucket/key that its path below folder names. */
    public void seed(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                m_objects.put(folder.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
    }

    /** The object stored under bucket and key, or null. */
    public byte[] object(String bucket, String key) {
        return m_objects.get(bucket + "/" + key);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String path = ex.getRequestURI().getPath().substring(1);
            String key = m_state.storageAccessKey();
            if (auth == null || key == null || !(auth.contains("Credential=" + key + "/") || auth.startsWith("AWS " + key + ":"))) {
                answer(ex, 403, error("InvalidAccessKeyId"), null);
            } else if (ex.getRequestMethod().equals("PUT")) {
                byte[] body = readAll(ex.getRequestBody());
                if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                    body = unchunk(body);
                }
                m_objects.put(path, body);
                answer(ex, 200, new byte[0], body);
            } else if (ex.getRequestMethod().equals("GET") && m_objects.containsKey(path)) {
                answer(ex, 200, m_objects.get(path), m_objects.get(path));
            } else {
                answer(ex, 404, error("NoSuchKey"), null);
            }
        } finally {
            ex.close();
        }
    }

    /** An aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n", the data, "\r\n", up to a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') lineEnd++;
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.substring(0, header.indexOf(';')), 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, byte[] body, byte[] object) throws IOException {
        if (object != null) {
            ex.getResponseHeaders().add("ETag", "\"" + md5(object) + "\"");
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        } else {
            ex.getResponseHeaders().add("Content-Type", "application/xml");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] error(String code) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
