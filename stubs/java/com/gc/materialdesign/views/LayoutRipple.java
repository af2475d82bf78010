package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Stand-in for the material design library's ripple layout (not served in any registry): a
 * RelativeLayout that, when touched, draws a circle in the ripple colour growing from the ripple
 * origin (the touch point until one is set). Clicks reach its click listener as usual.
 */
public class LayoutRipple extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Float xRippleOrigin, yRippleOrigin;
	private float rippleSpeed = 10;
	private float x, y;
	private float radius = -1;

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x5AFFFFFF);
	}

	public void setxRippleOrigin(Float xRippleOrigin) {
		this.xRippleOrigin = xRippleOrigin;
	}

	public void setyRippleOrigin(Float yRippleOrigin) {
		this.yRippleOrigin = yRippleOrigin;
	}

	public void setRippleColor(int rippleColor) {
		paint.setColor(rippleColor);
	}

	public void setRippleSpeed(int rippleSpeed) {
		this.rippleSpeed = rippleSpeed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = xRippleOrigin != null ? xRippleOrigin : event.getX();
			y = yRippleOrigin != null ? yRippleOrigin : event.getY();
			radius = 0;
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (radius < 0) {
			return;
		}
		canvas.drawCircle(x, y, radius, paint);
		radius = radius < Math.max(getWidth(), getHeight()) ? radius + rippleSpeed : -1;
		invalidate();
	}
}
