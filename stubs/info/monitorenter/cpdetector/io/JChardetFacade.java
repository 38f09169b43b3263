// Stand-in for cpdetector's JChardetFacade (cpdetector is not on Maven Central): guesses the charset from the whole
// text, handing it to juniversalchardet's UniversalDetector.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

public class JChardetFacade implements ICodepageDetector {

    private static final JChardetFacade INSTANCE = new JChardetFacade();

    public static JChardetFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return CodepageDetectorProxy.forName(UniversalDetector.detectCharset(in));
        }
    }
}
