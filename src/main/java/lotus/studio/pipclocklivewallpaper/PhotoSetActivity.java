/*
 * Lets the user preview a photo-in-clock theme and then install it as the live wallpaper. onCreate
 * reads the theme index from the intent and the chosen photo from the application object.
 * initPreview loads that theme's dial, mask and hand images, scales them to the screen width and
 * shows the photo through the mask over a blurred, screen-sized copy of itself. A handler redraws
 * the hands every second. Pressing apply saves the masked photo, blur and hand images to AppPrefs
 * on a worker thread, then opens the system live wallpaper screen for WallpaperService and closes.
 */
package lotus.studio.pipclocklivewallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

import lotus.studio.blur.BlurFilter;
import lotus.studio.customviews.MaskImageView;
import lotus.studio.prefs.AdPrefs;
import lotus.studio.prefs.AppPrefs;
import lotus.studio.prefs.BitmapUtils;
import lotus.studio.prefs.StudioConstants;
import lotus.studio.wallpaperclass.WallpaperService;

public class PhotoSetActivity extends Activity implements View.OnClickListener {

    /**
     * wallpaperBitmap is the photo handed over through the application object; the five clock
     * bitmaps are set in loadClockBitmaps and are already scaled to the screen width once loaded.
     */
    Bitmap wallpaperBitmap, maskBitmap = null,
            dialpadBitmap = null,
            hoursBitmap = null,
            minutesBitmap = null,
            secondsBitmap = null;

    ImageView blurBackground, handsView;
    MaskImageView maskImageView;
    RelativeLayout photoLayout;
    ProgressDialog progressDialog;
    Button applyButton;
    BlurFilter blurrer;
    AppPrefs settings;
    /**
     * scaledWidth and scaledHeight are overwritten on every scaleToWidth call, so they only ever
     * hold the size of the last bitmap scaled.
     */
    int themePosition, screenWidth, screenHeight,
            scaledWidth, scaledHeight;

    /**
     * Created when the activity is constructed on the main thread, so clockTicker runs on the UI
     * thread where handsView may be updated.
     */
    Handler handler = new Handler();
    private Calendar calendar;
    /**
     * Draw watch hand
     */
    Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            // The null check skips drawing only. The ticker keeps reposting itself every second
            // until onDestroy removes it.
            if (dialpadBitmap != null){
                drawClock();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_set);

        settings = AppPrefs.getInstance(this);
        calendar = Calendar.getInstance();    //get instane of current time & date
        // Used as an index into StudioConstants.clockPaths, so it must be a valid index for that
        // array.
        themePosition = getIntent().getIntExtra("position", 0);    //load theme position.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Applying Theme, Please wait...");
        blurrer = new BlurFilter();
        maskImageView = findViewById(R.id.image);
        blurBackground = findViewById(R.id.img_back_blur);
        photoLayout = findViewById(R.id.rl_photo);
        handsView = findViewById(R.id.hands);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        // TempleteActivity stores this bitmap before starting this screen; initPreview needs it to
        // be set.
        wallpaperBitmap=((PIPClockLiveWallApplication) getApplication()).photoBitmap;

        initPreview();
        setupAds();
    }

    private void initPreview() {
        // The clock bitmaps must be loaded first because the mask and dial are handed to
        // MaskImageView just below.
        loadClockBitmaps();

        // The photo is stretched to the full screen before blurring; the blurred copy is also
        // stored on the application so applyTheme can save it later without blurring again.
        Bitmap blurBitmap = blurrer.blur(fitToScreen(wallpaperBitmap, false), 1, 40);
        blurBackground.setImageBitmap(blurBitmap);
        ((PIPClockLiveWallApplication) getApplication()).blurBitmap=blurBitmap;

        maskImageView.setImages(wallpaperBitmap,maskBitmap,dialpadBitmap);
        maskImageView.setTransformation(true);

        // The first hands are drawn after one second, so handsView stays empty until then.
        handler.postDelayed(clockTicker, 1000);
    }

    private void setupAds() {
        AdPrefs adPrefs = AdPrefs.getInstance(this);
        // Ads load only when both checks pass; otherwise the ad view is set to GONE so it takes no
        // layout space.
        if (BitmapUtils.checkInstaller(this) && adPrefs.isRevenueAd()) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    private void loadClockBitmaps() {
        // Each asset path is the theme folder plus a fixed file name, so every theme folder must
        // contain all five images.
        dialpadBitmap = BitmapUtils.loadAsset(this, StudioConstants.clockPaths[themePosition] + "/dialpad.png");
        hoursBitmap = BitmapUtils.loadAsset(this, StudioConstants.clockPaths[themePosition] + "/hours.png");
        minutesBitmap = BitmapUtils.loadAsset(this, StudioConstants.clockPaths[themePosition] + "/minutes.png");
        secondsBitmap = BitmapUtils.loadAsset(this, StudioConstants.clockPaths[themePosition] + "/seconds.png");
        maskBitmap = BitmapUtils.loadAsset(this, StudioConstants.clockPaths[themePosition] + "/mask.png");

        /**
         * Scale to screen width
         */
        dialpadBitmap = scaleToWidth(dialpadBitmap);
        // All five images use the same scaling rule, so dial, mask and hands keep their sizes
        // relative to each other.
        minutesBitmap = scaleToWidth(minutesBitmap);
        hoursBitmap = scaleToWidth(hoursBitmap);
        secondsBitmap = scaleToWidth(secondsBitmap);
        maskBitmap = scaleToWidth(maskBitmap);
    }

    /**
     * Measure The width and height of screen
     */
    private void measureScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Apply theme
     */
    private void applyTheme() {
        // Runs on the worker thread started in onClick; the cast requires the view's current
        // drawable to be a BitmapDrawable, and this saves what the view shows rather than the
        // unmasked photo.
        Bitmap mask = ((BitmapDrawable) maskImageView.getDrawable()).getBitmap();

        settings.setDialpad(BitmapUtils.encodeToBase64(mask)); // Save cutted photo
        settings.setPhotoBlur(BitmapUtils.encodeToBase64(((PIPClockLiveWallApplication) getApplication()).blurBitmap)); // Save Blur background;

        settings.setHours(BitmapUtils.encodeToBase64(hoursBitmap)); // Save Hours image
        settings.setMinutes(BitmapUtils.encodeToBase64(minutesBitmap)); // Save Minutes image
        settings.setSecond(BitmapUtils.encodeToBase64(secondsBitmap)); // Save seconds image
        settings.setFirst(false);

        /**
         * Update wallpaper theme
         */
        settings.setClockUpdate(true);
        // The saved position records which theme is now in use.
        settings.setThemeSelected(themePosition);
    }

    /**
     * Scale bitmap to screen width by keeping ratio
     */
    public Bitmap scaleToWidth(Bitmap orgBitmap) {
        measureScreen();    //Get screen width and height
        BitmapDrawable drawable = new BitmapDrawable(getResources(), orgBitmap);
        int originalWidth = drawable.getIntrinsicWidth();
        int originalHeight = drawable.getIntrinsicHeight();
        // Widths are measured against a 600-pixel design width: a 300x400 image on a 1080-wide
        // screen gives 300*1080/600 = 540 wide and 540*400/300 = 720 high. Integer division
        // truncates, and multiplying first keeps small results from dropping to zero.
        scaledWidth = originalWidth * screenWidth / 600;
        scaledHeight = scaledWidth * originalHeight / originalWidth;
        // Passing false turns off bilinear filtering, so scaling uses nearest-neighbour sampling.
        orgBitmap = Bitmap.createScaledBitmap(orgBitmap, scaledWidth, scaledHeight, false);
        return orgBitmap;
    }

    /**
     * Enlarge the Bitmap image to the width/height of screen
     */
    public Bitmap fitToScreen(Bitmap orgBitmap, boolean setBg) {
        Bitmap bmp;
        measureScreen();

        if (setBg) {    //If bitmap is loaded as background
            // On a 1080x1920 screen, a 1000x2000 image scales by 1.08 to 1080x2160. That is taller
            // than the screen, so it is rescaled by 0.96 to 960x1920 and drawn 60 pixels in from
            // the left, centred on a screen-sized canvas.
            float ratio = (float) screenWidth / orgBitmap.getWidth();
            int bgHeight = (int) (orgBitmap.getHeight() * ratio);
            bmp = Bitmap.createScaledBitmap(orgBitmap, screenWidth, bgHeight, false);
            float heightRatio = 0;
            if (screenHeight < bmp.getHeight()) {
                heightRatio = (float) screenHeight / orgBitmap.getHeight();
                int bgWidth = (int) (orgBitmap.getWidth() * heightRatio);
                Bitmap tempBitmap = Bitmap.createScaledBitmap(orgBitmap, bgWidth, screenHeight, false);
                int left = screenWidth - tempBitmap.getWidth();
                bmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(tempBitmap, left / 2, 0, null);
                canvas.save();
            }
        } else {
            // Without setBg, the image is stretched to exactly the screen size and its aspect
            // ratio is not kept.
            bmp = Bitmap.createScaledBitmap(orgBitmap, screenWidth, screenHeight, false);
        }
        return bmp;
    }

    protected void drawClock() {
        //Update calendar time
        calendar.setTime(new Date());
        // A new transparent bitmap the size of the dial is made on every tick, and each hand is
        // rotated about its centre.
        Bitmap tmpBitmap = Bitmap.createBitmap(dialpadBitmap.getWidth(),
                dialpadBitmap.getHeight(), Bitmap.Config.ARGB_8888);    //Temp bitmap with watch size
        int center_x = dialpadBitmap.getWidth() / 2;    //Center ponit of watch
        int center_y = dialpadBitmap.getHeight() / 2;
        Canvas canvas = new Canvas(tmpBitmap);

        canvas.save();    //Save canvas state before rotation

        //Find current second/minute/hour
        float second = calendar.get(Calendar.SECOND);
        float minutes = calendar.get(Calendar.MINUTE);
        float hour = calendar.get(Calendar.HOUR_OF_DAY);

        //load hands
        Drawable handHour = new BitmapDrawable(getResources(), hoursBitmap);
        Drawable handMinutes = new BitmapDrawable(getResources(), minutesBitmap);
        Drawable handSeconds = new BitmapDrawable(getResources(), secondsBitmap);

        /**
         Draw hands
         */
        //hour
        canvas.rotate(((hour + minutes / 60) / 12) * 360, center_x, center_y);
        int intrinsic_hour_wd = handHour.getIntrinsicWidth();    //Hour hand Intrinsic Width
        int intrinsic_hour_ht = handHour.getIntrinsicHeight();    //Hour hand Intrinsic Height
        //Set bounds of hour hand to rotate
        handHour.setBounds(center_x - intrinsic_hour_wd / 2,
                center_y - intrinsic_hour_ht / 2,
                center_x + intrinsic_hour_wd / 2,
                center_y + intrinsic_hour_ht / 2);
        handHour.draw(canvas);    //Draw  Hour hand
        // Restoring removes the hour rotation, so the minute hand is rotated from the upright
        // canvas and not added onto the hour angle.
        canvas.restore();    //take back the canvas

        //minutes
        canvas.save();
        // Minutes are whole numbers, so the minute hand moves 6 degrees once a minute.
        canvas.rotate((minutes / 60) * 360, center_x, center_y);
        intrinsic_hour_wd = handMinutes.getIntrinsicWidth();
        intrinsic_hour_ht = handMinutes.getIntrinsicHeight();
        handMinutes.setBounds(center_x - intrinsic_hour_wd / 2,
                center_y - intrinsic_hour_ht / 2,
                center_x + intrinsic_hour_wd / 2,
                center_y + intrinsic_hour_ht / 2);
        handMinutes.draw(canvas);
        canvas.restore();

        //seconds
        canvas.save();
        // Each second adds 6 degrees; at 45 seconds the angle is 270.
        canvas.rotate((second / 60) * 360, center_x, center_y);
        intrinsic_hour_wd = handSeconds.getIntrinsicWidth();
        intrinsic_hour_ht = handSeconds.getIntrinsicHeight();
        handSeconds.setBounds(center_x - intrinsic_hour_wd / 2,
                center_y - intrinsic_hour_ht / 2,
                center_x + intrinsic_hour_wd / 2,
                center_y + intrinsic_hour_ht / 2);
        handSeconds.draw(canvas);
        canvas.restore();

        // The new bitmap replaces the previous tick's image in the view.
        handsView.setImageBitmap(tmpBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                // applyTheme runs off the UI thread; showing and dismissing the dialog and
                // starting the next screen are posted back to the UI thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });
                        applyTheme();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Intent intent = new Intent(
                                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                // Names this app's WallpaperService so the system screen opens
                                // straight to its preview.
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                        new ComponentName(PhotoSetActivity.this,
                                                WallpaperService.class));
                                startActivity(intent);
                                // Finishing this screen also triggers onDestroy, which stops the
                                // ticker.
                                finish();
                            }
                        });
                    }
                };
                thread.start();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(clockTicker);    // stop the ticker with the screen
    }
}
