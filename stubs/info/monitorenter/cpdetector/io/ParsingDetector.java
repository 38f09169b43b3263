// Stand-in for cpdetector's ParsingDetector (cpdetector is not on Maven Central): reads the charset a text declares
// for itself (an XML encoding="..." or an HTML charset=...) near its start.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsingDetector implements ICodepageDetector {

    private static final Pattern DECLARATION = Pattern.compile("(?i)\\b(?:encoding|charset)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)");

    public ParsingDetector(boolean verbose) {
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        String head = new String(CodepageDetectorProxy.readHead(url, 1024), StandardCharsets.ISO_8859_1);
        Matcher matcher = DECLARATION.matcher(head);
        return matcher.find() ? CodepageDetectorProxy.forName(matcher.group(1)) : null;
    }
}
