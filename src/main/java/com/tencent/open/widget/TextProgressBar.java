/*
 * A ProgressBar that draws a text label centred over the bar. setProgress and setSecondaryProgress
 * set the label to the value followed by " %", and setTextAndProgress sets any text, so whichever
 * call came last decides the label. onDraw picks the text colour from the current theme on every
 * draw.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tencent.open.R;
import com.tencent.open.appcommon.ThemeSwitch;

public class TextProgressBar extends ProgressBar {

	String text;
	Paint paint;
	
	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * Progress 42 gives the label "42 %".
	 */
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}
	
	//除了设置进度，还可以设置进度上面的文字.
	public synchronized void setTextAndProgress(String text, int progress) {
		setTextString(text);
		super.setProgress(progress);
	}

	/**
	 * Also rewrites the label, replacing any primary-progress text.
	 */
	public synchronized void setSecondaryProgress(int secondaryProgress) {
		setText(secondaryProgress);
		super.setSecondaryProgress(secondaryProgress);
	}
    
	private Rect textBounds = new Rect();
	
    @Override  
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textBounds.setEmpty();
        // The bounds are measured again on each draw, so a changed label is centred correctly.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int appMode = ThemeSwitch.getSwitch();
        String skinName = ThemeSwitch.getTheme();
        // The dark colour is used only when the switch is 0 and the theme is "dark"; every other
        // case gets the light colour.
        if(appMode ==0 && skinName.equals("dark")){
        	paint.setColor(getResources().getColor(R.color.donload_progress_text_color_dark));
        } else {
        	paint.setColor(getResources().getColor(R.color.donload_progress_text_color_light));
        }
        int x = getWidth() / 2 - textBounds.centerX();
        // drawText takes y as the baseline and the bounds are relative to it, so subtracting
        // centerY centres the glyphs; height 40 with bounds -20..4 gives y = 20 - (-8) = 28.
        int y = getHeight() / 2 - textBounds.centerY();
    	canvas.drawText(this.text, x, y, this.paint);
    }

	private void initPaint() {
		paint = new Paint();
		// This black is replaced in onDraw before any text is drawn.
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.progress_text_size));
	}

	private void setText(int progress) {
		this.text = progress + " %";
	}
	
	private void setTextString(String pText) {
		this.text = pText;
	}
	
	public synchronized String getTextString() {
		return this.text;
	}
}
