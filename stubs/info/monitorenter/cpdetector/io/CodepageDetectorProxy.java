// Stand-in for cpdetector's CodepageDetectorProxy (cpdetector is not on Maven Central): asks its detectors in the
// order they were added and answers with the first charset one of them finds, or null when none does.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodepageDetectorProxy {

    private static final CodepageDetectorProxy INSTANCE = new CodepageDetectorProxy();

    private final List<ICodepageDetector> detectors = new ArrayList<>();

    public static CodepageDetectorProxy getInstance() {
        return INSTANCE;
    }

    public void add(ICodepageDetector detector) {
        detectors.add(detector);
    }

    public Charset detectCodepage(URL url) throws IOException {
        for (ICodepageDetector detector : detectors) {
            Charset charset = detector.detectCodepage(url);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }

    /** The first bytes (at most max) of the text at url. */
    static byte[] readHead(URL url, int max) throws IOException {
        try (InputStream in = url.openStream()) {
            byte[] buffer = new byte[max];
            int length = 0;
            int read;
            while (length < max && (read = in.read(buffer, length, max - length)) != -1) {
                length += read;
            }
            return Arrays.copyOf(buffer, length);
        }
    }

    /** The charset of that name, or null when the name is null, not a charset name, or not supported here. */
    static Charset forName(String name) {
        try {
            return name != null && Charset.isSupported(name) ? Charset.forName(name) : null;
        } catch (IllegalArgumentException notAName) {
            return null;
        }
    }
}
