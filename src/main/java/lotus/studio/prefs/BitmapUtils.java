/*
 * Static helpers that turn images to and from asset files and Base64 text, and that read the app's
 * installer.
 */
package lotus.studio.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decode an image from the app's assets, or null when it cannot be read.
     */
    public static Bitmap loadAsset(Context context, String path) {
        // try-with-resources closes the asset stream on both paths; decodeStream can still return
        // null for data it cannot decode.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PNG keeps the transparency around the hands.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        // PNG ignores the quality argument. DEFAULT output carries line breaks, which decodeBase64
        // accepts through the same flag.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * True only when the app was installed from the Play Store.
     */
    public static boolean checkInstaller(Context context) {
        // The literal comes first, so an installer reported as null yields false instead of a
        // NullPointerException.
        return "com.android.vending".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
