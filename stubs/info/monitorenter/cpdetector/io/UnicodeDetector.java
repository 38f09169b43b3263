// Stand-in for cpdetector's UnicodeDetector (cpdetector is not on Maven Central): tells a Unicode text by its byte
// order mark, read by juniversalchardet.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

public class UnicodeDetector implements ICodepageDetector {

    private static final UnicodeDetector INSTANCE = new UnicodeDetector();

    public static UnicodeDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        return CodepageDetectorProxy.forName(UniversalDetector.detectCharsetFromBOM(CodepageDetectorProxy.readHead(url, 4)));
    }
}
