/*
 * Runs a live wallpaper whose engine redraws an analog clock about five times a second while
 * visible. The Handler runs frameRunnable, which calls drawFrame; that locks the surface canvas,
 * fills it gray, passes the surface center and current time to a ClockView, draws it, and
 * schedules itself again after 200 ms. onSurfaceChanged supplies the size, onVisibilityChanged
 * starts and stops the loop, and onSurfaceDestroyed stops it and unregisters the preference
 * listener.
 */
package lotus.studio.wallpaperclass;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.util.Date;

public class WallpaperService extends
        android.service.wallpaper.WallpaperService {
    
    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    private class ClockEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Created with the constructing thread's Looper, so every frame is drawn on that thread.
         */
        private final Handler handler = new Handler();

        private final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private int width;
        private int height;
        private int backgroundColor;
        private int[] colors = new int[] { Color.RED, Color.BLUE,
                0xFFA2BC13 };
        private boolean visible = true;
        private Paint paint;
        private SharedPreferences preferences;
        private ClockView clockView;

        public ClockEngine() {
            preferences = PreferenceManager.getDefaultSharedPreferences(WallpaperService.this);
            preferences.registerOnSharedPreferenceChangeListener(this);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            backgroundColor = Color.parseColor("#C0C0C0");
            clockView = new ClockView(getApplicationContext());
            // width and height stay 0 until onSurfaceChanged, so this first frame would center the
            // clock at (0, 0).
            handler.post(frameRunnable);
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // lockCanvas can return null while the surface is not ready; nothing is drawn, yet
                // the loop still reschedules.
                if (c != null) {
                    drawClock(c);
                }
            } finally {
                if (c != null)
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            // Removing first leaves at most one pending frame, even if onVisibilityChanged posted
            // one too.
            handler.removeCallbacks(frameRunnable);
            if (visible)
                handler.postDelayed(frameRunnable, 200);
        }

        private void drawClock(Canvas c) {
            c.drawColor(backgroundColor);
            clockView.update(width / 2,
                    height / 2, -1, new Date(), paint, colors, true);
            clockView.draw(c);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) { }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible keeps any later drawFrame from rescheduling.
            visible = false;
            handler.removeCallbacks(frameRunnable);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible)
                handler.post(frameRunnable);
            else
                handler.removeCallbacks(frameRunnable);
        }
    }
}
