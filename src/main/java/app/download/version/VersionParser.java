/*
 * Reads a version XML stream with a pull parser and returns at the first item element, taking its
 * app_version attribute as the version code. A missing item or a parse error leaves the code at 0,
 * which VersionChecker treats as a failed check.
 */
package app.download.version;

import android.util.Xml;

import com.lb.library.Logger;
import com.lb.library.ValueUtils;
import com.lb.library.http.ResponseParser;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class VersionParser implements ResponseParser<VersionInfo> {


    @Override
    public VersionInfo parse(InputStream response, String status) {

        VersionInfo update = new VersionInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(response, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("item".equals(parser.getName())) {
                            // Returns at the first item element, so any later items are ignored;
                            // for example, app_version="12" sets 12.
                            update.setVersionCode(ValueUtils.parseInt(parser.getAttributeValue(null, "app_version"), 0));
                            return update;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error("SampleLog", "APP更新版本号-解析报错: ");
        }
        return update;
    }

}
