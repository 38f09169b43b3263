package com.prisario.music.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap in place with RenderScript's intrinsic blur (radius 1 to 25). Any failure,
 * including a device or host without RenderScript, comes out as an RSRuntimeException, so callers
 * can fall back to {@link FastBlur}.
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } catch (RSRuntimeException e) {
            throw e;
        } catch (RuntimeException | LinkageError e) {
            throw new RSRuntimeException(String.valueOf(e));
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
