/*
 * Guesses the character set of a text file by running a chain of cpdetector detectors over the
 * file's URL, and falls back to UTF-8 when nothing is detected or detection throws.
 */
package app.lyric;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.nio.charset.Charset;

public class CharsetDetector {
    private final static CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();

    static {
        // The proxy consults detectors in the order they are added: Unicode byte-order marks
        // first, then jchardet, then the parsing detector, with the ASCII detector last.
        detector.add(UnicodeDetector.getInstance());
        detector.add(JChardetFacade.getInstance());
        detector.add(new ParsingDetector(false));
        detector.add(ASCIIDetector.getInstance());
    }

    /**
     * 获取文本文件的字符集
     *
     * @param path 文本文件
     * @return 字符集
     */
    public static String detectCharset(String path) {
        try {
            Charset charset = detector.detectCodepage(new File(path).toURI().toURL());
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }
}
