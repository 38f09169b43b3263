// Stand-in for cpdetector's ASCIIDetector (cpdetector is not on Maven Central): a text with no byte above 0x7f is
// US-ASCII.
package info.monitorenter.cpdetector.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ASCIIDetector implements ICodepageDetector {

    private static final ASCIIDetector INSTANCE = new ASCIIDetector();

    public static ASCIIDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = new BufferedInputStream(url.openStream())) {
            int b;
            while ((b = in.read()) != -1) {
                if (b > 0x7f) {
                    return null;
                }
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
