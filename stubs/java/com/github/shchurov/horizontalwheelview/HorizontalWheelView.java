/*
 * Stand-in for com.github.shchurov:horizontalwheelview (HorizontalWheelView), which no repository
 * here serves. A small working wheel: a horizontal drag turns it, the position is kept as a
 * fraction of a complete turn (0..1, locked at both ends), and the listener hears each rotation
 * and the scroll state (idle / dragging). Only the members TruckSettingsActivity and
 * TruckSettingsPresenter use.
 */
package com.github.shchurov.horizontalwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalWheelView extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private static final double FULL_TURN = 2 * Math.PI;
    /** Marks drawn over the visible half turn. */
    private static final int MARKS_COUNT = 40;

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Listener listener;
    private double radiansAngle;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastTouchX;

    public HorizontalWheelView(Context context) {
        this(context, null);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markPaint.setColor(Color.LTGRAY);
        markPaint.setStrokeWidth(2 * density);
        cursorPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
        cursorPaint.setStrokeWidth(3 * density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Turns the wheel to the given fraction of a complete turn (kept within 0..1) and tells the
     * listener, as a user's turn would.
     */
    public void setCompleteTurnFraction(double fraction) {
        setRadiansAngle(fraction * FULL_TURN);
    }

    public double getCompleteTurnFraction() {
        return radiansAngle / FULL_TURN;
    }

    private void setRadiansAngle(double radians) {
        radiansAngle = Math.max(0, Math.min(FULL_TURN, radians));
        invalidate();
        if (listener != null) {
            listener.onRotationChanged(this, radiansAngle);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                if (dx != 0 && getWidth() > 0) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    // the visible width shows half a turn: dragging left turns the wheel forward
                    setRadiansAngle(radiansAngle - dx / getWidth() * Math.PI);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // marks sit on the wheel's rim; the half turn facing the user is drawn, squeezed towards
        // the edges as a cylinder would look
        double step = Math.PI / MARKS_COUNT;
        double offset = radiansAngle % step;
        for (int i = 0; i <= MARKS_COUNT; i++) {
            double angle = i * step - offset;
            if (angle < 0 || angle > Math.PI) {
                continue;
            }
            float x = (float) ((1 - Math.cos(angle)) / 2 * width);
            float markHeight = (float) (height * (0.3 + 0.4 * Math.sin(angle)));
            float top = (height - markHeight) / 2;
            canvas.drawLine(x, top, x, top + markHeight, markPaint);
        }
        canvas.drawLine(width / 2f, 0, width / 2f, height, cursorPaint);
    }

    /**
     * Told of each rotation (radians) and of each change of the scroll state.
     */
    public interface Listener {
        void onRotationChanged(View view, double radians);

        void onScrollStateChanged(View view, int state);
    }
}
