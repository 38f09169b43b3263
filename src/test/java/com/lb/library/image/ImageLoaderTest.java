/*
 * Writes a solid-coloured 400x200 PNG to a temp file and loads it through ImageLoader as a 64x64
 * ARGB_8888 request. Native graphics mode gives real encoding, decoding and pixels. The tests
 * check the output size, the colours at the centre and a corner, the effect of a transformer, and
 * a null result for a path with no file.
 */
package com.lb.library.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ImageRequest requestFor(int color) throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        // Each call writes a new temp file, so no two tests share an image path.
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageRequest request = new ImageRequest();
        request.uri = file.getAbsolutePath();
        request.config = Bitmap.Config.ARGB_8888;
        // The 2:1 source must come out exactly 64 by 64.
        request.width = 64;
        request.height = 64;
        return request;
    }

    @Test
    public void decodesAFileAndCutsItToTheRequestedCircle() throws Exception {
        ImageRequest request = requestFor(Color.RED);
        request.skipDiskCache = true;
        Bitmap bitmap = ImageLoader.load(context, request, null, false);
        assertEquals(64, bitmap.getWidth());
        assertEquals(64, bitmap.getHeight());
        // The centre pixel must keep the source colour.
        assertEquals(Color.RED, bitmap.getPixel(32, 32));
        // Pixel (1,1) lies about 43.8 px from the centre (32,32), outside a radius of 32, so it
        // must be fully transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
    }

    @Test
    public void grayscaleTransformerDrainsTheColour() throws Exception {
        ImageRequest request = requestFor(Color.rgb(200, 40, 40));
        // The transformer returned for 2 must make red, green and blue equal, although the source
        // channels 200, 40 and 40 differ.
        request.transformer = ImageLoader.getTransformer(2);
        int pixel = ImageLoader.load(context, request, null, false).getPixel(10, 10);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void aMissingFileGivesNoBitmap() {
        ImageRequest request = new ImageRequest();
        request.uri = "/no/such/cover.png";
        // A path with no file behind it must make load return null rather than throw.
        assertNull(ImageLoader.load(context, request, null, false));
    }
}
