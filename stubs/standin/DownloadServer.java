package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's file server (https://appfiles.example/musicplayer/): the update file
 * {@code app_update.xml} that com.prisario.music.model.download.DownloadHelper checks before every
 * download, and the skin pictures that the skin lists download (app.adapter.ThemeAdapter,
 * app.adapter.SkinAdapter). It serves the files of one folder by their path under it,
 * {@code GET /PATH}, answering 404 for a missing file and a 206 part for a {@code Range: bytes=N-}
 * request (how an interrupted download goes on). Point the client at it with
 * {@code DownloadHelper.setBaseUrl(server.getBaseUrl())}.
 */
public class DownloadServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File folder;
    private final HttpServer server;

    /**
     * Starts serving the files of {@code folder} on 127.0.0.1 at a free port.
     */
    public DownloadServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * The address of the folder, ending in "/".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        File file = new File(folder, path);
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        long length = file.length();
        long start = 0;
        boolean partial = false;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher != null && matcher.matches()) {
            start = Long.parseLong(matcher.group(1));
            partial = true;
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type",
                path.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream");
        long count = length - start;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(partial ? 206 : 200, head || count == 0 ? -1 : count);
        if (head || count == 0) {
            exchange.close();
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
