package cn.elreza.ko.tv.app;

import android.view.View;

import cn.elreza.ko.download.vo.Game;

/**
 * Any click runs the static AbstractGameFragment.reset. The clicked view does not affect it.
 */
public final class AbstractGameFragment$1 implements View.OnClickListener {

    final /* synthetic */ AbstractGameFragment fragment;
    final /* synthetic */ Game game;

    public AbstractGameFragment$1(AbstractGameFragment fragment, Game game) {
        this.fragment = fragment;
        this.game = game;
    }

    @Override
    public final void onClick(final View view) {
        AbstractGameFragment.reset();
    }
}
