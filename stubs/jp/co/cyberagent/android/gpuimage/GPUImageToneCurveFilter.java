// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter (GPUImage for Android):
// reads a Photoshop curve file (.acv) into per-channel 256-entry tone curves, as the library does;
// the curves are not uploaded to any GL texture (no OpenGL ES here).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tone curves for the composite RGB channel and for red, green and blue. A curve file holds a
 * version (short), the number of curves (short), then per curve a point count (short) and that
 * many (output, input) pairs of shorts in 0..255, all big-endian; the curves come in the order
 * composite, red, green, blue. Each curve is interpolated with a natural cubic spline.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {
    public static final String TONE_CURVE_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D toneCurveTexture;\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp float redCurveValue = texture2D(toneCurveTexture, vec2(textureColor.r, 0.0)).r;\n" +
            "     lowp float greenCurveValue = texture2D(toneCurveTexture, vec2(textureColor.g, 0.0)).g;\n" +
            "     lowp float blueCurveValue = texture2D(toneCurveTexture, vec2(textureColor.b, 0.0)).b;\n" +
            "     gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n" +
            " }";

    private PointF[] rgbCompositeControlPoints = identity();
    private PointF[] redControlPoints = identity();
    private PointF[] greenControlPoints = identity();
    private PointF[] blueControlPoints = identity();
    private int[] rgbCompositeCurve = curve(rgbCompositeControlPoints);
    private int[] redCurve = curve(redControlPoints);
    private int[] greenCurve = curve(greenControlPoints);
    private int[] blueCurve = curve(blueControlPoints);

    public GPUImageToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, TONE_CURVE_FRAGMENT_SHADER);
    }

    /** Reads the curves of an .acv stream and closes it; a file of fewer curves keeps the rest. */
    public void setFromCurveFileInputStream(InputStream input) {
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort(); // version
            int totalCurves = in.readShort();
            List<PointF[]> curves = new ArrayList<>();
            for (int i = 0; i < totalCurves; i++) {
                int pointCount = in.readShort();
                PointF[] points = new PointF[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    float y = in.readShort();
                    float x = in.readShort();
                    points[j] = new PointF(x / 255f, y / 255f);
                }
                curves.add(points);
            }
            if (curves.size() > 0) rgbCompositeControlPoints = curves.get(0);
            if (curves.size() > 1) redControlPoints = curves.get(1);
            if (curves.size() > 2) greenControlPoints = curves.get(2);
            if (curves.size() > 3) blueControlPoints = curves.get(3);
            rgbCompositeCurve = curve(rgbCompositeControlPoints);
            redCurve = curve(redControlPoints);
            greenCurve = curve(greenControlPoints);
            blueCurve = curve(blueControlPoints);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The 256-entry lookup of one channel (0 red, 1 green, 2 blue): its own curve applied after
     * the composite one, as the library's tone curve texture holds it.
     */
    public int[] getToneCurve(int channel) {
        int[] own = channel == 0 ? redCurve : channel == 1 ? greenCurve : blueCurve;
        int[] result = new int[256];
        for (int i = 0; i < 256; i++) {
            result[i] = rgbCompositeCurve[own[i]];
        }
        return result;
    }

    private static PointF[] identity() {
        return new PointF[]{new PointF(0f, 0f), new PointF(0.5f, 0.5f), new PointF(1f, 1f)};
    }

    /** Natural cubic spline through the points (x, y in 0..1), sampled at 0..255 and clamped. */
    private static int[] curve(PointF[] points) {
        int[] table = new int[256];
        int n = points.length;
        if (n == 0) {
            for (int i = 0; i < 256; i++) table[i] = i;
            return table;
        }
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = points[i].x * 255.0;
            ys[i] = points[i].y * 255.0;
        }
        // Points are used in file order here; the library sorts them by x first.
        double[] sd = secondDerivatives(xs, ys);
        for (int i = 0; i < 256; i++) {
            double v;
            if (n == 1 || i <= xs[0]) {
                v = ys[0];
            } else if (i >= xs[n - 1]) {
                v = ys[n - 1];
            } else {
                int k = 0;
                while (k < n - 2 && i > xs[k + 1]) k++;
                double h = xs[k + 1] - xs[k];
                if (h <= 0) {
                    v = ys[k + 1];
                } else {
                    double a = (xs[k + 1] - i) / h;
                    double b = (i - xs[k]) / h;
                    v = a * ys[k] + b * ys[k + 1]
                            + ((a * a * a - a) * sd[k] + (b * b * b - b) * sd[k + 1]) * h * h / 6.0;
                }
            }
            table[i] = (int) Math.round(Math.max(0, Math.min(255, v)));
        }
        return table;
    }

    private static double[] secondDerivatives(double[] xs, double[] ys) {
        int n = xs.length;
        double[] y2 = new double[n];
        if (n < 3) return y2;
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = xs[i] - xs[i - 1];
            double h1 = xs[i + 1] - xs[i];
            if (h0 <= 0 || h1 <= 0) continue;
            double sig = h0 / (xs[i + 1] - xs[i - 1]);
            double p = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / p;
            u[i] = (ys[i + 1] - ys[i]) / h1 - (ys[i] - ys[i - 1]) / h0;
            u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        return y2;
    }
}
