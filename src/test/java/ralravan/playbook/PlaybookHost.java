/*
 * Writes the launched app's screen to a PNG. screen draws the decor view into a bitmap and then
 * lays each visible SurfaceView's last posted frame over it at that view's place in the window.
 * writePng copies the bitmap's ARGB pixels into a BufferedImage, which ImageIO encodes. NATIVE
 * graphics mode makes Canvas drawing produce real pixels to copy.
 */
package ralravan.playbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The app's start: launches mainActivity under Robolectric, lets it settle and writes what the screen shows
 * to target/playbook.png. Robolectric's SurfaceView has no surface, so the host gives it one
 * ({@link ShadowSurface}) and composes the window with it. Not run by default (README, App).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybookHost {

    /** The activity's window as the screen shows it: the decor view, with each surface where its view is. */
    static Bitmap screen(mainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which setup has already measured.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        // Surfaces are drawn after the decor, so their frames cover the areas where the
        // SurfaceViews sit.
        drawSurfaces(decor, canvas);
        return screen;
    }

    private static void drawSurfaces(View view, Canvas canvas) {
        // isShown skips surfaces inside hidden parents. A surface that has posted nothing keeps
        // whatever the decor drew there.
        if (view instanceof SurfaceView && view.isShown()) {
            Bitmap frame = ((ShadowSurface) Shadow.extract(view)).posted();
            if (frame != null) {
                int[] at = new int[2];
                // The location in the window is measured from the same origin as the decor bitmap.
                view.getLocationInWindow(at);
                canvas.drawBitmap(frame, at[0], at[1], null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawSurfaces(group.getChildAt(i), canvas);
            }
        }
    }

    static void writePng(Bitmap bitmap, File file) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        // The stride w fills the array row by row, and setRGB reads it with the same layout, so
        // pixels and alpha carry over one for one.
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        // Creates the target directory if the run starts without one.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    @Test
    public void start() throws Exception {
        mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
        // Lets the posted surface callbacks and the first drawing run before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File("target", "playbook.png");
        writePng(screen(activity), png);
        System.out.println("Playbook: " + activity.getTitle() + " -> " + png.getAbsolutePath());
        // A non-empty file shows the PNG was written.
        assertTrue(png.length() > 0);
    }
}
