/*
 * Drives PhotoSetActivity under Robolectric with a photo placed on the application, as the theme
 * grid would place it. The tests then check the composed preview, the drag, the ticking hands and
 * what apply stores. Each test calls start first, which also fills width and height from the
 * display. FreshPrefs.reset keeps AppPrefs from pointing at an earlier test's application.
 */
package lotus.studio.pipclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import lotus.studio.prefs.AppPrefs;
import lotus.studio.prefs.BitmapUtils;
import lotus.studio.prefs.FreshPrefs;
import lotus.studio.wallpaperclass.WallpaperService;

@RunWith(RobolectricTestRunner.class)
public class PhotoSetActivityTest {

    /**
     * Colour the test expects from theme 2's dial wherever the photo does not cover it.
     */
    private static final int THEME2_DIAL = 0xFF4DD0E1;
    private int width, height;

    @Before
    public void setUp() throws ReflectiveOperationException {
        FreshPrefs.reset();
    }

    /**
     * Starts the preview as the theme grid does: a photo of the screen's size on the application,
     * red on its left half and blue on its right, and theme 2 as the position.
     */
    private ActivityController<PhotoSetActivity> start() {
        PIPClockLiveWallApplication app = (PIPClockLiveWallApplication) RuntimeEnvironment.getApplication();
        width = app.getResources().getDisplayMetrics().widthPixels;
        height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, width / 2f, height, red);
        app.photoBitmap = photo;
        // Position 1 indexes StudioConstants.clockPaths, so the second folder is the theme under
        // test.
        Intent intent = new Intent(app, PhotoSetActivity.class).putExtra("position", 1);
        return Robolectric.buildActivity(PhotoSetActivity.class, intent).setup();
    }

    /**
     * Expects a BitmapDrawable; a view without one throws.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void previewCutsPhotoIntoDialOverBlurAndTicks() {
        ActivityController<PhotoSetActivity> controller = start();
        PhotoSetActivity activity = controller.get();
        Bitmap blur = shown(activity.findViewById(R.id.img_back_blur));
        assertEquals(width, blur.getWidth());
        assertEquals(height, blur.getHeight());
        // Far from the colour boundary the blur is expected to leave pure red. At the centre
        // column, where red meets blue, red must fall between 0x30 and 0xD0, showing the halves
        // were mixed.
        assertEquals(Color.RED, blur.getPixel(5, height / 2));
        int edge = Color.red(blur.getPixel(width / 2, height / 2));
        assertTrue(edge > 0x30 && edge < 0xD0);

        // The dial is the theme's 600 px art scaled to the screen width; the mask is a disc of
        // a third of that in the middle.
        ImageView dial = activity.findViewById(R.id.image);
        Bitmap cut = shown(dial);
        assertEquals(width, cut.getWidth());
        int centre = width / 2;
        assertEquals(Color.BLUE, cut.getPixel(centre + 10, centre));
        assertEquals(Color.RED, cut.getPixel(centre - 10, centre));
        // centre / 8 lies well outside a disc of radius width / 6, so the dial shows there.
        assertEquals(THEME2_DIAL, cut.getPixel(centre / 8, centre));

        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 100, 0));
        // A down at 100 then a move to 140 shifts the photo 40 px right, moving its red/blue
        // boundary to centre + 40. So centre + 10 turns red, while the dial outside the disc stays
        // as it was.
        assertEquals(Color.RED, shown(dial).getPixel(centre + 10, centre));
        assertEquals(THEME2_DIAL, shown(dial).getPixel(centre / 8, centre));

        ImageView hands = activity.findViewById(R.id.hands);
        assertNull(hands.getDrawable());
        // The hands start empty and are expected after a second of looper time. Comparing with an
        // all-transparent bitmap of the same size shows something was drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap first = shown(hands);
        assertEquals(width, first.getWidth());
        assertFalse(first.sameAs(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A later tick is expected to install a new bitmap rather than redraw the same one.
        assertNotSame(first, shown(hands));

        // Once the screen is gone the clock no longer ticks.
        Bitmap last = shown(hands);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // assertSame checks the very object, so any later bitmap swap would fail it.
        assertSame(last, shown(hands));
    }

    @Test
    public void applySavesThemeAndAsksForLiveWallpaperChooser() throws InterruptedException {
        PhotoSetActivity activity = start().get();
        Bitmap cut = shown(activity.findViewById(R.id.image));
        activity.findViewById(R.id.btn_apply).performClick();
        long end = System.currentTimeMillis() + 20000;
        // Apply's outcome is awaited by pumping the main looper and sleeping in real time, in case
        // work finishes outside the looper's clock. After 20 s the loop gives up and the next
        // assert fails.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, WallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        AppPrefs prefs = AppPrefs.getInstance(activity);
        assertFalse(prefs.isFirst());
        Bitmap dialpad = BitmapUtils.decodeBase64(prefs.getDialpad());
        assertEquals(cut.getWidth(), dialpad.getWidth());
        // The stored dial must match the preview at its centre pixel, not just in size.
        assertEquals(cut.getPixel(width / 2, width / 2), dialpad.getPixel(width / 2, width / 2));
        assertEquals(height, BitmapUtils.decodeBase64(prefs.getPhotoBlur()).getHeight());
        for (String hand : new String[]{prefs.getHours(), prefs.getMinutes(), prefs.getSecond()}) {
            Bitmap decoded = BitmapUtils.decodeBase64(hand);
            assertEquals(width, decoded.getWidth());
            // A transparent corner shows each hand was saved with its alpha.
            assertEquals(0, Color.alpha(decoded.getPixel(0, 0)));
        }
    }
}
