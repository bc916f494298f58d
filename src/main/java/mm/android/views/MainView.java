/*
 * Displays frames rendered by native code on a SurfaceView and forwards touch input to the native
 * side. The native layer reaches this view through the Natives.Callbacks listener, which is
 * registered in Init and onResume and cleared in onPause; InvalidateCB pulls the pixel block and
 * copies it onto the surface. The view size lives in scr_x and scr_y, which are written and read
 * under one lock and sent to native code through SetViewSize. onTouchEvent runs a NONE/DRAG/ZOOM
 * state machine that turns one-finger drags and two-finger pinches into native motion events.
 */
package mm.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import mm.android.utils.Utils;
import mm.natives.Natives;
import mm.natives.NativesTools;

import timber.log.Timber;

public class MainView extends SurfaceView implements Natives.Callbacks {

    private static final String TAG = Utils.getLogTag(MainView.class);

    private SurfaceHolder       sholder;

    private int                 scr_x;
    private int                 scr_y;

    /**
     * Motion codes are consecutive from TOUCH_BASE: move is 788, zoom out 789, zoom in 790 and
     * zoom start 791.
     */
    private static final int    TOUCH_BASE       = 788;
    private static final int    MOUSE_MOVE       = TOUCH_BASE;
    private static final int    MOUSE_ZOOM_OUT   = MOUSE_MOVE + 1;
    private static final int    MOUSE_ZOOM_IN    = MOUSE_ZOOM_OUT + 1;
    private static final int    MOUSE_ZOOM_START = MOUSE_ZOOM_IN + 1;

    static final int            NONE             = 0;
    static final int            DRAG             = 1;
    static final int            ZOOM             = 2;
    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM once a second finger joins during
     * a drag, and NONE after any finger lifts.
     */
    int                         mode             = NONE;
    /**
     * Finger distance and angle captured when a pinch starts; every later move is measured against
     * these, not against the previous move.
     */
    float                       oldDist          = 100f;
    float                       oldRot           = 0;

    public MainView(Context ctx) {
        this(ctx, null);
    }

    public MainView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        Init();
    }

    private static class theLock {
    }

    /**
     * Static, so all MainView instances share one lock for their size fields.
     */
    private static theLock lockObject = new theLock();

    private final void Init() {
        setFocusableInTouchMode(true);
        sholder = getHolder();
        setScreenRes();
        // Registering in the constructor makes this view the native callback target straight away,
        // before any onResume.
        Natives.setListener(this);
    }

    public void onResume() {
        Natives.setListener(this);
        // Re-registers and resends the size so native callbacks reach this view again after a
        // pause.
        Natives.SetViewSize(scr_x, scr_y);
    }

    public void onPause() {
        Natives.setListener(null);
    }

    @SuppressWarnings("deprecation")
    public final void setScreenRes() {
        Display display = ((WindowManager) getContext().getSystemService(
            Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rd_x;
        int rd_y;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The full display size is only a first value; onSizeChanged replaces it with the view's
        // real size.
        rd_x = metrics.widthPixels;
        rd_y = metrics.heightPixels;

        synchronized (lockObject) {
            scr_x = rd_x;
            scr_y = rd_y;
        }
    }

    /**
     * Returns 1 once a pixel block exists, the surface is valid and sizes match, and 0 otherwise.
     * The array must hold width*height colours row by row, because width also serves as the
     * stride.
     */
    public int InvalidateCB(int width, int height) {
        int[] px1 = Natives.GetPaintBlock();
        if (px1 != null && sholder.getSurface().isValid()) {
            Rect rect = sholder.getSurfaceFrame();
            int sx = rect.width();
            int sy = rect.height();

            // Only paint when the native frame matches the surface size.
            if (sx != width || sy != height) {
                return 0;
            }

            Canvas c = null;
            try {
                try {
                    // lockCanvas can return null; the resulting NullPointerException is caught by
                    // the Throwable handler, the finally block skips unlocking, and 1 is still
                    // returned.
                    c = sholder.lockCanvas();
                    // hasAlpha false draws the colours as opaque.
                    c.drawBitmap(px1, 0, width, 0, 0, width, height,
                        false, null);
                } catch (IllegalArgumentException e) {
                    Timber.e(e, "InvalidateCB: ");
                }
            } catch (Throwable t) {
                // ignored, the frame is simply skipped
            } finally {
                if (c != null) {
                    sholder.unlockCanvasAndPost(c);
                }
            }
            return 1;
        }

        return 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (lockObject) {
            MainView.this.scr_x = w;
            MainView.this.scr_y = h;
        }
        // In a layout editor preview the native call is skipped and only the Java fields change.
        if (!isInEditMode()) {
            Natives.SetViewSize(w, h);
        }
    }

    public final int PixelWidth() {
        synchronized (lockObject) {
            return scr_x;
        }
    }

    public final int PixelHeight() {
        synchronized (lockObject) {
            return scr_y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taking focus on every touch keeps key events going to this view.
        requestFocus();

        try {
            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    NativesTools.keyPress(200, x, y);
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_UP:
                    NativesTools.keyRelease(100, x, y);
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The bits above 8 hold the index of the pointer that lifted, so the release
                    // is sent only when pointer 0 goes up. Mode becomes NONE either way, so the
                    // finger still down doesn't drag until a new ACTION_DOWN.
                    if ((ev.getAction() >> 8) == 0) {
                        NativesTools.keyRelease(100, x, y);
                    }
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only from DRAG; further fingers that arrive while in ZOOM are
                    // ignored.
                    if (mode == DRAG) {
                        oldDist = spacing(ev);
                        oldRot = getRotation(ev);
                        PointF mid = new PointF();
                        midPoint(mid, ev);
                        NativesTools.motionEvent(
                            MOUSE_ZOOM_START,
                            (int) mid.x, (int) mid.y
                        );
                        mode = ZOOM;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        NativesTools.motionEvent(MOUSE_MOVE, x, y);
                    }
                    else if (mode == ZOOM) {
                        float newDist = spacing(ev);
                        float newRot = getRotation(ev);
                        // Spreading the fingers gives a scale below 1 and a zoom-out of 100/scale;
                        // pinching gives a zoom-in of 100*scale, so the sent value is a percentage
                        // of at least 100. Example: a spread from 100 to 200 px gives scale 0.5
                        // and zoom-out 200, and a pinch from 100 to 50 gives zoom-in 200.
                        float scale = oldDist / newDist;

                        if (scale < 1) {
                            NativesTools.motionEvent(
                                MOUSE_ZOOM_OUT,
                                (int) (100f / scale),
                                (int) (oldRot - newRot)
                            );
                        }
                        else {
                            NativesTools.motionEvent(
                                MOUSE_ZOOM_IN,
                                (int) (100f * scale),
                                (int) (oldRot - newRot)
                            );
                        }
                    }
                default:
                    break;
            }

            return true;
        }
        catch (UnsatisfiedLinkError e) {
            // Without the native library the touch is reported as unhandled (false) instead of
            // crashing the app.
            Timber.e(e);
        }

        return false;
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180. When the x
     * difference is 0, it returns 90 for a positive y difference and -90 otherwise, so two
     * pointers on the same spot give -90.
     */
    private float getRotation(MotionEvent ev) {
        double delta_x = (ev.getX(0) - ev.getX(1));
        double delta_y = (ev.getY(0) - ev.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        if (delta_x != 0) {
            float angleInDegrees = (float) ((radians * 180) / Math.PI);
            return angleInDegrees;
        }
        else {
            return delta_y > 0 ? 90 : -90;
        }
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        // Coordinates are truncated before averaging, so x values of 10.7 and 20.4 give 15.0.
        float x = ((int) event.getX(0) + (int) event.getX(1)) / 2f;
        float y = ((int) event.getY(0) + (int) event.getY(1)) / 2f;
        point.set(x, y);
    }
}
