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
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the web image search that the album picture screen scrapes
 * (com.prisario.music.model.image.GoogleImageSearch, base address https://www.google.com/search).
 * It searches the images of one folder: {@code GET /search?...&q=words} answers an HTML page with
 * an {@code <img src="http://127.0.0.1:port/images/NAME">} for every image whose file name shares a
 * word with the query, best matches first; {@code GET /images/NAME} serves that image. Point the
 * client at it with {@code GoogleImageSearch.setBaseUrl(server.getSearchUrl())}.
 */
public class ImageSearchServer {

    private static final String[] IMAGE_TYPES = {"png", "jpg", "jpeg", "gif", "webp", "bmp"};

    private final File folder;
    private final HttpServer server;

    /**
     * Starts serving the images of {@code folder} on 127.0.0.1 at a free port.
     */
    public ImageSearchServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", this::search);
        server.createContext("/images/", this::image);
        server.start();
    }

    /**
     * The search address, the client's base address.
     */
    public String getSearchUrl() {
        return getBaseUrl() + "/search";
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static int score(String fileName, Set<String> queryWords) {
        int score = 0;
        for (String word : words(baseName(fileName))) {
            if (queryWords.contains(word)) {
                score++;
            }
        }
        return score;
    }

    private static String query(URI uri) {
        String raw = uri.getRawQuery();
        if (raw == null) {
            return "";
        }
        for (String pair : raw.split("&")) {
            if (pair.startsWith("q=")) {
                return URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private void search(HttpExchange exchange) throws IOException {
        Set<String> queryWords = words(query(exchange.getRequestURI()));
        List<String> found = new ArrayList<>();
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                if (Arrays.asList(IMAGE_TYPES).contains(extension(name)) && new File(folder, name).isFile()
                        && score(name, queryWords) > 0) {
                    found.add(name);
                }
            }
        }
        found.sort(Comparator.comparingInt((String name) -> -score(name, queryWords))
                .thenComparing(Comparator.naturalOrder()));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Images</title></head><body>\n");
        for (String name : found) {
            String address = getBaseUrl() + "/images/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
            page.append("<a href=\"").append(address).append("\"><img alt=\"").append(baseName(name))
                    .append("\" src=\"").append(address).append("\"></a>\n");
        }
        page.append("</body></html>\n");
        send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/images/".length()),
                StandardCharsets.UTF_8);
        File file = new File(folder, name);
        if (name.contains("/") || name.contains("\\") || !file.isFile()
                || !Arrays.asList(IMAGE_TYPES).contains(extension(name))) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = extension(name).equals("jpg") ? "jpeg" : extension(name);
        send(exchange, 200, "image/" + type, Files.readAllBytes(file.toPath()));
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
