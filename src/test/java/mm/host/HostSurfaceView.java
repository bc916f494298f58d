package mm.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display surface for SurfaceViews (the map): Robolectric gives them none, so the host
 * keeps the last frame the app posted to the surface and shows it where the view is drawn.
 * Registered for all tests in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    /**
     * The SurfaceView this shadow stands for; its size sets the frame's size.
     */
    @RealObject
    private SurfaceView view;
    /**
     * The last posted frame, or null until the app first posts one. Nothing is drawn while it is
     * null.
     */
    private Bitmap frame;
    /**
     * One holder for the view's whole life, so callbacks the app adds stay with the surface it
     * draws on.
     */
    private final SurfaceHolder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        // Always the same holder.
        return holder;
    }

    /** SurfaceView draws nothing itself (it skips draw), so the frame goes in with its children. */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    /** A surface that is always there, as big as the view. */
    private class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                // Always valid, so the app's drawing loop never waits for a surface.
                return true;
            }
        };
        private Bitmap back;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // Follows the view's current size, so it reads 0×0 before layout.
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public Canvas lockCanvas() {
            // A fresh bitmap for each frame, at least 1×1 because createBitmap refuses a zero
            // size. What the app draws shows only once it is posted.
            back = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Posting hands the drawn bitmap to dispatchDraw. The canvas passed in is the one
            // lockCanvas made over back.
            frame = back;
        }
    }
}
