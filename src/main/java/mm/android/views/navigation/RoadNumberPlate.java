/*
 * Shows a road number on a rounded, bordered plate whose text, fill and border colours come from a
 * RoadPlateData. setPlateData parses the colour strings, recolours one shared
 * MyRoundCornerDrawable, installs it as the background and then sets the text. The inner drawable
 * keeps a filled paint and a stroked paint and draws both on the same inset rectangle.
 */
package mm.android.views.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import mm.natives.route.navigation.RoadPlateData;

import timber.log.Timber;

public class RoadNumberPlate extends AppCompatTextView {


    /**
     * One drawable instance is reused for every update; each call recolours it in place and sets
     * it as the background again.
     */
    private MyRoundCornerDrawable drawable = new MyRoundCornerDrawable();

    public RoadNumberPlate(Context context) {
        this(context, null);
    }

    public RoadNumberPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlateData(RoadPlateData data) {
        String roadNumber = data.getRoadNumber();
        if (!TextUtils.isEmpty(getText()) && !getText().equals(roadNumber)) {
            // Color.parseColor throws IllegalArgumentException for a colour string it can't parse,
            // so the first bad colour skips the remaining colour and background steps, while the
            // finally block still applies the road number and redraws.
            try {
                setTextColor(Color.parseColor(data.getTextColor()));
                drawable.setFillColor(data.getFillColor());
                drawable.setBorderColor(data.getBorderColor());

                setBackgroundDrawable(drawable);
            } catch (IllegalArgumentException e) {
                Timber.e(e, "wrong color");
            } finally {
                setText(roadNumber);
                invalidate();
            }
        }
    }

    class MyRoundCornerDrawable extends Drawable {

        private Paint fillPaint = new Paint();
        private Paint borderPaint;

        public MyRoundCornerDrawable() {
            super();

            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(3);
        }

        @Override
        public void draw(Canvas canvas) {
            // The rectangle is inset by the corner size at top and bottom only; for bounds 100x40
            // it becomes (0,5)-(100,35) with 5 px corner radii.
            int corner = 5;
            RectF rect = new RectF(0, corner, getBounds().width(), getBounds().height()-corner);
            canvas.drawRoundRect(rect, corner, corner, fillPaint);
            // Drawing the border after the fill keeps the 3 px stroke on top of the filled area.
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }

        public void setFillColor(String string) {
            int color = Color.parseColor(string);
            fillPaint.setColor(color);
        }

        public void setBorderColor(String string) {
            int color = Color.parseColor(string);
            borderPaint.setColor(color);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the framework the drawable may leave pixels transparent, such as
            // the rounded corners and the inset strips above and below.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
