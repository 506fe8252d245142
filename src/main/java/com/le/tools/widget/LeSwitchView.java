/*
 * Draws a pill-shaped on/off switch and animates it between states. onSizeChanged derives every
 * shape and position from the view size, and onDraw paints the track and knob from those values,
 * the current state, lastState and two animation fractions, invalidating again until both
 * fractions reach 0. A tap on ON or OFF first moves to the intermediate ON2 or OFF2 state, which
 * stretches the knob, and then hands over to the OnStateChangedListener. The default listener
 * calls toggleSwitch at once and reports the result to LeSwitchChangedListener.
 */
package com.le.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LeSwitchView extends View{

	/**
	 * The values are ordered OFF=1, OFF2=2, ON2=3, ON=4 so that state-lastState in calcBTranslate
	 * identifies the transition; for example OFF2 to ON gives 2 and ON to OFF gives -3.
	 */
	public static final int  STATE_SWITCH_OFF=1;
	public static final int  STATE_SWITCH_OFF2=2;
	public static final int  STATE_SWITCH_ON=4;
	public static final int  STATE_SWITCH_ON2=3;
	
	private final Paint paint = new Paint();
	//和，background相关
	private final Path sPath = new Path();
	private final RectF bRectF=new RectF();
	private final Path bPath=new Path();
	private RadialGradient shadowGradient;
	private float shadowHeight;
	// 和background相关
	private float sTop, sLeft, sRight, sBottom, sWidth, sHeight, sCenterX,
			sCenterY;
	private float bTop, bLeft, bRight, bBottom, bWidth, bRadius, bOffset, bStrokeWidth,
			bOnLeftX, bOn2LeftX, bOff2LeftX, bOffLeftX;
	private float sScale;// 我也是醉了，取这么个名字
	/**
	 * Each draw lowers both by 0.1, so an animation set to 1.0 lasts about ten frames.
	 */
	private float bAnim, sAnim;// 0到1，b表示button，s表示背景
	private int mWidth,mHeight;
	private int state=STATE_SWITCH_OFF;
	/**
	 * State held before the latest refreshState; calcBTranslate reads it to pick the start
	 * position of the knob.
	 */
	private int lastState=state;
	private LeSwitchChangedListener leSwitchChangedListener;
	public LeSwitchView(Context context) {
		this(context,null);
	}
	public LeSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	
	public int getState() {
		return state;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		boolean isOn= (state==STATE_SWITCH_ON||state==STATE_SWITCH_ON2);
		//绘制背景Start----------------------------------------------
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isOn ? 0xFF4BD763 : 0xFFE3E3E3);// 是否开关影响最终按钮的颜色
		canvas.drawPath(sPath, paint);
		// The fractions fall before they are used, so the first animated frame already uses 0.9;
		// once both are 0 the view stops invalidating.
		sAnim = sAnim - 0.1f > 0 ? sAnim - 0.1f : 0.0f;
		bAnim = bAnim - 0.1f > 0 ? bAnim - 0.1f : 0.0f;
		// When turning on, the white cover shrinks from sScale to 0; when turning off it grows
		// from 0 to sScale, which leaves a grey rim half a stroke wide on each side.
		float scale = sScale * (isOn?sAnim:(1-sAnim));// 计算背景白色区域缩放比例
		// The scale pivot slides between the track centre and the knob centre at the on position
		// (bOnLeftX + bRadius), so the white area collapses into, or grows out of, the knob at the
		// right end.
		float translate =(bOnLeftX + bRadius - sCenterX)* (isOn?(1-sAnim):sAnim);
		canvas.save();
		canvas.scale(scale, scale, sCenterX + translate, sCenterY);
		paint.setColor(0xFFFFFFFF);
		canvas.drawPath(sPath, paint);
		canvas.restore();
		//绘制背景End----------------------------------------------
		//绘制动画按钮Start--------------------------------------
		canvas.save();
		// Shadow pass: the knob is shifted down by shadowHeight and filled with the radial
		// gradient, then shifted back up for the white face, which is shrunk by 0.98 about its
		// centre.
		canvas.translate(calcBTranslate(bAnim), shadowHeight);
		boolean on2= (state==STATE_SWITCH_ON2||state==STATE_SWITCH_OFF2);
		// In ON2 and OFF2 the stretch grows from 0 to bOffset as bAnim falls; in ON and OFF it
		// shrinks back to 0.
		calcBPath(on2?(1-bAnim):bAnim);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF333333);
		paint.setShader(shadowGradient);
		canvas.drawPath(bPath, paint);
		paint.setShader(null);
		canvas.translate(0, -shadowHeight);
		canvas.scale(0.98f, .98f, bWidth/2, bWidth/2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		canvas.drawPath(bPath, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bStrokeWidth * 0.5f);
		paint.setColor(isOn?0xFF4ADA60 : 0xFFBFBFBF);
		canvas.drawPath(bPath, paint);
		canvas.restore();
		//绘制动画按钮End--------------------------------------
		paint.reset();
		if (sAnim > 0 || bAnim > 0) {
			invalidate();
		}
	}

	/**
	 * Linearly interpolates the knob's left x between the start and end positions of the
	 * transition state-lastState, with scale 1 giving the start and 0 the end, and returns it
	 * relative to bOffLeftX. With width 200, ON2 to ON moves from bOn2LeftX≈70.5 to bOnLeftX≈81.7.
	 */
	private float calcBTranslate(float scale) {
		float result = 0;// 根据状态和动画playtime计算translatex
		switch (state-lastState) {
		case 0:// 前后状态一样，不移动
			break;
		case 1:// 向右移动
			if (state == STATE_SWITCH_OFF2)
				result = bOff2LeftX - (bOff2LeftX-bOffLeftX) * scale;
			else if(state == STATE_SWITCH_ON)
				result = bOnLeftX -(bOnLeftX - bOn2LeftX) * scale;
			break;
		case 2://如果上个状态是on,就该向左，否则就是向右，X1->X2
			if(state==STATE_SWITCH_ON)
				result = bOnLeftX - (bOnLeftX - bOff2LeftX) * scale;
			else if(state == STATE_SWITCH_ON)
				result= bOn2LeftX-(bOn2LeftX - bOffLeftX) *scale;
			break;
		case 3://(On->off)
			result=bOnLeftX - (bOnLeftX - bOffLeftX) * scale;;
			break;
		case -1:// 如果是开->开2，就该往左边那Off2->On
			// Pairs with calcBPath(1-bAnim): ON to ON2 shifts the knob left by bOffset while its
			// right half is pushed right by the same amount, so the right edge stays put and the
			// knob stretches leftwards.
			if(state==STATE_SWITCH_ON2)
				result=bOn2LeftX + (bOnLeftX - bOn2LeftX) * scale;
			else if (state == STATE_SWITCH_OFF )
				result = bOffLeftX + (bOff2LeftX - bOffLeftX) * scale;
			break;
		case -2:
			if(state==STATE_SWITCH_OFF)
				result=bOffLeftX + (bOn2LeftX - bOffLeftX) * scale;
			else if(state==STATE_SWITCH_OFF2)
				result=bOff2LeftX + (bOnLeftX - bOff2LeftX) * scale;
			break;
		case -3:
			result=bOffLeftX + (bOnLeftX - bOffLeftX) * scale;;
			break;
		}
		return result-bOffLeftX;
	}
	

	/**
	 * Builds the knob as a pill from two pieces: the left half-circle of the base square inset by
	 * half a stroke, then the right half-circle shifted right by bOffset*scale, joined by close().
	 * Top and bottom of bRectF are set only in onSizeChanged.
	 */
	private void calcBPath(float scale) {
		float offsetFactor=scale;
		bPath.reset();
		bRectF.left = bLeft + bStrokeWidth / 2;
		bRectF.right = bRight - bStrokeWidth / 2;
		bPath.arcTo(bRectF, 90, 180);
		
		bRectF.left = bLeft + bOffset * offsetFactor + bStrokeWidth / 2;
		bRectF.right = bRight + bOffset * offsetFactor - bStrokeWidth / 2;
		bPath.arcTo(bRectF, 270, 180);
		bPath.close();
	}

	/**
	 * postInvalidate allows calls from any thread.
	 */
	private void refreshState(int state){
		lastState=this.state;
		this.state=state;
		postInvalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width=MeasureSpec.getSize(widthMeasureSpec);
		// Height is always 65% of the given width, truncated, so width 200 gives height 130; the
		// height spec is ignored.
		setMeasuredDimension(width, (int) (width*0.65f));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth=w;
		mHeight=h;
		sTop = 0;
		sLeft = 0;
		sRight = mWidth;
		// The bottom 9% of the height is left free for the knob shadow.
		sBottom = mHeight * 0.91f;//存在shadowheight,这个很重要
		sWidth = sRight - sLeft;
		sHeight = sBottom - sTop;
		sCenterX = (sRight + sLeft) / 2;
		sCenterY = (sBottom + sTop) / 2;

		shadowHeight=mHeight - sBottom;//记住这个值，用来绘制按钮的shadow的
		bTop = 0;
		bLeft = 0;
		bRight = bBottom = sBottom;
		bWidth = bRight - bLeft;
		// Example with width 200 and height 130: sBottom 118.3, shadowHeight 11.7, bRadius 56.2,
		// bOffset 11.2, bStrokeWidth 5.9 (5% of sBottom), bOnLeftX 81.7, sScale 0.95.
		bRadius = 0.95f * ((sBottom - sTop) / 2);
		bOffset = 0.2f * bRadius;
		bStrokeWidth = 2 * ((sBottom - sTop) / 2 - bRadius);
		bOnLeftX=sWidth-bWidth;
		bOn2LeftX=bOnLeftX-bOffset;
		// Both off positions are 0, so the OFF2 stretch extends only to the right, while ON2 also
		// shifts the knob left.
		bOffLeftX=0;
		bOff2LeftX=bOffLeftX;

		sScale = 1 - bStrokeWidth / sHeight;

		// The track is a pill made of the half-circles of the left and right squares of side
		// sBottom, joined by close().
		final RectF rectBg = new RectF(sLeft, sTop, sBottom, sBottom);
		sPath.reset();
		sPath.arcTo(rectBg, 90, 180);
		rectBg.left = sRight - sBottom;
		rectBg.right = sRight;
		sPath.arcTo(rectBg, 270, 180);
		sPath.close();
		
		bRectF.left = bLeft;
		bRectF.right = bRight;
		bRectF.top = bTop + bStrokeWidth / 2;
		bRectF.bottom = bBottom - bStrokeWidth / 2;
		
		
		// The gradient is centred in the knob square and fades from opaque black to transparent at
		// radius bWidth/2.
		shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2, bWidth / 2,
				0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
	}

	/**
	 * Default handling finishes a tap at once by moving to ON or OFF, then notifies
	 * leSwitchChangedListener if one is set.
	 */
	private OnStateChangedListener listener=new OnStateChangedListener() {
		
		@Override
		public void toggleToOn() {
			toggleSwitch(STATE_SWITCH_ON);
			if (leSwitchChangedListener != null)
			{
				leSwitchChangedListener.onStatus(LeSwitchView.this,true);
			}
		}
		
		@Override
		public void toggleToOff() {
			toggleSwitch(STATE_SWITCH_OFF);
			if (leSwitchChangedListener != null)
			{
				leSwitchChangedListener.onStatus(LeSwitchView.this,false);
			}
		}
		
	};

	public void setOnStateChangedListener(OnStateChangedListener listener){
		// A replacement listener decides when to call toggleSwitch(boolean) or setState; until
		// then the view stays in ON2 or OFF2 and ignores taps.
		if(listener==null){throw new IllegalArgumentException("empty listener");}
		this.listener=listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//发生了到off或者到刀on的转变动画时并且该次是点击时，检测滑动和点击
		if ((state==STATE_SWITCH_ON||state==STATE_SWITCH_OFF)&&(bAnim*sAnim==0)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on down makes the view receive the matching up event.
				return true;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				lastState=state;
				if(state==STATE_SWITCH_OFF)refreshState(STATE_SWITCH_OFF2);
				else if(state==STATE_SWITCH_ON)refreshState(STATE_SWITCH_ON2);
				bAnim=1.0f;invalidate();
				if(listener!=null){
					// At this point state is OFF2 or ON2, so OFF2 means the tap asked for on.
					if(state==STATE_SWITCH_OFF2){listener.toggleToOn();}
					else if(state==STATE_SWITCH_ON2){listener.toggleToOff();}
				}
				break;
			default:
				//不理会ACTION_MOVE，不支持滑动开关，只有点击开关才行
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 供外部调用，改变开关
	 * @param isOpen
	 */
	public void setState(boolean isOpen){
		// No animation fraction is set here, so the knob jumps straight to its end position unless
		// an animation is already running.
		refreshState(isOpen?STATE_SWITCH_ON:STATE_SWITCH_OFF);
	}
	
	/**
	 * 带自动动画的开关
	 * @param isOpen
	 */
	public void toggleSwitch(boolean isOpen) {
		// The change is posted to run 300 ms later, so this method returns before the state
		// changes.
		final int wich=isOpen?STATE_SWITCH_ON:STATE_SWITCH_OFF;
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				toggleSwitch(wich);
				
			}
		}, 300);
	}
	private synchronized void toggleSwitch(int which){
		if((which==STATE_SWITCH_ON||which==STATE_SWITCH_OFF)){
			// The background animation restarts only when which lies on the other side from
			// lastState; the knob animation always restarts.
			if((which==STATE_SWITCH_ON&&(lastState==STATE_SWITCH_OFF||lastState==STATE_SWITCH_OFF2))
					||(which==STATE_SWITCH_OFF&&(lastState==STATE_SWITCH_ON||lastState==STATE_SWITCH_ON2)))
				sAnim=1.0f;
			bAnim=1.0f;
			refreshState(which);
		}
	}
	
	public static interface OnStateChangedListener{
		public void toggleToOn();
		public void toggleToOff();

	}
	
	/**
	 * @param leSwitchChangedListener the leSwitchChangedListener to set
	 */
	public void setLeSwitchChangedListener(LeSwitchChangedListener leSwitchChangedListener)
	{
		this.leSwitchChangedListener = leSwitchChangedListener;
	}



	/**
	 * @param state the state
	 */
	public void setLeSwitchState(boolean state)
	{
	     // Sets state directly, without updating lastState or the animation fractions, and
	     // notifies no listener.
	     if(state)
	     {
	    	 this.state = STATE_SWITCH_ON;
	     }
	     else
	     {
	    	 this.state = STATE_SWITCH_OFF;
	     }
	    this.invalidate();
	  
	}



	public interface LeSwitchChangedListener
	{
		void onStatus(LeSwitchView switchView,boolean isOpen);
	}
}
