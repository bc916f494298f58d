package mm.android.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brimedor.mapamap.R;

/**
 * Bar with two thumbs that selects a range of whole numbers between an absolute minimum and
 * maximum, snapped to a step. The listener hears the selected values when a thumb is released.
 */
public class RangeSeekBar extends View {

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    private int absoluteMinValue = 0;
    private int absoluteMaxValue = 100;
    private int step = 1;
    private int selectedMinValue = 0;
    private int selectedMaxValue = 100;
    private String rangeUnit = "";

    private int activeColor;
    private int defaultColor;
    private int thumbColor;
    private float barHeight;
    private float thumbRadius;
    private boolean showLabels = true;

    private int pressedThumb = THUMB_NONE;
    private boolean thumbChoicePending;
    private float touchDownX;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        activeColor = ContextCompat.getColor(context, R.color.mapamap_orange);
        defaultColor = Color.GRAY;
        thumbColor = Color.WHITE;
        barHeight = 4 * density;
        thumbRadius = 10 * density;
        float labelTextSize = 14 * density;
        int labelTextColor = Color.WHITE;

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
            try {
                activeColor = a.getColor(R.styleable.RangeSeekBar_rangeActiveColor, activeColor);
                defaultColor = a.getColor(R.styleable.RangeSeekBar_rangeDefaultColor, defaultColor);
                thumbColor = a.getColor(R.styleable.RangeSeekBar_rangeThumbColor, thumbColor);
                barHeight = a.getDimension(R.styleable.RangeSeekBar_rangeBarHeight, barHeight);
                thumbRadius = a.getDimension(R.styleable.RangeSeekBar_rangeThumbRadius, thumbRadius);
                labelTextSize = a.getDimension(R.styleable.RangeSeekBar_rangeLabelTextSize, labelTextSize);
                labelTextColor = a.getColor(R.styleable.RangeSeekBar_rangeLabelTextColor, labelTextColor);
                showLabels = a.getBoolean(R.styleable.RangeSeekBar_rangeShowLabels, showLabels);
                setRangeValues(a.getInteger(R.styleable.RangeSeekBar_absoluteMinValue, absoluteMinValue),
                        a.getInteger(R.styleable.RangeSeekBar_absoluteMaxValue, absoluteMaxValue),
                        a.getInteger(R.styleable.RangeSeekBar_rangeStep, step));
                String unit = a.getString(R.styleable.RangeSeekBar_rangeUnit);
                if (unit != null) {
                    rangeUnit = unit;
                }
            } finally {
                a.recycle();
            }
        }

        thumbPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelTextColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the absolute range and the step; the selection is kept inside the new range.
     */
    public void setRangeValues(int minValue, int maxValue, int step) {
        absoluteMinValue = Math.min(minValue, maxValue);
        absoluteMaxValue = Math.max(minValue, maxValue);
        this.step = step > 0 ? step : 1;
        selectedMinValue = clamp(selectedMinValue, absoluteMinValue, absoluteMaxValue);
        selectedMaxValue = clamp(selectedMaxValue, selectedMinValue, absoluteMaxValue);
        invalidate();
    }

    public void setRangeUnit(String unit) {
        rangeUnit = unit != null ? unit : "";
        invalidate();
    }

    /**
     * Kept within the absolute range; a minimum above the selected maximum takes the maximum
     * along.
     */
    public void setSelectedMinValue(int value) {
        selectedMinValue = clamp(value, absoluteMinValue, absoluteMaxValue);
        selectedMaxValue = Math.max(selectedMaxValue, selectedMinValue);
        invalidate();
    }

    /**
     * Kept within the absolute range; a maximum below the selected minimum takes the minimum
     * along.
     */
    public void setSelectedMaxValue(int value) {
        selectedMaxValue = clamp(value, absoluteMinValue, absoluteMaxValue);
        selectedMinValue = Math.min(selectedMinValue, selectedMaxValue);
        invalidate();
    }

    public int getSelectedMinValue() {
        return selectedMinValue;
    }

    public int getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float getLabelHeight() {
        return showLabels ? labelPaint.getTextSize() * 1.4f : 0;
    }

    private float valueToX(int value) {
        float left = getPaddingLeft() + thumbRadius;
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        int span = absoluteMaxValue - absoluteMinValue;
        return span == 0 ? left : left + usable * (value - absoluteMinValue) / span;
    }

    /**
     * Maps a touch position to a value on the step grid counted from the absolute minimum.
     */
    private int xToValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        if (usable <= 0) {
            return absoluteMinValue;
        }
        float ratio = Math.max(0f, Math.min(1f, (x - left) / usable));
        int raw = Math.round(ratio * (absoluteMaxValue - absoluteMinValue));
        int snapped = Math.round(raw / (float) step) * step;
        return clamp(absoluteMinValue + snapped, absoluteMinValue, absoluteMaxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (getLabelHeight() + 2 * thumbRadius + getPaddingTop() + getPaddingBottom()) + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + getLabelHeight() + thumbRadius;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        // whole bar, then the selected part over it
        barRect.set(valueToX(absoluteMinValue), centerY - barHeight / 2, valueToX(absoluteMaxValue), centerY + barHeight / 2);
        barPaint.setColor(isEnabled() ? defaultColor : Color.DKGRAY);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        barRect.left = minX;
        barRect.right = maxX;
        barPaint.setColor(isEnabled() ? activeColor : Color.GRAY);
        canvas.drawRect(barRect, barPaint);

        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);

        if (showLabels) {
            float labelY = getPaddingTop() + labelPaint.getTextSize();
            String minLabel = selectedMinValue + rangeUnit;
            String maxLabel = selectedMaxValue + rangeUnit;
            // labels move apart when the thumbs come too close for both to be read
            float halfGap = (labelPaint.measureText(minLabel) + labelPaint.measureText(maxLabel)) / 4 + thumbRadius / 2;
            float minLabelX = minX;
            float maxLabelX = maxX;
            if (maxLabelX - minLabelX < 2 * halfGap) {
                float middle = (minX + maxX) / 2;
                minLabelX = middle - halfGap;
                maxLabelX = middle + halfGap;
            }
            // and stay inside the view at both ends, the other label keeping its distance
            float left = getPaddingLeft() + labelPaint.measureText(minLabel) / 2;
            float right = getWidth() - getPaddingRight() - labelPaint.measureText(maxLabel) / 2;
            if (minLabelX < left) {
                maxLabelX = Math.max(maxLabelX, left + 2 * halfGap);
                minLabelX = left;
            }
            if (maxLabelX > right) {
                minLabelX = Math.min(minLabelX, right - 2 * halfGap);
                maxLabelX = right;
            }
            canvas.drawText(minLabel, minLabelX, labelY, labelPaint);
            canvas.drawText(maxLabel, maxLabelX, labelY, labelPaint);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        thumbPaint.setColor(pressed ? activeColor : thumbColor);
        canvas.drawCircle(x, y, pressed ? thumbRadius : thumbRadius * 0.8f, thumbPaint);
    }

    /**
     * The thumb nearer to the touch is moved; when both sit on one spot, the direction of the
     * first move decides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distanceToMin = Math.abs(x - valueToX(selectedMinValue));
                float distanceToMax = Math.abs(x - valueToX(selectedMaxValue));
                if (distanceToMin < distanceToMax) {
                    pressedThumb = THUMB_MIN;
                } else if (distanceToMax < distanceToMin) {
                    pressedThumb = THUMB_MAX;
                } else {
                    pressedThumb = x < valueToX(selectedMinValue) ? THUMB_MIN : THUMB_MAX;
                }
                thumbChoicePending = selectedMinValue == selectedMaxValue;
                touchDownX = x;
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!thumbChoicePending) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (thumbChoicePending && pressedThumb != THUMB_NONE && x != touchDownX) {
                    pressedThumb = x < touchDownX ? THUMB_MIN : THUMB_MAX;
                    thumbChoicePending = false;
                }
                if (pressedThumb != THUMB_NONE && !thumbChoicePending) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != THUMB_NONE) {
                    moveThumb(x);
                    pressedThumb = THUMB_NONE;
                    setPressed(false);
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A dragged thumb stops at the other one.
     */
    private void moveThumb(float x) {
        int value = xToValue(x);
        if (pressedThumb == THUMB_MIN) {
            setSelectedMinValue(Math.min(value, selectedMaxValue));
        } else if (pressedThumb == THUMB_MAX) {
            setSelectedMaxValue(Math.max(value, selectedMinValue));
        }
    }

    /**
     * Receives the selected range (as Integer values) when the user releases a thumb.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue);
    }
}
