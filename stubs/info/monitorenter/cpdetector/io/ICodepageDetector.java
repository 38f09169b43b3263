// Stand-in for cpdetector's ICodepageDetector (cpdetector is not on Maven Central): one way of telling a text's
// charset.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

public interface ICodepageDetector {

    /** The charset of the text at url, or null when this detector can't tell. */
    Charset detectCodepage(URL url) throws IOException;
}
