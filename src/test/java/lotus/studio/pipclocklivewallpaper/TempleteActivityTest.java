/*
 * Covers TempleteActivity: the theme grid, closing with back, picking a photo through a chooser
 * that leads to the preview, and when the banner shows. The gallery and the installer are faked
 * through Robolectric shadows. FreshPrefs.reset runs first so AdPrefs reads this test's
 * preferences.
 */
package lotus.studio.pipclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;

import lotus.studio.prefs.BitmapUtils;
import lotus.studio.prefs.FreshPrefs;
import lotus.studio.prefs.StudioConstants;

@RunWith(RobolectricTestRunner.class)
public class TempleteActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        FreshPrefs.reset();
    }

    private TempleteActivity start() {
        // setup runs the activity through create, start and resume and makes it visible, so the
        // grid is laid out.
        return Robolectric.buildActivity(TempleteActivity.class).setup().get();
    }

    @Test
    public void gridShowsEachThemeAndBackCloses() {
        TempleteActivity activity = start();
        GridView grid = activity.findViewById(R.id.list_themes);
        assertEquals(StudioConstants.clockPaths.length, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            // A positive height shows the cell was laid out with its dial.
            assertTrue(cell.getHeight() > 0);
            Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
            Bitmap dial = BitmapUtils.loadAsset(activity, StudioConstants.clockPaths[i] + "/dialpad.png");
            // Pixel 300, 300 is the middle of the 600 px dial art, compared against a direct
            // decode of the same asset.
            assertEquals(dial.getPixel(300, 300), shown.getPixel(300, 300));
        }

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPhotoOpensPreviewOfTappedTheme() throws Exception {
        TempleteActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        GridView grid = activity.findViewById(R.id.list_themes);
        // Tapping the second cell is expected to ask for a photo before anything else happens.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The pick intent arrives wrapped in a chooser, under request code 1.
        assertEquals(1, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Cleared so the cancel check below sees only what the cancelled result starts.
        shadow.clearNextStartedActivities();

        // A cancelled pick must start nothing.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // The gallery's part: a photo file and the media row that gives its path.
        File file = new File(activity.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // The cursor answers the DATA column with the file's path, which is all the gallery side
        // provides for this URI.
        row.setResults(new Object[][]{{file.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(uri, row);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PhotoSetActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", 0));
        Bitmap handed = ((PIPClockLiveWallApplication) activity.getApplication()).photoBitmap;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The 200 by 100 photo arrives as screenWidth * 2 by screenWidth: it is scaled so its
        // height equals the screen width, with its 2:1 shape kept.
        assertEquals(screenWidth * 2, handed.getWidth());
        assertEquals(screenWidth, handed.getHeight());
        assertEquals(Color.MAGENTA, handed.getPixel(10, 10));

        // A cloud or document provider: no file path, only the content.
        Uri cloud = Uri.parse("content://com.example.documents/document/8");
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // DATA is null here, so only the registered stream can supply the image.
        noPath.setResults(new Object[][]{{null}});
        shadowOf(activity.getContentResolver()).setCursor(cloud, noPath);
        shadowOf(activity.getContentResolver()).registerInputStream(cloud, new FileInputStream(file));
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(PhotoSetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A new bitmap replaces the earlier one on the application.
        assertNotSame(handed, ((PIPClockLiveWallApplication) activity.getApplication()).photoBitmap);
    }

    @Test
    public void bannerShowsOnlyForStoreInstallWithRevenueAds() {
        // No installer is recorded at first, so the banner is expected gone.
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());

        TempleteActivity activity = start();
        // The installer is set on the package manager shared by the whole test app, so the next
        // fresh activity sees it.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());

        // AdPrefs reads the preference on every call, so turning revenue_ad off takes effect
        // without a reset.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("revenue_ad", false).commit();
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
    }
}
