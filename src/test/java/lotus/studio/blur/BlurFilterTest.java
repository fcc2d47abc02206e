/*
 * Checks BlurFilter on a 40 by 10 bitmap that is black on its left half and white on its right.
 */
package lotus.studio.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurFilterTest {

    @Test
    public void softensSharpEdgeAndLeavesSourceAsItIs() {
        Bitmap source = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 10; y++)
                source.setPixel(x, y, Color.BLACK);

        Bitmap blurred = new BlurFilter().blur(source, 1, 4);

        assertEquals(40, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // At x = 0 the window covers pixels 0 to 4 plus repeats of pixel 0, all black; at x = 39
        // it is all white.
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.WHITE, blurred.getPixel(39, 9));
        // Four of the nine pixels around x = 19 are white.
        assertEquals(Color.rgb(113, 113, 113), blurred.getPixel(19, 5));
        assertEquals(Color.BLACK, source.getPixel(19, 5));
    }
}
