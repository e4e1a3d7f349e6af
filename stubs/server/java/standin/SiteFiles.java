/*
 * Stand-in for the back-end server's site files, which can't be had: the stand-in server's HTTP
 * face on this machine, in its process and on its state. The app downloads a site's files by
 * HTTP from its "ServerHost" + "ServerBase" settings, a "~/<path>" URL from
 * <ServerHost>/<ServerBase>/<path> (floor-map and campaign-map pictures, element icons, uploaded
 * photos). GET /<BASE>/<path> answers the file uploaded to the stand-in under "~/<path>" (command
 * 104, kept in its state's "files"), else the seed's site file kept under stubs/server/files/<path>
 * (plain placeholder pictures the seed's rows name); anything else is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class SiteFiles implements HttpHandler {

    /** The path under which the files are served: the app's ServerBase. */
    public static final String BASE = "mpost";

    private final SiteState m_state;
    private final Path m_folder;

    /** Serves state's uploads and the files under folder. */
    SiteFiles(SiteState state, Path folder) {
        m_state = state;
        m_folder = folder.toAbsolutePath().normalize();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String prefix = "/" + BASE + "/";
            byte[] body = null;
            if (ex.getRequestMethod().equals("GET") && path.startsWith(prefix)) {
                String relative = path.substring(prefix.length());
                body = m_state.file("~/" + relative);
                Path file = m_folder.resolve(relative).normalize();
                if (body == null && file.startsWith(m_folder) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }
}
