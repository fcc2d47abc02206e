/*
 * Backs a grid with StudioConstants.clockPaths. The count and items come straight from that array,
 * and positions double as ids. Each cell decodes its theme's dial asset anew on every bind.
 */
package lotus.studio.theme;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import lotus.studio.prefs.BitmapUtils;
import lotus.studio.prefs.StudioConstants;

/**
 * One grid cell per clock theme, showing that theme's dial.
 */
public class ThemeAdapter extends BaseAdapter {

    Context context;
    Activity activity;

    public ThemeAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return StudioConstants.clockPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return StudioConstants.clockPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its layout params, so only a new ImageView is set up.
        // adjustViewBounds with a WRAP_CONTENT height lets the cell take the dial's proportions.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
        }
        // loadAsset gives null for an unreadable file, which leaves the cell empty.
        imageView.setImageBitmap(BitmapUtils.loadAsset(context,
                StudioConstants.clockPaths[position] + "/dialpad.png"));
        return imageView;
    }
}
