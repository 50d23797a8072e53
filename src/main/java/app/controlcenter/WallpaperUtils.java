/*
 * Static helper that blurs a bitmap into an ImageView through the Blurry library.
 */
package app.controlcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

public class WallpaperUtils {

    private WallpaperUtils() {
    }

    /**
     * Shows the bitmap blurred in the view. The image is scaled by scale (0.25 = a quarter of its
     * size) before a blur of the given radius.
     */
    public static void blurIntoView(Context context, Bitmap bitmap, float scale, int radius, ImageView view) {
        Blurry.Composer builder = Blurry.with(context);
        builder.radius(radius);
        // Sampling is the reciprocal of scale, rounded and at least 1: 0.25 gives 4, 0.3 gives 3,
        // and any scale of 1 or more gives 1.
        builder.sampling(Math.max(1, Math.round(1f / scale)));
        builder.from(bitmap).into(view);
    }
}
