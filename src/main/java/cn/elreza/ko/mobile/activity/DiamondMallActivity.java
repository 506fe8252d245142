/*
 * Shows the game mall in a full-screen activity by hosting a GameMallFragment in
 * fragment_container. Tapping either the root view or the close layout finishes the activity.
 */
package cn.elreza.ko.mobile.activity;

import android.os.Bundle;
import android.view.View;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.gamemall.GameMallFragment;
import cn.elreza.ko.mobile.common.SafeClickListener;
import android.support.v4.app.FragmentTransaction;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;

public class DiamondMallActivity extends KoCoreBaseActivity {
    private static final Logger logger = Logger.getLogger(DiamondMallActivity.class);

    GameMallFragment mallFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diamond_mall);
        // A fresh fragment instance is added to fragment_container only when none was restored
        // there after recreation.
        mallFragment = (GameMallFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (mallFragment == null) {
            // The two zero arguments are passed straight to the fragment factory.
            mallFragment = GameMallFragment.newInstance(0, 0);
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, mallFragment);
            // commitAllowingStateLoss does not throw if the state has already been saved, but such
            // a commit can be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Both the root view and the close layout finish the activity through SafeClickListener's
        // onNoDoubleClick hook.
        findViewById(R.id.diamond_mall_root_view).setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

          findViewById(R.id.diamond_mall_close_lyt).setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
