/*
 * Shows a grid of clock themes; tapping one remembers its index and opens the image picker. When a
 * picture comes back, the activity decodes it, first from the file path found through MediaStore
 * and otherwise from the content stream. It then scales the picture so its shorter side matches
 * the screen width and places it on the application object. Finally it starts PhotoSetActivity
 * with the theme index as the "position" extra.
 */
package lotus.studio.pipclocklivewallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import lotus.studio.prefs.AdPrefs;
import lotus.studio.prefs.AppPrefs;
import lotus.studio.prefs.BitmapUtils;
import lotus.studio.theme.ThemeAdapter;

public class TempleteActivity extends Activity {

    GridView themesGrid;
    Uri selectedImageUri;
    RelativeLayout mainLayout;
    /**
     * selectedPosition carries the tapped theme from the grid click to onActivityResult, because
     * the picker result does not include it.
     */
    int selectedPosition = 0, screenWidth, screenHeight;
    Bitmap emptyBitmap = null, selectedBitmap = null;
    AppPrefs settings;
    ThemeAdapter themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_themes);

        settings = AppPrefs.getInstance(this);
        themesGrid = findViewById(R.id.list_themes);
        mainLayout = findViewById(R.id.rl_main);
        themeAdapter = new ThemeAdapter(this, this);
        themesGrid.setAdapter(themeAdapter);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that closing the screen fades instead of using the
                // default animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        themesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedPosition = position;
                pickImage();
            }
        });

        setupAds();
    }

    /**
     * pick image from gallery
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent destinationIntent = Intent.createChooser(intent, "Select File");
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(destinationIntent, 1);
    }

    private void setupAds() {
        AdPrefs adPrefs = AdPrefs.getInstance(this);
        // Same rule as in PhotoSetActivity: ads load only when both checks pass; otherwise the ad
        // view is hidden.
        if (BitmapUtils.checkInstaller(this) && adPrefs.isRevenueAd()) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void measureScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public Bitmap scaleToScreenWidth(Bitmap orgBitmap) {
        measureScreen();
        //Get screen width and height
        float bitmapWidth = orgBitmap.getWidth();
        // The shorter side is used as the reference, so a landscape image is scaled by its height.
        if (bitmapWidth >= orgBitmap.getHeight()) {
            bitmapWidth = orgBitmap.getHeight();
        }
        // On a 1080-wide screen, a 3000x2000 image scales by 1080/2000 = 0.54 to 1620x1080, and a
        // 2000x3000 image scales to 1080x1620.
        float ratio = screenWidth / bitmapWidth;
        orgBitmap = Bitmap.createScaledBitmap(orgBitmap,
                (int) (orgBitmap.getWidth() * ratio),
                (int) (orgBitmap.getHeight() * ratio),
                true);
        return orgBitmap;
    }

    public String getImagePath(Uri contentUri, Activity activity) {
        // Queries only the DATA column, which holds the file path for the picked row.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null,
                null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read, since a single picked image URI is expected to match one
        // row.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves everything unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            selectedImageUri = data.getData();
            String path = getImagePath(selectedImageUri, this);    //get selected path from user
            selectedBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            if (selectedBitmap == null) {    // no readable file, e.g. a cloud or document provider
                try {
                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                    selectedBitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (IOException e) {
                    // If the stream cannot be read, the method returns without opening
                    // PhotoSetActivity.
                    return;
                }
                if (selectedBitmap == null) return;
            }
            // The image is scaled here, so PhotoSetActivity receives a bitmap already sized to the
            // screen.
            selectedBitmap = scaleToScreenWidth(selectedBitmap);

            ((PIPClockLiveWallApplication) getApplication()).photoBitmap = selectedBitmap;

            Intent intent = new Intent(this, PhotoSetActivity.class);
            // PhotoSetActivity reads this extra with a default of 0.
            intent.putExtra("position", selectedPosition);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid is refreshed each time the screen comes back into view, for example after
        // returning from PhotoSetActivity.
        if (themeAdapter != null)
            themeAdapter.notifyDataSetChanged();
    }
}
