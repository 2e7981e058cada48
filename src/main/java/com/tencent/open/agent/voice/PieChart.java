/*
 * A custom view that draws a filled blue wedge starting at twelve o'clock and sweeping clockwise
 * in proportion to percent; setPercent and reset change the value and request a redraw.
 */
package com.tencent.open.agent.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {
    private Paint paintFill;
    private float percent = 0F;
    private RectF oval;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        paintFill = new Paint();
        paintFill.setColor(0xFF399AEA);
        paintFill.setAntiAlias(true);
        oval = new RectF();
    }

    public void reset() {
        percent = 0F;
        invalidate();
    }

    public void setPercent(float p) {
        percent = p;
        // Values above 0.98 snap to a full circle and others are used as given, so 0.25 sweeps 90
        // degrees.
        if (p > 0.98) {
            percent = 1F;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval spans the whole view, so a view that is not square draws an elliptical wedge.
        oval.left = 0F;
        oval.top = 0F;
        oval.right = (float) this.getWidth();
        oval.bottom = (float) this.getHeight();
        canvas.drawArc(oval, -90F, 360F * percent, true, paintFill);
        super.onDraw(canvas);
    }
}
