/*
 * Application-wide handoff: bitmaps put in these public fields stay until overwritten, shared by
 * every screen.
 */
package lotus.studio.pipclocklivewallpaper;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * Holds the picked photo and its blurred copy while they pass from one screen to the next.
 */
public class PIPClockLiveWallApplication extends Application {

    public Bitmap photoBitmap, blurBitmap;
}
