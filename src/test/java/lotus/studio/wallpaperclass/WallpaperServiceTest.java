/*
 * Checks the live wallpaper. The manifest must declare WallpaperService correctly, and its engine
 * must start and stop its redraw schedule with visibility and surface. The clock, drawn from
 * defaults or from saved theme images, must show the expected colours at the background, the dial
 * and each hand. Pixel positions derive from the screen size read in setUp.
 */
package lotus.studio.wallpaperclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.service.wallpaper.WallpaperService.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import lotus.studio.prefs.AppPrefs;
import lotus.studio.prefs.BitmapUtils;
import lotus.studio.prefs.FreshPrefs;
import lotus.studio.prefs.StudioConstants;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    private Context context;
    private int width, height;

    @Before
    public void setUp() throws ReflectiveOperationException {
        FreshPrefs.reset();
        context = RuntimeEnvironment.getApplication();
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Creates the service and its engine the way the system does from the manifest, shows it on
     * a surface of the screen's size, then draws the clock at 3:30:45 on a bitmap of that size
     * exactly as the engine's drawClock does (the engine's own surface has no canvas here).
     */
    private Bitmap drawWallpaper() {
        Intent bind = new Intent(android.service.wallpaper.WallpaperService.SERVICE_INTERFACE)
                .setPackage(context.getPackageName());
        // found.get(0) assumes the package answers the wallpaper interface; an empty list throws.
        List<android.content.pm.ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(bind, PackageManager.GET_META_DATA);
        ServiceInfo declared = found.get(0).serviceInfo;
        assertEquals(WallpaperService.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, declared.permission);
        // The meta-data must name a resource; getInt gives 0 when it is missing.
        assertNotEquals(0, declared.metaData.getInt("android.service.wallpaper"));

        Engine engine = Robolectric.setupService(WallpaperService.class).onCreateEngine();
        engine.onSurfaceChanged(null, 0, width, height);
        engine.onVisibilityChanged(true);
        // Gives the engine's posted work a second of looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Calendar time = Calendar.getInstance();
        // A fixed time makes the hand angles known in advance: 3:30:45 puts the hours at 105
        // degrees, the minutes at 180 and the seconds at 270.
        time.set(2026, Calendar.DECEMBER, 15, 3, 30, 45);
        ClockView clockView = new ClockView(context.getApplicationContext());
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The fill sits behind the clock and matches none of the expected colours, so a corner
        // still showing it would fail the background check.
        canvas.drawColor(Color.parseColor("#C0C0C0"));
        clockView.update(width / 2, height / 2, -1, time.getTime(), new Paint(), null, true);
        clockView.draw(canvas);
        return screen;
    }

    /**
     * Background in the corner, dial up and right of the centre, and at 3:30:45 the hour hand
     * halfway between 3 and 4 (105 degrees), the minute hand down and the second hand to the left.
     */
    private void assertClock(Bitmap screen, int background, int dial, int hour, int minute, int second) {
        int x = width / 2, y = height / 2;
        assertEquals(background, screen.getPixel(3, 3));
        assertEquals(dial, screen.getPixel(x + width / 5, y - width / 5));
        // The hour sample lies width / 8 from the centre along 105 degrees, with the division done
        // first. For a 320 px width that is 40 × sin 105° ≈ 38.6, rounded to 39 px right. It is
        // also 40 × cos 105° ≈ −10.35, rounded to 10 px down, since y grows downward.
        double hourAngle = Math.toRadians(105);
        assertEquals(hour, screen.getPixel(x + (int) Math.round(width / 8 * Math.sin(hourAngle)),
                y - (int) Math.round(width / 8 * Math.cos(hourAngle))));
        // The minute hand at 30 points straight down and the second hand at 45 points left; the
        // samples sit a quarter and a third of the width out.
        assertEquals(minute, screen.getPixel(x, y + width / 4));
        assertEquals(second, screen.getPixel(x - width / 3, y));
    }

    @Test
    public void firstRunDrawsBundledClock() {
        // With no saved prefs isFirst is true, and the bundled clock colours are expected.
        assertClock(drawWallpaper(), 0xFF1A237E, 0xFFECEFF1, 0xFF212121, 0xFF1565C0, 0xFFD50000);
    }

    @Test
    public void appliedThemeIsDrawnFromSavedImages() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Bitmap blur = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blur.eraseColor(Color.MAGENTA);
        prefs.setPhotoBlur(BitmapUtils.encodeToBase64(blur));
        prefs.setDialpad(savedAsPreview("dialpad"));
        prefs.setHours(savedAsPreview("hours"));
        prefs.setMinutes(savedAsPreview("minutes"));
        prefs.setSecond(savedAsPreview("seconds"));
        // With isFirst false the test expects the saved images: a magenta background and theme 2's
        // colours.
        prefs.setFirst(false);

        assertClock(drawWallpaper(), Color.MAGENTA, 0xFF4DD0E1, 0xFF000000, 0xFF4A148C, 0xFFFF6F00);
    }

    /** Theme 2's art at the size the preview saves it: scaled to the screen width. */
    private String savedAsPreview(String part) {
        Bitmap art = BitmapUtils.loadAsset(context, StudioConstants.clockPaths[1] + "/" + part + ".png");
        // filter false scales by nearest neighbour, so no blending shifts the colours the asserts
        // sample.
        return BitmapUtils.encodeToBase64(Bitmap.createScaledBitmap(art, width, width, false));
    }

    @Test
    public void engineStopsDrawingWhenHiddenOrDestroyed() {
        Engine engine = Robolectric.setupService(WallpaperService.class).onCreateEngine();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(200));
        // A task still queued after 200 ms shows the engine keeps scheduling redraws;
        // Duration.ZERO means nothing is queued.
        assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(false);
        looper.idleFor(Duration.ofSeconds(1));
        // Hiding, and later destroying the surface, must each leave the queue empty.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        looper.idleFor(Duration.ofSeconds(1));
        assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        engine.onSurfaceDestroyed(null);
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
