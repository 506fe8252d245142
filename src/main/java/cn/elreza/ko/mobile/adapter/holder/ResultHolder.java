/*
 * Base for race result holders that bind a RankResponse. It keeps the RaceResultPresenter as
 * listener, which subclasses call from click handlers.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;

import cn.elreza.ko.mobile.presenter.RaceResultPresenter;
import cn.elreza.ko.mobile.vo.RankResponse;

/**
 * 基础Holder
 */
public abstract class ResultHolder extends BaseHolder<RankResponse> {
    /**
     * This is assigned after the BaseHolder constructor has already run createView and bindViews,
     * so it is null there. It is safe to use only in later callbacks.
     */
    public final RaceResultPresenter listener;

    public ResultHolder(final Context context, final ViewGroup parent, RaceResultPresenter presenter) {
        super(context, parent);
        this.listener = presenter;
    }

    public ResultHolder(final Context context, final ViewGroup parent, RaceResultPresenter presenter, byte cachedInto) {
        super(context, parent, (byte) 0);
        this.listener = presenter;
    }

}
