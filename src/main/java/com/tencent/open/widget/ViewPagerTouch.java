/*
 * A ViewPager over zoomable image pages that decides when a page swipe may be taken from the
 * image. The current page is found by its tag, which must equal its item index. Multi-touch is
 * never intercepted, a zoomed image leaves the choice to ViewPager, and an unzoomed image gives up
 * the gesture only at the left edge while the finger moves right or stays put, or at the right
 * edge while it moves left. An IllegalArgumentException from any of this yields false, so the
 * image keeps the event.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerTouch extends ViewPager {
	
	
	private float downX = 0.0f, currentX = 0.0f, deltaX = 0.0f;
	private ImageViewTouch currentView;
	
	
	
	public ViewPagerTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);		
	}
	
	//该方法有可能会抛出IllegalArgumentException异常，只能先做一个catch处理
	public boolean onInterceptTouchEvent(MotionEvent event) {		
		boolean bool = false;
		try {
			//不支持双指同时拖动,若大于1点点,直接不响应
			if (event.getPointerCount() > 1) { 
				bool = false;
			} else {
				// The page index is boxed to an Integer and matched against tags by equals, so a
				// page whose tag is not its index is not found.
				currentView = (ImageViewTouch)findViewWithTag(getCurrentItem());
				//若当前viewpager view 为空,则只需要对viewpager 本身的左右滑动事件进行拦截处理
				if (currentView == null) {
					bool = super.onInterceptTouchEvent(event);			     
				} else {
					if (currentView.isScaled()) {
						bool = super.onInterceptTouchEvent(event);			     
					} else {
						// deltaX is updated only on this unzoomed path, so while zoomed it keeps
						// its last value.
						trackTouchX(event);
						//正常状态,图片向右移动在边界
						if (currentView.isAtLeftEdge() && deltaX >= 0.0f) {	
							bool = super.onInterceptTouchEvent(event);
						//正常状态,图片向左移动在边界
						} else if (currentView.isAtRightEdge() && deltaX <= 0.0f) {	
							bool = super.onInterceptTouchEvent(event);
						//正常状态,其余情况
						} else {		
							bool = false;
						}				
					}
				}
			}
		} catch (IllegalArgumentException e) {
			
		}
		return bool;
	}
	
	
	//统计横坐标变化
	private void trackTouchX(MotionEvent event) {
		// deltaX is the change since the previous event, e.g. down at 100 and a move to 130 give
		// 30, and the new reference becomes 130. DOWN starts a gesture with no change.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX(0);
			deltaX = 0.0f;
			break;
		}
		case MotionEvent.ACTION_UP: {
			currentX = event.getX(0);
			deltaX = currentX - downX;
			downX = currentX; 
			break;
		}			    
		case MotionEvent.ACTION_MOVE: {            	
			currentX = event.getX(0);
			deltaX = currentX - downX;
			downX = currentX;               
			break;
		}	
		}
	}
}
