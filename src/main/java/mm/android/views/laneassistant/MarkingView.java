/*
 * Draws one vertical lane divider whose pattern comes from the LaneMarking set on it. Three
 * straight paths sit at the left edge, the centre and the right edge of the view. onDraw strokes
 * each path with a solid, short-dashed, long-dashed or transparent paint, depending on the
 * marking. Stroke widths and dash lengths come from the view size in onSizeChanged, so the marking
 * must be set before the first layout.
 */
package mm.android.views.laneassistant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import mm.natives.route.lane.LaneMarking;

public class MarkingView extends View {

    /**
     * Every stroke is 30% of the view width, so a 20-pixel divider draws 6-pixel lines.
     */
    private static final float MARKING_WIDTH_RATIO = 0.3f;
    private static final int LONG_DASH_GAP_RATIO = 3;
    private static final int SHORT_DASH_GAP_RATIO = 4;

    /**
     * onSizeChanged and onDraw both switch on this value, and a null value there throws
     * NullPointerException. setMarking only assigns it and does not request a redraw.
     */
    LaneMarking marking;

    private Path leftPath;
    private Path centerPath;
    private Path rightPath;

    private Paint solidWhite;
    private Paint dashedShortWhite;
    private Paint dashedLongWhite;
    private Paint blackDivider;

    public MarkingView(Context context) {
        this(context, null);
    }

    public MarkingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initMarkingPaints();
        initDrawingPaths();

        if(isInEditMode()){
            marking = LaneMarking.COMBINATION_INTERRUPTED_LINE_AND_SINGLE_SOLID_LINE;
        }
    }

    public void setMarking(LaneMarking laneMarking){
        this.marking = laneMarking;
    }

    private void initDrawingPaths(){
        leftPath = new Path();
        centerPath = new Path();
        rightPath = new Path();
    }

    private void initMarkingPaints(){
        solidWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidWhite.setStyle(Paint.Style.STROKE);
        solidWhite.setColor(Color.WHITE);
        // The dashed and transparent paints are copies of the solid one, so they inherit its
        // anti-aliasing, stroke style and white colour.
        dashedShortWhite = new Paint(solidWhite);
        dashedLongWhite = new Paint(solidWhite);
        blackDivider = new Paint(solidWhite);
        // Strokes drawn with this transparent paint leave their position empty, so a marking shows
        // only its white lines.
        blackDivider.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setupPaints(w, h);
        setupPaths(w, h);
    }

    private void setupPaths(int w, int h){
        float markingWidth = MARKING_WIDTH_RATIO * w;
        // For w = 20, markingWidth is 6, the left path sits at x = 3, the right at 17 and the
        // centre at 10. The 6-pixel strokes on the edge paths therefore span 0 to 6 and 14 to 20,
        // which keeps them inside the view.
        float pos05 = markingWidth/2;
        float pos1 = w - pos05;
        int ch = w/2;

        // Every listed marking builds the same three paths; only onDraw decides which paths are
        // stroked and with which paint.
        switch (marking)
        {
            case NO_DIVIDER:
            case SINGLE_SOLID_LINE:
            case DOUBLE_SOLID_LINE:
            case COMBINATION_INTERRUPTED_LINE_AND_SINGLE_SOLID_LINE:
            case COMBINATION_SINGLE_SOLID_LINE_AND_INTERRUPTED_LINE:
            case INTERRUPTED_LINE_WITH_SHORT_LINES:
            case INTERRUPTED_LINE_WITH_LONG_LINES:
            {
                drawVerticalPath(leftPath, pos05, 0, pos05, h);
                drawVerticalPath(centerPath, ch, 0, ch, h);
                drawVerticalPath(rightPath, pos1, 0, pos1, h);
                break;
            }
        }
    }

    private void drawVerticalPath(Path path, float realX, float realStartY, float toX, float toY){
        path.moveTo(realX, realStartY);
        // The control point shares the start's x. When toX equals realX, as in every call here,
        // the quadratic curve is a straight vertical line.
        path.quadTo(realX, toY/2, toX, toY);
    }

    private void setupPaints(int w, int h){
        float markingWidth = MARKING_WIDTH_RATIO * w;

        solidWhite.setStrokeWidth(markingWidth);

        blackDivider.setStrokeWidth(0.3f * markingWidth);

        dashedLongWhite.setStrokeWidth(markingWidth);
        // Integer division: for h = 120, long dashes are 40 on and 40 off, and the short dashes
        // below are 30 on and 15 off.
        int dashVal = h/LONG_DASH_GAP_RATIO;
        dashedLongWhite.setPathEffect(new DashPathEffect(new float[]{dashVal, dashVal}, 0));

        dashedShortWhite.setStrokeWidth(markingWidth);
        dashVal = h/SHORT_DASH_GAP_RATIO;
        dashedShortWhite.setPathEffect(new DashPathEffect(new float[]{dashVal, dashVal/2.0f}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (marking)
        {
            case NO_DIVIDER:
                break;
            case SINGLE_SOLID_LINE:
            {
                canvas.drawPath(leftPath, blackDivider);
                canvas.drawPath(centerPath, solidWhite);
                canvas.drawPath(rightPath, blackDivider);
                break;
            }
            case DOUBLE_SOLID_LINE:
            {
                canvas.drawPath(leftPath, solidWhite);
                canvas.drawPath(centerPath, blackDivider);
                canvas.drawPath(rightPath, solidWhite);
                break;
            }
            case COMBINATION_INTERRUPTED_LINE_AND_SINGLE_SOLID_LINE:
            {
                canvas.drawPath(leftPath, dashedShortWhite);
                canvas.drawPath(centerPath, blackDivider);
                canvas.drawPath(rightPath, solidWhite);
                break;
            }
            case COMBINATION_SINGLE_SOLID_LINE_AND_INTERRUPTED_LINE:
            {
                canvas.drawPath(leftPath, solidWhite);
                canvas.drawPath(centerPath, blackDivider);
                canvas.drawPath(rightPath, dashedShortWhite);
                break;
            }
            case INTERRUPTED_LINE_WITH_SHORT_LINES:
            {
                canvas.drawPath(leftPath, blackDivider);
                canvas.drawPath(centerPath, dashedShortWhite);
                canvas.drawPath(rightPath, blackDivider);
                break;
            }
            case INTERRUPTED_LINE_WITH_LONG_LINES:
            {
                canvas.drawPath(leftPath, blackDivider);
                canvas.drawPath(centerPath, dashedLongWhite);
                canvas.drawPath(rightPath, blackDivider);
                break;
            }
        }
    }
}
