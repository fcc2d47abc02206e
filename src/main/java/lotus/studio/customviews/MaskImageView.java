/*
 * Cuts a photo to the opaque area of a mask, lays the cut over a dial, and shows the result in
 * this view. The whole picture is rebuilt whenever the images or the drag offset change. setImages
 * must run before any drag, since compose reads all three bitmaps. offsetX and offsetY persist
 * between calls and shift the centred photo.
 */
package lotus.studio.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the dial with the photo over it, cut to where the mask is opaque. With transformation on,
 * dragging moves the photo inside the mask.
 */
public class MaskImageView extends ImageView {

    private Bitmap photo, mask, dialpad;
    private boolean transformation;
    private float offsetX, offsetY, lastX, lastY;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImages(Bitmap photo, Bitmap mask, Bitmap dialpad) {
        this.photo = photo;
        this.mask = mask;
        this.dialpad = dialpad;
        compose();
    }

    public void setTransformation(boolean transformation) {
        this.transformation = transformation;
    }

    private void compose() {
        int width = dialpad.getWidth(), height = dialpad.getHeight();
        Bitmap cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        // The mask goes down first so that SRC_IN keeps the photo only where the mask has alpha.
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, (width - photo.getWidth()) / 2f + offsetX,
                (height - photo.getHeight()) / 2f + offsetY, paint);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        canvas.drawBitmap(dialpad, 0, 0, null);
        canvas.drawBitmap(cut, 0, 0, null);
        setImageBitmap(result);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!transformation)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            compose();
        }
        // The last point is stored on every event, including DOWN, so the first MOVE measures from
        // where the finger landed. A down at 100 followed by a move to 140 shifts the photo 40 px
        // right.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
