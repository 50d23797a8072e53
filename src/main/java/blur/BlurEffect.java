package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import jp.wasabeef.blurry.Blurry;

/**
 * The app's names for Blurry (jp.wasabeef:blurry): a builder that blurs a view group's content
 * into an overlay on top of it, or a bitmap into an ImageView, and the removal of that overlay.
 */
public class BlurEffect {

    /** The tag Blurry puts on the overlay view it adds (its class's simple name). */
    private static final String OVERLAY_TAG = Blurry.class.getSimpleName();

    private BlurEffect() {
    }

    public static BlurBuilder create(Context context) {
        return new BlurBuilder(context);
    }

    public static BlurBuilder createBuilder(Context context) {
        return new BlurBuilder(context);
    }

    public static BlurBuilder builder(Context context) {
        return new BlurBuilder(context);
    }

    /**
     * Removes the blur overlay that into(ViewGroup) added to the group.
     */
    public static void removeBlur(ViewGroup target) {
        prepare(target);
    }

    /**
     * Removes a blur overlay anywhere inside the group, so new content can be shown unblurred.
     */
    public static void prepare(ViewGroup target) {
        View overlay = target.findViewWithTag(OVERLAY_TAG);
        while (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = target.findViewWithTag(OVERLAY_TAG);
        }
    }

    public static class BlurBuilder {
        private final Blurry.Composer composer;

        BlurBuilder(Context context) {
            composer = Blurry.with(context);
        }

        public BlurBuilder setRadius(int radius) {
            composer.radius(radius);
            return this;
        }

        public BlurBuilder radius(int radius) {
            return setRadius(radius);
        }

        /** The image is scaled down by this factor before it is blurred. */
        public BlurBuilder setSampling(int sampling) {
            composer.sampling(sampling);
            return this;
        }

        public BlurBuilder setDownSample(int sampling) {
            return setSampling(sampling);
        }

        public BlurBuilder passes(int sampling) {
            return setSampling(sampling);
        }

        /** The blur of into(ViewGroup) is then computed off the main thread. */
        public BlurBuilder prepare() {
            composer.async();
            return this;
        }

        /** The overlay of into(ViewGroup) then fades in over this many milliseconds. */
        public BlurBuilder setDuration(int duration) {
            composer.animate(duration);
            return this;
        }

        /** Draws the group's content blurred into an overlay view added on top of it. */
        public void into(ViewGroup target) {
            composer.onto(target);
        }

        /** Call into(ImageView) on the result to show the bitmap blurred. */
        public Blurry.BitmapComposer from(Bitmap bitmap) {
            return composer.from(bitmap);
        }
    }
}
