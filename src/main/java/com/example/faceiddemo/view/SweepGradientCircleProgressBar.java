/*
 * Draws a ring-shaped progress indicator: a full light-gray ring, and over it a cyan-to-blue
 * gradient arc that starts at the top. Its length is the progress out of 100. setProgress stores
 * the value and asks for a redraw, and reset sets it back to 0.
 */
package com.example.faceiddemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class SweepGradientCircleProgressBar extends View {

	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public SweepGradientCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// invalidate makes onDraw run again with the new value. The value is not clamped, so
		// anything above 100 draws the full ring again.
		invalidate();
	}

	public void reset() {
		setProgress(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a thirtieth of the width, so a 300-pixel-wide view gets a 10-pixel ring.
		float stroke = getWidth() / 30f;
		paint.setStrokeWidth(stroke);
		// The oval is inset by the stroke width so the thick arc stays inside the view.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// The shader is cleared first so the gray background ring is not drawn with the previous
		// frame's gradient.
		paint.setShader(null);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), Color.CYAN, Color.BLUE));
		// -90 is the top of the circle, and the sweep runs clockwise: progress 25 gives 25 * 360 /
		// 100 = 90 degrees, a quarter ring.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
	}
}
