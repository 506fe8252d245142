/*
 * Draws an overlay for an ongoing task: a dimmed rounded rectangle with a round hole, and inside
 * the hole a dimmed pie that shrinks as progress grows. setProgress scales the caller's percentage
 * into mProgress and calls postInvalidate, and onDraw reads mProgress together with the bounds it
 * caches in mLeft..mBottom and mCenterX/mCenterY. Once progress reaches MAX_PROGRESS, neither
 * shape is drawn.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.elreza.ko.mobile.arenalibrary.R;

public class IosProgressView extends View {

	/**
	 * Full-scale value for mProgress; setProgress multiplies a percentage by 100, so 100% becomes
	 * 10000.
	 */
	private static final int MAX_PROGRESS = 10000;
	private int mLeft = 100;
	private int mTop = 100;
	private int mRight = 300;
	private int mBottom = 300;
	private int mBgRadius = 10;
	private int mCenterStroke = 13;
	private int mCenterX = 0;
	private int mCenterY = 0;
	private float mProgress;
	private int mBgAlpha = 70;
	private int mBgColor = Color.parseColor("#b2000000");
	private int mSaveFlag = Canvas.ALL_SAVE_FLAG;
	private boolean mHasInit = false;

	public IosProgressView(Context context) {
		super(context);
		init();
	}

	public IosProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IosProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBgColor = getResources().getColor(R.color.ko_black);
		mBgRadius = getResources().getDimensionPixelSize(R.dimen.ko_dimen_12px);
		mCenterStroke = getResources().getDimensionPixelSize(R.dimen.ko_dimen_13px);
		// Converts 70 percent into the 0..255 alpha that onDraw applies to both paints.
		setBgAlpha(70);// 70%

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds and centre are taken from the first onDraw and taken again whenever the view's
		// width or height changes.
		if (!mHasInit || mRight != getWidth() || mBottom != getHeight()) {
			mLeft = 0;
			mTop = 0;
			mRight = getWidth();
			mBottom = getHeight();
			mCenterX = getWidth() / 2;
			mCenterY = getHeight() / 2;
			mHasInit = true;
		}
		// Radius of the hole in the shadow; for a 300x300 view the centre is 150, so bgR = 150*2/3
		// = 100.
		int bgR = Math.min(mCenterX, mCenterY) * 2 / 3;

		if (mProgress >= MAX_PROGRESS) {
			// Draws only a fully transparent color, so neither the pie nor the shadow appears.
			canvas.drawColor(0);
		} else {
			// draw the remaining part of the inner circle

			int index = canvas.saveLayer(mLeft, mTop, mRight, mBottom, null, Canvas.ALL_SAVE_FLAG);
			Paint p = new Paint();
			p.setColor(mBgColor);
			// Applied after setColor, so this alpha replaces the alpha carried by mBgColor.
			p.setAlpha(mBgAlpha);
			p.setAntiAlias(true);
			RectF rectF = new RectF();
			int r = bgR - mCenterStroke;
			int dx = mCenterX - bgR;
			int dy = mCenterY - bgR;
			// For a square view dx equals dy, so both branches give the same box; for 300x300,
			// left = 0+50+13 = 63 and right = 300-50-13 = 237, a diameter of 174 = 2*r.
			if (getHeight() == getWidth()) {
				rectF.left = mLeft + dx + mCenterStroke;
				rectF.top = mTop + dx + mCenterStroke;
				rectF.right = getHeight() - dx - mCenterStroke;
				rectF.bottom = getHeight() - dx - mCenterStroke;
			} else {
				rectF.left = mLeft + dx + mCenterStroke;
				rectF.top = mTop + dy + mCenterStroke;
				rectF.right = getWidth() - dx - mCenterStroke;
				rectF.bottom = getHeight() - dy - mCenterStroke;
			}
			if (mProgress > 0) {
				// draw arc
				canvas.drawArc(rectF, -90, -(360 - mProgress / MAX_PROGRESS * 360), true, p);
			} else {
				canvas.drawCircle(mCenterX, mCenterY, r, p);
			}
			canvas.restoreToCount(index);

			// draw surround shadow
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setColor(mBgColor);
			paint2.setAlpha(mBgAlpha);
			// A separate layer keeps the DST_OUT step below from erasing anything outside this
			// shadow, including the pie already drawn.
			int index2 = canvas.saveLayer(mLeft, mTop, mRight, mBottom, null, mSaveFlag);
			RectF rect2 = new RectF();
			rect2.left = mLeft;
			rect2.right = mRight;
			rect2.top = mTop;
			rect2.bottom = mBottom;
			canvas.drawRoundRect(rect2, mBgRadius, mBgRadius, paint2);
			// cut the centre circle out of the shadow
			paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));
			paint2.setAlpha(255);
			// With full alpha and DST_OUT, the shadow inside radius bgR is removed. This leaves a
			// transparent ring mCenterStroke wide between the hole's edge and the pie.
			canvas.drawCircle(mCenterX, mCenterY, bgR, paint2);
			paint2.setXfermode(null);
			canvas.restoreToCount(index2);
		}
	}

	public void setBgAlpha(int progress) {
		// Maps a percentage to an alpha byte by integer division: 70 gives 17850/100 = 178.
		mBgAlpha = progress * 255 / 100;
		
	}

	/** 设置总进度进度 (当前进度/总进度)*100 */
	public synchronized void setProgress(float progress) {
		// Values between 0 and 1 percent are raised to 100 (1%), so any nonzero progress draws an
		// arc instead of the full circle. postInvalidate lets this be called from a thread other
		// than the UI thread.
		mProgress = progress * 100;
		if (mProgress > 0 && mProgress < 100) {
			mProgress = 100;  
		}
		postInvalidate();
	}
}
