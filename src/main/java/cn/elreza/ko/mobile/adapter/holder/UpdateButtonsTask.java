/*
 * A Runnable that refreshes the claim button of the given RaceRewardHolder by calling
 * updateButtons.
 */
package cn.elreza.ko.mobile.adapter.holder;

public final class UpdateButtonsTask implements java.lang.Runnable {

    final RaceRewardHolder owner;

    public UpdateButtonsTask(RaceRewardHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.updateButtons();
    }
}
