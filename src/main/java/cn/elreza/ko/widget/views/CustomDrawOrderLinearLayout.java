/*
 * LinearLayout that draws its focused child last, so that child is painted over any sibling it
 * overlaps. The constructor enables custom drawing order, and getChildDrawingOrder remaps the
 * positions.
 */
package cn.elreza.ko.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear布局
 *
 */
public class CustomDrawOrderLinearLayout extends LinearLayout {

    public CustomDrawOrderLinearLayout(Context context) {
        this(context, null, 0);
    }

    public CustomDrawOrderLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawOrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    private int getSelectChildIndex() {
        // 这里不用看当前View是否有focuse;
        return indexOfChild(getFocusedChild());
    }
    /**
     * 改变绘制顺序
     * @param childCount 子view总数
     * @param drawingPosition 当前绘制的子view索引
     * @return 返回实际绘制的子view索引
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // 先画完其他内容，最后画一个选中的内容
        int selectChildIndex = getSelectChildIndex();
        // Positions before the focused child keep their order, and the rest are drawn in reverse
        // from the last child. Example: with 5 children and child 1 focused, the order is
        // 0,4,3,2,1, so child 1 is drawn last. With no focused child the index is -1 and the order
        // is unchanged.
        if (selectChildIndex >= 0 && drawingPosition >= selectChildIndex && drawingPosition >= selectChildIndex) {
            //如果当前绘制索引大于等于选中子view，则从最后一个索引倒序绘制
            return childCount - 1 - ((drawingPosition - selectChildIndex)); // 这里处理一下顺序
        }
        return drawingPosition;
    }
}
