/*
 * Draws a two-colour compass needle: an upward north triangle and a downward south triangle that
 * share a base across the view's vertical centre. The constructor reads width and colours, builds
 * the paints and creates empty paths. onSizeChanged then sizes and rebuilds the paths, and onDraw
 * fills them. setAzimuthAngle turns the needle by rotating the view or, on older platforms, by
 * storing an angle for onDraw.
 */
package mm.android.views.map;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.brimedor.mapamap.R;

import mm.android.utils.Utils;

public class Compass extends View {
    private static final String TAG = Utils.getLogTag(Compass.class);

    private Paint needleNorthPaint;
    private Paint needleSouthPaint;

    private int mRotationAngle;
    private int compassWidth;

    private Path northPath;
    private Path southPath;

    private int northColor;
    private int southColor;


    public Compass(Context context) {
        this(context,null);
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Order matters: setupPaints reads the colours filled in by parseAttributes, and the paths
        // must exist before onSizeChanged calls setupPaths.
        parseAttributes(attrs);
        setupPaints();
        initPaths();

    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            Resources.Theme theme = context.getTheme();
            TypedArray arr = theme.obtainStyledAttributes(attrs, R.styleable.LaneAssistant, 0, 0);
            try {
                compassWidth = arr.getDimensionPixelSize(2, 0);
                northColor = arr.getColor(0,
                        context.getResources().getColor(R.color.mapamap_orange));
                southColor = arr.getColor(0,
                        context.getResources().getColor(R.color.white));
            } finally {
                arr.recycle();
            }
        }
    }

    private void initPaths() {
        northPath = new Path();
        southPath = new Path();
    }

    public void setAzimuthAngle(int angle) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // setRotation turns the whole view about its pivot, the centre by default, so the
            // paths never need rebuilding for a new angle.
            setRotation(angle);

        } else {
            mRotationAngle = angle;
        }

        invalidate();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // A width that fits is narrowed by twice the right padding, e.g. 40 with padding 4 gives
        // 32; a width wider than the view becomes view width minus right padding, e.g. 150 in a
        // 100 px view gives 96.
        if (compassWidth <= newWidth && compassWidth >= 0) {
            compassWidth = compassWidth - getPaddingRight() * 2;

        } else {
            compassWidth = newWidth - getPaddingRight();
        }

        setupPaths();
    }

    /**
     * The paths are reset first, so each call rebuilds both triangles from scratch.
     */
    private void setupPaths() {
        northPath.reset();
        southPath.reset();
        createNorthPath();
        createSouthPath();
    }

    private void createSouthPath() {
        // Mirror of the north triangle, with its apex inset from the bottom by the top padding:
        // (50,196) in the example below.
        southPath.moveTo(getWidth() / 2, getHeight() - getPaddingTop());
        southPath.lineTo(getWidth() / 2 + compassWidth / 2, getHeight() / 2);
        southPath.lineTo(getWidth() / 2 - compassWidth / 2, getHeight() / 2);
        southPath.close();
    }

    private void createNorthPath() {
        // Apex at the top padding, base across the vertical middle: in a 100×200 view with padding
        // 4 and width 32 the points are (50,4), (66,100), (34,100).
        northPath.moveTo(getWidth() / 2, getPaddingTop());
        northPath.lineTo(getWidth() / 2 + compassWidth / 2, getHeight() / 2);
        northPath.lineTo(getWidth() / 2 - compassWidth / 2, getHeight() / 2);
        northPath.close();
    }

    private void setupPaints() {
        needleNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needleNorthPaint.setStyle(Paint.Style.FILL);
        needleNorthPaint.setColor(northColor);

        // The copy constructor carries over anti-aliasing and FILL, so only the colour differs.
        needleSouthPaint = new Paint(needleNorthPaint);
        needleSouthPaint.setColor(southColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(northPath, needleNorthPaint);
        canvas.drawPath(southPath, needleSouthPaint);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            canvas.rotate(mRotationAngle);
        }
    }
}
