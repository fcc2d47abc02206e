/*
 * Blurs a bitmap by scaling it, averaging a sliding window along every row twice, and copying the
 * result into a new ARGB_8888 bitmap. blur owns two int buffers of the scaled size. blurRows reads
 * one buffer and writes the other transposed, so row y of its input becomes column y of its
 * output. add keeps the four running channel sums that the window needs.
 */
package lotus.studio.blur;

import android.graphics.Bitmap;

/**
 * Box blur over the pixels of a bitmap.
 */
public class BlurFilter {

    /**
     * A new bitmap of the source scaled by scale and blurred over radius pixels; the source is
     * left as it is.
     */
    public Bitmap blur(Bitmap source, float scale, int radius) {
        // Rounding can reach zero at a small scale, so each side is kept at least one pixel; a 40
        // px side at scale 0.25 gives 10.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs the rows and writes them out as columns, so two passes blur both ways.
        blurRows(pixels, transposed, width, height, radius);
        // The sizes are swapped because transposed holds the first pass's rows as columns;
        // transposing back leaves pixels in its original layout.
        blurRows(transposed, pixels, height, width, radius);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Sums restart for every row, so no row's total leaks into the next.
            int[] sums = new int[4];
            for (int i = -radius; i <= radius; i++)
                add(sums, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                        | (sums[2] / window) << 8 | sums[3] / window;
                // Slide the window one pixel on, repeating the edge pixels past either end.
                add(sums, in[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sums, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private void add(int[] sums, int color, int sign) {
        sums[0] += sign * (color >>> 24);
        sums[1] += sign * (color >> 16 & 0xFF);
        sums[2] += sign * (color >> 8 & 0xFF);
        sums[3] += sign * (color & 0xFF);
    }
}
