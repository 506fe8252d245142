/*
 * Base for view holders that own one item view. The constructor stores the context, calls
 * createView to build the root view, then calls bindViews with it, so a subclass's overrides run
 * before its own constructor body and field initializers. setData stores the item in data before
 * calling bindData, so bindData and later click handlers can read it.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Holder
 */
public abstract class BaseHolder<T> {
    public Context context;
    public View view;
    public T data;
    public View cachedView = null;


    public BaseHolder(final Context context, final ViewGroup parent) {
        this.context = context;
        this.view = this.createView(parent);
        this.bindViews(this.view);
    }

    public BaseHolder(final Context context, final ViewGroup parent, byte cachedInto) {
        this.context = context;
        this.view = this.createView(parent);
        this.bindViews(this.view);
    }


    /**
     * 创建视图
     *
     * @return 视图
     */
    public abstract View createView(final ViewGroup parent);

    /**
     * 绑定子视图
     */
    public void bindViews(View root) {
    }

    /**
     * 绑定数据
     */
    public abstract void bindData(T data);

    public final void setData(T data) {
        this.data = data;
        bindData(data);
    }
}
