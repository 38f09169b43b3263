package app.lyric;

import e.a.a.a.e_2;
import e.a.a.a.f_2;
import e.a.a.a.g;

import java.net.URL;
import java.nio.charset.Charset;

public class CharsetDetector {
    private final static e.a.a.a.c_2 detector = e.a.a.a.c_2.e();

    static {
        detector.c(g.c());
        detector.c(e_2.e());
        detector.c(new f_2(false));
        detector.c(e.a.a.a.a_2.c());
    }

    /**
     * 获取文本文件的字符集
     *
     * @param path 文本文件
     * @return 字符集
     */
    public static String detectCharset(String path) {
        try {
            Charset charset = detector.b(new URL("file://" + path));
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to UTF-8 when nothing is detected or any exception occurs.
        return "UTF-8";
    }
}
