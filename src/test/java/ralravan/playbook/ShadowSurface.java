/*
 * Replaces Robolectric's SurfaceView shadow with one whose holder the app can really draw into.
 * onAttachedToWindow hooks a pre-draw listener that sizes the Holder from the view; update then
 * sends surfaceCreated and surfaceChanged to the registered callbacks. Detaching removes the
 * listener and sends surfaceDestroyed. Between those points, lockCanvas hands out a Canvas over
 * the buffer and unlockCanvasAndPost snapshots it into posted, which tests and PlaybookHost read.
 * A callback added after the first sizing never receives surfaceCreated.
 */
package ralravan.playbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface for a SurfaceView: created (surfaceCreated, surfaceChanged) once the view is laid out
 * with a size, as a device's compositor creates it, and destroyed when the view leaves its window. Its holder
 * locks a Canvas over a Bitmap of the view's size; unlockCanvasAndPost keeps a copy as what the screen shows.
 */
@Implements(SurfaceView.class)
public class ShadowSurface extends ShadowSurfaceView {

    /**
     * One holder lasts for the shadow's whole life, so callbacks added before the view is attached
     * are kept across detach and reattach.
     */
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Runs before every draw; update ignores sizes it already has, so only the first sizing
        // and later resizes reach the callbacks.
        ViewTreeObserver.OnPreDrawListener create = () -> {
            holder.update(realView.getWidth(), realView.getHeight());
            return true;
        };
        realView.getViewTreeObserver().addOnPreDrawListener(create);
        // The detach listener removes itself and the pre-draw hook. Each attach therefore adds
        // exactly one fresh pair, never duplicates.
        realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(create);
                v.removeOnAttachStateChangeListener(this);
                // The hook is removed before destroying, so no later draw can recreate the buffer
                // for a detached view.
                holder.destroy();
            }
        });
    }

    /** The last frame posted to the surface, or null. */
    public Bitmap posted() {
        return holder.posted;
    }

    static class Holder implements SurfaceHolder {
        /**
         * LinkedHashSet notifies callbacks in the order they were added and ignores one added
         * twice.
         */
        final Set<Callback> callbacks = new LinkedHashSet<>();
        Bitmap buffer;
        Bitmap posted;
        /**
         * The format is only reported in surfaceChanged; the buffer is always ARGB_8888.
         */
        int format = PixelFormat.RGB_565; // SurfaceView's default

        void update(int w, int h) {
            // Sizes of zero before layout are skipped. For example, a first 800×450 sends created
            // then changed, another 800×450 sends nothing, and 600×450 sends changed only.
            if (w <= 0 || h <= 0 || (buffer != null && buffer.getWidth() == w && buffer.getHeight() == h)) {
                return;
            }
            // A buffer that already existed means the surface was created before, so a resize
            // sends surfaceChanged alone.
            boolean created = buffer != null;
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Iterating over a copy lets a callback add or remove callbacks while the notification
            // is running.
            for (Callback c : callbacks.toArray(new Callback[0])) {
                if (!created) {
                    c.surfaceCreated(this);
                }
                c.surfaceChanged(this, format, w, h);
            }
        }

        void destroy() {
            // Only a surface that exists is destroyed, so a second destroy sends nothing.
            if (buffer != null) {
                for (Callback c : callbacks.toArray(new Callback[0])) {
                    c.surfaceDestroyed(this);
                }
                buffer = null;
            }
        }

        @Override
        public Canvas lockCanvas() {
            // Without a surface, before sizing or after detach, lockCanvas returns null.
            return buffer == null ? null : new Canvas(buffer);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored, and the whole buffer is locked.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Posting a copy keeps the frame fixed while later drawing goes on in the buffer.
            posted = buffer.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false, because the create callbacks run synchronously inside update.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty rectangle while there is no surface.
            return buffer == null ? new Rect() : new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
        }

        @Override
        public Surface getSurface() {
            // No Surface object exists here, so callers asking for one get null.
            return null;
        }
    }
}
