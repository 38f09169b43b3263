import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.prisario.mediaplayer.subtitle.download.SubtitleDownloader;
import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.image.GoogleImageSearch;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric and shows its first screen:
 * mvn -B -q test -Dtest=Start [-Dstart.activity=a.b.SomeActivity] [-Dstart.delay=ms]
 * Prints the visible texts, writes target/start.png. Not a *Test, so plain `mvn test` skips it.
 * A screen that opens another and finishes (the launcher opens the main screen) is followed to the one it opened.
 * -Dstandin=http://127.0.0.1:8090 points subtitle search, album-art search and skin downloads at the stand-in server
 * (java stubs/standin/StandInServer.java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    String standIn = System.getProperty("standin");
    if (standIn != null) {
      SubtitleDownloader.setServerUrl(standIn + "/subtitles");
      GoogleImageSearch.setBaseUrl(standIn + "/search");
      DownloadHelper.setBaseUrl(standIn + "/files/");
    }
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    String name = System.getProperty("start.activity");
    Intent intent = name != null
        ? new Intent().setClassName(pkg, name)
        : RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg); // MAIN/LAUNCHER
    name = intent.getComponent().getClassName();
    Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Intent next;
    while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
      name = next.getComponent().getClassName();
      activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("start.delay", 0))); // simulated time
    View root = activity.getWindow().getDecorView();
    System.out.println("== " + name + " \"" + activity.getTitle() + "\"");
    print(root);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== " + root.getWidth() + "x" + root.getHeight() + " -> target/start.png");
  }

  private static void print(View v) {
    if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
      System.out.println(((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
  }
}
