/*
 * Draws an analog clock frame: a background bitmap at the canvas origin, a dial centered on a
 * given point, and hour, minute and second hand bitmaps rotated about that point by the stored
 * time. getAllBitmap loads bitmaps either from bundled drawables scaled to screen width or from
 * Base64 strings in AppPrefs. update must run before drawing, since it supplies center, paint and
 * time, and onDraw draws nothing while paint is null.
 */
package lotus.studio.wallpaperclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import lotus.studio.prefs.AppPrefs;
import lotus.studio.prefs.BitmapUtils;
import lotus.studio.pipclocklivewallpaper.R;

public class ClockView extends View {

    //Bitmap
    private Bitmap backgroundBitmap, dialBitmap, hourBitmap, minuteBitmap, secondBitmap;
    /**
     * Bitmaps onDraw actually draws; update either makes size-by-size copies or points them at the
     * source bitmaps.
     */
    private Bitmap scaledDial, scaledHour, scaledMinute, scaledSecond;
 
    //Config
    AppPrefs config;
    private float centerX, centerY;
    private int[] colors;
    private Paint paint;
    private boolean smoothMotion;
    private Calendar calendar;
    /**
     * lastSize starts at -1 and this class never reassigns it, so a size of -1 always takes the
     * unscaled path in update.
     */
    private int halfSize, lastSize = -1;
    Context context;
    public final int viewSize = 600;


    public ClockView(Context context) {
        super(context);
        this.context = context;
        calendar = Calendar.getInstance();
        config = AppPrefs.getInstance(context);
        getAllBitmap();
    }

    /**
     * config.isFirst() picks the source: true decodes the bundled drawables and scales each to
     * screen width, false decodes the five stored Base64 strings without scaling. Each call
     * replaces all five.
     */
    private void getAllBitmap() {
        if (config.isFirst()) {
            //get all bitmap from res/drawable
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
            dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analog_dialpad);
            hourBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analog_hours);
            minuteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analog_minutes);
            secondBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analog_seconds);

            //scaled to screen size
            backgroundBitmap = scaleToScreen(backgroundBitmap);
            dialBitmap = scaleToScreen(dialBitmap);
            hourBitmap = scaleToScreen(hourBitmap);
            minuteBitmap = scaleToScreen(minuteBitmap);
            secondBitmap = scaleToScreen(secondBitmap);
        } else {
            backgroundBitmap = BitmapUtils.decodeBase64(config.getPhotoBlur());
            dialBitmap = BitmapUtils.decodeBase64(config.getDialpad());
            hourBitmap = BitmapUtils.decodeBase64(config.getHours());
            minuteBitmap = BitmapUtils.decodeBase64(config.getMinutes());
            secondBitmap = BitmapUtils.decodeBase64(config.getSecond());
        }
    }

    /**
     * Keeps the aspect ratio at full screen width, multiplying before dividing in integer math: a
     * 1000x500 image on a 1080-wide screen gives hi = 500 * 1080 / 1000 = 540, so 1080x540. A zero
     * intrinsic width would throw ArithmeticException.
     */
    public Bitmap scaleToScreen(Bitmap bitmap){
        //get screen size
        DisplayMetrics dm =  context.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        int smallImageWidth = drawable.getIntrinsicWidth();
        int smallImageHeight = drawable.getIntrinsicHeight();
        int hi = smallImageHeight * screenWidth / smallImageWidth;
        //scale image
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, hi, false);
        return bitmap;
    }

    public void update(
            float centerX,
            float centerY,
            int size,
            Date date,
            Paint p,
            int[] colors,
            boolean smoothMotion) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.paint = p;
        this.colors = colors;
        this.smoothMotion = smoothMotion;
        calendar.setTime(date);
        // Reloads every source bitmap on each update, so the else branch below always gets the
        // freshly loaded ones.
        getAllBitmap();
        // Any size other than -1, e.g. 300, gives 300x300 copies, stretched square whatever the
        // source aspect.
        if (size != lastSize) {
            // scale bitmaps
            scaledDial = Bitmap.createScaledBitmap(dialBitmap, size, size, false);
            halfSize = size / 2;
            scaledHour = Bitmap.createScaledBitmap(hourBitmap, size, size, false);
            scaledMinute = Bitmap.createScaledBitmap(minuteBitmap, size, size, false);
            scaledSecond = Bitmap.createScaledBitmap(secondBitmap, size, size, false);
        } else {
            //assign all the watch components to scaled components
            scaledDial = dialBitmap;
            scaledHour = hourBitmap;
            scaledMinute = minuteBitmap;
            scaledSecond = secondBitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //do not do anything when paint is null
        if (paint == null) { return; }

        // wallpaper
        canvas.drawBitmap(backgroundBitmap, new Matrix(), null);

        // Integer halves of an odd width such as 301 give bounds 150 each side of center, so the
        // dial draws into 300 pixels.
        BitmapDrawable bitmapDrawableDialpad = new BitmapDrawable(getResources(), scaledDial);
        int width = bitmapDrawableDialpad.getIntrinsicWidth();
        int height = bitmapDrawableDialpad.getIntrinsicHeight();
        bitmapDrawableDialpad.setBounds((int) centerX - width / 2, (int) centerY - height / 2,
                (int) centerX + width / 2, (int) centerY + height / 2);
        bitmapDrawableDialpad.draw(canvas);
        // Saving the unrotated canvas lets each hand's rotation be undone before the next.
        canvas.save();

        //Local variables to get current time
        float seconds = calendar.get(Calendar.SECOND);
        float	minutes = calendar.get(Calendar.MINUTE);
        float	hours = calendar.get(Calendar.HOUR_OF_DAY);

        BitmapDrawable bitmapDrawableHour = new BitmapDrawable(getResources(), scaledHour);
        BitmapDrawable bitmapDrawableMinute = new BitmapDrawable(getResources(), scaledMinute);
        BitmapDrawable bitmapDrawableSecond= new BitmapDrawable(getResources(), scaledSecond);

        // HOUR_OF_DAY runs 0 to 23, so afternoon angles pass 360 and land on the same spot: 15:30
        // gives (15 + 0.5) / 12 * 360 = 465 degrees, the same as 105.
        canvas.rotate((((hours + minutes / 60) / 12) * 360.0f), centerX, centerY);
        width = bitmapDrawableHour.getIntrinsicWidth();
        height = bitmapDrawableHour.getIntrinsicHeight();
        bitmapDrawableHour.setBounds((int) centerX - width / 2, (int) centerY - height/2, (int) centerX + width / 2, (int) centerY + height / 2);
        bitmapDrawableHour.draw(canvas);
        // Restore then save returns to the unrotated state with a fresh save for the next hand.
        canvas.restore();
        canvas.save();

        // Minute 45 gives 45 / 60 * 360 = 270 degrees.
        canvas.rotate(((minutes / 60) * 360.0f), centerX, centerY);
        width = bitmapDrawableMinute.getIntrinsicWidth();
        height = bitmapDrawableMinute.getIntrinsicHeight();
        bitmapDrawableMinute.setBounds((int) centerX - width / 2, (int) centerY - height/2, (int) centerX + width / 2, (int) centerY + height / 2);
        bitmapDrawableMinute.draw(canvas);
        canvas.restore();
        canvas.save();

        // 10 seconds gives 60 degrees.
        canvas.rotate(((seconds / 60) * 360.0f), centerX, centerY);
        width = bitmapDrawableSecond.getIntrinsicWidth();
        height = bitmapDrawableSecond.getIntrinsicHeight();
        bitmapDrawableSecond.setBounds((int) centerX - width / 2, (int) centerY - height/2, (int) centerX + width / 2, (int) centerY + height / 2);
        bitmapDrawableSecond.draw(canvas);
        canvas.restore();
    }
}
