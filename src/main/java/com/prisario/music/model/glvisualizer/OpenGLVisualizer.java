/*
 * Frames arrive through processFrame on the caller's thread and are resampled into the renderer's
 * sample array. requestRender then has the GL thread draw once, because the view draws only on
 * request. The renderer links a small shader program when the surface is created. Each frame turns
 * the samples into vertices in a direct buffer and draws either one line strip or one segment per
 * sample. The renderer's monitor guards the shared sample array, and the volatile type lets a
 * tap's change reach the GL thread.
 */
package com.prisario.music.model.glvisualizer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES 2 view that draws the music's waveform. There are eight types (0 to 7), two
 * shapes (a line, vertical bars) in four colours; a tap toggles to the next type.
 */
public class OpenGLVisualizer extends GLSurfaceView {

    /**
     * Types 0 to 3 draw a line and 4 to 7 draw bars, each coloured by type % 4; for example, type
     * 5 gives bars in the second colour.
     */
    public static final int TYPE_COUNT = 8;
    /**
     * Every frame is resampled to this many points, whatever its length.
     */
    private static final int POINTS = 256;
    private static final float[][] COLORS = {
            {0.16f, 0.71f, 0.96f}, {0.98f, 0.34f, 0.45f}, {0.45f, 0.86f, 0.38f}, {1.0f, 0.76f, 0.2f}};

    private final WaveRenderer renderer = new WaveRenderer();
    /**
     * Written on the UI thread and read in onDrawFrame on the GL thread.
     */
    private volatile int type;

    public OpenGLVisualizer(Context context) {
        this(context, null);
    }

    public OpenGLVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, since the renderer uses only GLES20 calls.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // Draws only on requestRender, which setType and processFrame call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public int getType() {
        return type;
    }

    /**
     * Types outside 0 to 7 wrap around.
     */
    public void setType(int type) {
        // For example, -1 gives (-1 + 8) % 8 = 7, and 9 gives 1.
        this.type = ((type % TYPE_COUNT) + TYPE_COUNT) % TYPE_COUNT;
        requestRender();
    }

    public void toggle() {
        // From 7 this gives 8, which wraps to 0.
        setType(type + 1);
    }

    /**
     * Takes one waveform frame (unsigned 8-bit samples); while paused the line lies flat.
     */
    public void processFrame(boolean playing, byte[] waveform) {
        // A null frame zeroes all samples, so the line lies flat or the bars have no height.
        renderer.setWaveform(playing ? waveform : null);
        requestRender();
    }

    /**
     * Stops drawing and frees the frame.
     */
    public void release() {
        renderer.setWaveform(null);
    }

    private class WaveRenderer implements Renderer {

        private static final String VERTEX_SHADER =
                "attribute vec2 aPosition;\n"
                        + "void main() {\n"
                        + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "  gl_PointSize = 4.0;\n"
                        + "}\n";
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                        + "uniform vec4 uColor;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = uColor;\n"
                        + "}\n";

        private final float[] samples = new float[POINTS];
        /**
         * Bars need two vertices of two floats per point, so 256 × 4 floats × 4 bytes; the line
         * uses half.
         */
        private final FloatBuffer vertices = ByteBuffer.allocateDirect(POINTS * 4 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        private int program;
        private int positionHandle;
        private int colorHandle;

        /**
         * Picks evenly spaced bytes: a 1024-byte frame takes every 4th, while a 128-byte frame
         * uses each byte twice. Byte 128 maps to 0, 0 to -1 and 255 to about 0.99.
         */
        synchronized void setWaveform(byte[] waveform) {
            for (int i = 0; i < POINTS; i++) {
                if (waveform == null || waveform.length == 0) {
                    samples[i] = 0f;
                } else {
                    int sample = waveform[i * waveform.length / POINTS] & 0xff;
                    samples[i] = (sample - 128) / 128f;
                }
            }
        }

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            // Looked up once after linking and reused every frame.
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            colorHandle = GLES20.glGetUniformLocation(program, "uColor");
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Read once, so shape and colour agree within a frame.
            int currentType = type;
            boolean bars = currentType >= TYPE_COUNT / 2;
            int count;
            synchronized (this) {
                vertices.clear();
                for (int i = 0; i < POINTS; i++) {
                    // Spreads the points from -1 at i = 0 to 1 at i = 255.
                    float x = -1f + 2f * i / (POINTS - 1);
                    if (bars) {
                        // Each bar runs from -|s| to |s|, centred on the middle line.
                        float height = Math.abs(samples[i]);
                        vertices.put(x).put(-height);
                        vertices.put(x).put(height);
                    } else {
                        // Scaled so the peaks stay within ±0.8 of the view.
                        vertices.put(x).put(samples[i] * 0.8f);
                    }
                }
                count = bars ? POINTS * 2 : POINTS;
            }
            // put advanced the position, so it is reset for GL to read from the start.
            vertices.position(0);
            float[] color = COLORS[currentType % COLORS.length];
            GLES20.glUseProgram(program);
            GLES20.glUniform4f(colorHandle, color[0], color[1], color[2], 1f);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glLineWidth(3f);
            // GL_LINES joins each pair of vertices into its own segment, while the strip joins all
            // of them.
            GLES20.glDrawArrays(bars ? GLES20.GL_LINES : GLES20.GL_LINE_STRIP, 0, count);
            GLES20.glDisableVertexAttribArray(positionHandle);
        }

        private int loadShader(int kind, String source) {
            int shader = GLES20.glCreateShader(kind);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
