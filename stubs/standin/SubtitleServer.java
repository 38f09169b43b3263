package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the online subtitle search that the video player's subtitle download uses
 * (com.prisario.mediaplayer.subtitle.download.SubtitleDownloader, server address setting
 * "server_url", default http://127.0.0.1:8090/subtitles). It searches the subtitle files of one
 * folder, kept in a subfolder per language code ({@code folder/en/Movie.srt},
 * {@code folder/fr/Movie.srt}):
 * {@code GET /subtitles/search?query=words&languages=en,fr} answers a JSON array of
 * {@code {"name", "language", "size", "url"}} for every .srt, .vtt, .lrc, .ass, .ssa or .txt file of
 * the languages asked for (all when none) whose name shares a word with the query, best matches
 * first; "url" is relative to the server address, {@code files/LANG/NAME}, and
 * {@code GET /subtitles/files/LANG/NAME} serves that file. Point the client at it with
 * {@code SubtitleDownloader.setServerUrl(server.getServerUrl())}.
 */
public class SubtitleServer {

    private static final String[] SUBTITLE_TYPES = {"srt", "vtt", "lrc", "ass", "ssa", "txt"};
    private static final String ROOT = "/subtitles";

    private final File folder;
    private final HttpServer server;

    /**
     * Starts serving the subtitles of {@code folder} on 127.0.0.1 at a free port.
     */
    public SubtitleServer(File folder) throws IOException {
        this(folder, 0);
    }

    /**
     * Starts serving on 127.0.0.1 at {@code port} (0: a free one; 8090 answers the client's
     * default address).
     */
    public SubtitleServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT + "/search", this::search);
        server.createContext(ROOT + "/files/", this::file);
        server.start();
    }

    /**
     * The server address, the client's setting.
     */
    public String getServerUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static int score(String fileName, Set<String> queryWords) {
        int dot = fileName.lastIndexOf('.');
        int score = 0;
        for (String word : words(dot < 0 ? fileName : fileName.substring(0, dot))) {
            if (queryWords.contains(word)) {
                score++;
            }
        }
        return score;
    }

    private static String parameter(URI uri, String key) {
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static boolean isSubtitle(File file) {
        return file.isFile() && Arrays.asList(SUBTITLE_TYPES).contains(extension(file.getName()));
    }

    private static String json(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private void search(HttpExchange exchange) throws IOException {
        Set<String> queryWords = words(parameter(exchange.getRequestURI(), "query"));
        Set<String> wanted = new HashSet<>();
        for (String code : parameter(exchange.getRequestURI(), "languages").split(",")) {
            if (!code.trim().isEmpty()) {
                wanted.add(code.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<File> found = new ArrayList<>();
        File[] languages = folder.listFiles(File::isDirectory);
        if (languages != null) {
            Arrays.sort(languages);
            for (File language : languages) {
                if (!wanted.isEmpty() && !wanted.contains(language.getName().toLowerCase(Locale.ROOT))) {
                    continue;
                }
                File[] files = language.listFiles();
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                for (File file : files) {
                    if (isSubtitle(file) && score(file.getName(), queryWords) > 0) {
                        found.add(file);
                    }
                }
            }
        }
        found.sort((a, b) -> score(b.getName(), queryWords) - score(a.getName(), queryWords));
        StringBuilder body = new StringBuilder("[");
        for (File file : found) {
            String code = file.getParentFile().getName();
            if (body.length() > 1) {
                body.append(',');
            }
            body.append("{\"name\":").append(json(file.getName()))
                    .append(",\"language\":").append(json(new Locale(code).getDisplayLanguage(Locale.ENGLISH)))
                    .append(",\"size\":").append(file.length())
                    .append(",\"url\":").append(json("files/" + encode(code) + "/" + encode(file.getName())))
                    .append('}');
        }
        body.append("]");
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring((ROOT + "/files/").length()).split("/");
        File file = null;
        if (parts.length == 2) {
            String code = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            String name = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            if (!code.isEmpty() && !name.isEmpty() && !code.startsWith(".") && !name.startsWith(".")
                    && !(code + name).contains("/") && !(code + name).contains("\\")) {
                file = new File(new File(folder, code), name);
            }
        }
        if (file == null || !isSubtitle(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}
