package com.zennorex.active.shield.engine.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import com.calveria.log.KLog;

/**
 * Turns an installed app's icon into a Bitmap of a requested size. It handles bitmap-backed icons,
 * and vector icons from API 21, and returns null for anything else.
 */
public class AppIcon {
    private static final String TAG = AppIcon.class.getSimpleName();

    private Context mContext;

    public AppIcon(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the package is not found (after logging) or when the icon is any other
     * Drawable type. A BitmapDrawable is resampled with filtering, while a VectorDrawable is
     * rendered onto a new ARGB_8888 bitmap of width by height.
     */
    public Bitmap getIcon(String packageName, int width, int height) {
        Bitmap bitmap = null;

        try {
            Drawable app_icon = mContext.getPackageManager().getApplicationIcon(packageName);
            if (app_icon instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) app_icon).getBitmap();
                bitmap = Bitmap.createScaledBitmap(bm, width, height, true);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (app_icon instanceof VectorDrawable) {
                    Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    Drawable app_drawable = app_icon;
                    // setBounds sets the area the vector fills; without it the drawable would use
                    // whatever bounds it already had instead of covering the new bitmap.
                    app_drawable.setBounds(0, 0, width, height);
                    app_drawable.draw(canvas);
                    return bm;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(TAG, "app not found", e);
        }

        return bitmap;
    }
}
