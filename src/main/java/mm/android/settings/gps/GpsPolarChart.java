/*
 * Sky plot of GPS satellites: a square view draws three elevation rings, eight compass labels and
 * one labelled circle per satellite at its azimuth and elevation. The zenith sits at the centre
 * and the horizon on the outer ring, so a satellite's distance from the centre is (90 − elevation)
 * scaled to the ring radius. Attribute sizes are read before the paints are built, and every
 * position comes from the width stored in onSizeChanged. setSatellites copies a new list and
 * redraws; in the layout editor random satellites are drawn instead.
 */
package mm.android.settings.gps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mm.android.utils.Utils;

public class GpsPolarChart  extends View {

	private static final String TAG = Utils.getLogTag(GpsPolarChart.class);
	private Paint elevationLevelPaint;
	/**
	 * Eight labels placed clockwise from north in 360 / 8 = 45 degree steps.
	 */
	private String[] DIRECTIONS = 	{
					"N",
					"NE",
					"E",
					"SE",
					"S",
					"SW",
					"W",
					"NW"
			};

	/**
	 * Owned copy of the last list passed to setSatellites; it starts empty, so only the grid is
	 * drawn until data arrives.
	 */
	private List<GpsSatellite> satellites = new ArrayList<GpsSatellite>();
	private float satelliteLabelSize;
	private int width;
	/**
	 * Also set from the width in onSizeChanged, so the chart is always laid out as a square at the
	 * top of the view.
	 */
	private int height;
	private Paint labelPaint;
	private Paint sateliteBackgroundPaint;
	private float satelliteRadius;
	private Paint sateliteBorderPaint;
	private Paint sateliteNotUsedPaint;
	
	private Paint grayPaint;
	
	public GpsPolarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before createPaints, which reads satelliteLabelSize for the text size.
		parseAttributes(attrs);
		createPaints();
	}
	
	public GpsPolarChart(Context context) {
		this(context, null);
	}
	
	
	private void parseAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GpsPolarChart, 0, 0);
			try {
				// Index 1 is the satellite radius and index 0 the label size; without attributes,
				// as with the one-argument constructor, both stay 0, giving zero-radius circles
				// and zero-size text.
				satelliteRadius = a.getDimension(1, 0);
				satelliteLabelSize = a.getDimension(0, 0);
			} finally {
				a.recycle();
			}
		}
	}
	
	private void createPaints() {
		elevationLevelPaint = new Paint();
		elevationLevelPaint.setAntiAlias(true);
		elevationLevelPaint.setColor(Color.GRAY);
		elevationLevelPaint.setStyle(Paint.Style.STROKE);
		elevationLevelPaint.setStrokeWidth(2);
		
		// Copies the ring paint's anti-aliasing, stroke style and width.
		grayPaint = new Paint(elevationLevelPaint);
		grayPaint.setColor(Color.GRAY);
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Style.FILL);
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTypeface(Typeface.SANS_SERIF);
		labelPaint.setTextSize(satelliteLabelSize);
		
		sateliteBackgroundPaint = new Paint();
		sateliteBackgroundPaint.setAntiAlias(true);
		sateliteBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.mapamap_orange));
		sateliteBackgroundPaint.setStyle(Style.FILL);
		
		sateliteBorderPaint = new Paint();
		sateliteBorderPaint.setAntiAlias(true);
		sateliteBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.mapamap_orange_selected));
		sateliteBorderPaint.setStyle(Style.STROKE);
		sateliteBorderPaint.setStrokeWidth(2);
		
		sateliteNotUsedPaint = new Paint();
		sateliteNotUsedPaint.setAntiAlias(true);
		sateliteNotUsedPaint.setColor(Color.WHITE);
		sateliteNotUsedPaint.setStyle(Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircles(canvas);
		drawDirections(canvas);
		
		// isInEditMode is true only inside the layout editor, where no GPS data exists.
		if (isInEditMode()) {
			drawFakeSatellites(canvas);
		} else if (satellites != null) {
			drawSatellites(canvas);
		}
	}
	
	private void drawFakeSatellites(Canvas canvas) {
		int horizontalCenter = width / 2;
		int verticalCenter = height / 2;
		// The outer ring leaves one and a half label sizes on each side for the compass labels.
		// Example: width 600 and label size 20 give a radius of 270, which is 3 pixels per degree.
		float realRadius = (width - (satelliteLabelSize * 3)) / 2;
		float stepPerDegree = realRadius / 90f;
		
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			// The bounds are exclusive, so elevation runs from 0 to 90 and azimuth from 0 to 359.
			float elevation = random.nextInt(90 + 1);
			float azimuth = random.nextInt(359 + 1);
			
			float x = horizontalCenter + getCartesianX((90f - elevation) * stepPerDegree, azimuth);
			float y = verticalCenter - getCartesianY((90f - elevation) * stepPerDegree, azimuth);

			Paint candidatePaint = null; 
			if (i % 2 == 0) {
				candidatePaint = sateliteBackgroundPaint;
			} else {
				candidatePaint = sateliteNotUsedPaint;
			}
			
			canvas.drawCircle(x, y, satelliteRadius, candidatePaint);
			canvas.drawCircle(x, y, satelliteRadius, sateliteBorderPaint);
			// The addition happens before the string concatenation, so the labels run from "100"
			// to "109".
			String label = i + 100 + "";
			canvas.drawText(label, x - labelPaint.measureText(label) / 2, y + (labelPaint.getTextSize() - labelPaint.descent()) / 2, labelPaint);
		}		
	}

	public void setSatellites(List<GpsSatellite> list) {
		satellites.clear();
		satellites.addAll(list);
		invalidate();
	}

	private void drawSatellites(Canvas canvas) {
		int horizontalCenter = width / 2;
		int verticalCenter = height / 2;
		float realRadius = (width - (satelliteLabelSize * 3)) / 2;
		float stepPerDegree = realRadius / 90f;
		
		
		for (GpsSatellite sat : satellites) {
			// Example with width 600 and label size 20: elevation 30 at azimuth 90 gives a
			// distance of 60 × 3 = 180, so x = 300 + 180 = 480 and y = 300, due east of the
			// centre.
			float x = horizontalCenter + getCartesianX((90f - sat.getElevation()) * stepPerDegree, sat.getAzimuth());
			// Screen y grows downwards, so the north component is subtracted to put north at the
			// top.
			float y = verticalCenter - getCartesianY((90f - sat.getElevation()) * stepPerDegree, sat.getAzimuth());

			Paint candidatePaint = null; 
			// Satellites used in the fix are filled orange and the others white; all of them get
			// the same border.
			if (sat.usedInFix()) {
				candidatePaint = sateliteBackgroundPaint;
			} else {
				candidatePaint = sateliteNotUsedPaint;
			}
			
			canvas.drawCircle(x, y, satelliteRadius, candidatePaint);
			canvas.drawCircle(x, y, satelliteRadius, sateliteBorderPaint);
			String label = sat.getPrn() + "";
			// Centres the text horizontally on the circle, and lowers the baseline by half of
			// textSize minus descent to centre it vertically.
			canvas.drawText(label, x - labelPaint.measureText(label) / 2, y + (labelPaint.getTextSize() - labelPaint.descent()) / 2, labelPaint);
		}
	}

	private void drawDirections(Canvas canvas) {
		// Width 600 and label size 20 give a label radius of 290, just outside the 270 outer ring.
		float labelRadius = (width - satelliteLabelSize) / 2;
		float horizontalCenter = width / 2;
		float verticalCenter = height / 2;
		double angle = 0;
		
		// Integer division: 360 / 8 = 45.
		int degreeStep = 360 / DIRECTIONS.length;
		
		for (String label : DIRECTIONS) {
			float x = horizontalCenter + getCartesianX(labelRadius, angle) - labelPaint.measureText(label) / 2;
			float y = verticalCenter - getCartesianY(labelRadius, angle) + (labelPaint.getTextSize() - labelPaint.descent()) / 2;
			
			canvas.drawText(label, x, y, labelPaint);
			
			angle += degreeStep;
		}
	}
	
	/**
	 * The first argument is the distance and the second the bearing in degrees from north; cos
	 * yields the north component, which the int cast truncates to whole pixels.
	 */
	private float getCartesianY(double angle, double radius) {
		return (int) (angle  * Math.cos(Math.toRadians(radius)));
	}
	
	/**
	 * sin of the bearing yields the east component, so 0 degrees points straight up and angles
	 * grow clockwise.
	 */
	private float getCartesianX(double angle, double radius) {
		return (int) (angle  * Math.sin(Math.toRadians(radius)));
	}

	private void drawCircles(Canvas canvas) {
		int horizontalCenter = width / 2;
		int verticalCenter = height / 2;
		float max = (width - (satelliteLabelSize * 3)) / 2;
		// Rings at whole thirds of the outer radius, one per 30 degrees of elevation: with a
		// radius of 270 they are 90, 180 and 270, marking 60, 30 and 0 degrees.
		int radiusPart = (int) (max / 3);
		for (int i = 1; i < 4; i++) {
			canvas.drawCircle(horizontalCenter, verticalCenter, radiusPart * i, elevationLevelPaint);
		}
		// The 90 elevation (zenith) marker
		canvas.drawCircle(horizontalCenter, verticalCenter, 5, elevationLevelPaint);
	}

	@Deprecated
	private void drawCross(Canvas canvas) {
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, grayPaint);
		canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), grayPaint);
		canvas.drawLine(0, 0, getWidth(), getHeight(), grayPaint);
		canvas.drawLine(0, getHeight(), getWidth(), 0, grayPaint);
	}

	/**
	 * Fix the size of the custom view
	 */
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		// The new height is ignored and the width is used for both sides, so the plot stays
		// circular; super receives the same substituted values.
		this.width = xNew;
		this.height = xNew;
		
		super.onSizeChanged(xNew, xNew, xOld, xOld);
	}
}
