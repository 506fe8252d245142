/*
 * An ImageView that gives touch feedback by lowering its image alpha to 100 on ACTION_DOWN. Every
 * other action, including up, cancel and move, sets it back to 255. The event is still passed to
 * ImageView, so its normal touch and click handling goes on.
 */
package cn.elreza.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SelectorImageView extends ImageView {

  private static final int ALPHE_VALUE = 100;
  private static final int DEFAULT_ALPHE_VALUE = 255;

  public SelectorImageView(Context context) {
    super(context);
  }

  public SelectorImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SelectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SelectorImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * setImageAlpha exists from Jelly Bean on; older releases fall back to setAlpha(int).
   */
  private void setThisImageAlpha(int value) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setImageAlpha(value);
    } else {
      setAlpha(value);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP: // 抬起
        setThisImageAlpha(DEFAULT_ALPHE_VALUE);
        break;
      case MotionEvent.ACTION_CANCEL: // 取消
        setThisImageAlpha(DEFAULT_ALPHE_VALUE);
        break;
      case MotionEvent.ACTION_DOWN: // 按下
        setThisImageAlpha(ALPHE_VALUE);
        break;
      // Any other action, such as ACTION_MOVE, also restores full alpha, so the dimming lasts only
      // until the next non-down event.
      default:
        setThisImageAlpha(DEFAULT_ALPHE_VALUE);
        break;
    }
    return super.onTouchEvent(event);
  }
}
