/*
 * Two purchase flows run through the malls and the payment cashier, using top() and runUntil from
 * FromHomeTest. The first opens the diamond mall from the home header, buys its second good,
 * checks the cashier's subject and submits; the cashier then closes with a toast and the mall is
 * on top again. The second opens game 1001's mall and visits the cashier twice. A good the
 * diamonds do not cover gets the charge hint and the amount still owed. A good they do cover is
 * paid with diamonds, and the mall's diamond count falls by the price.
 */
package cn.elreza.ko.mobile.gamemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.mobile.activity.GameMallActivity;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.calvilio.pay.ui.CalviLioPayActivity;

/** Buying in the diamond mall: the order, the cashier, the provider's stand-in and back, unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameMallFragmentTest extends FromHomeTest {

    @Test
    public void aDiamondMallPurchaseGoesThroughTheCashierToAlipayAndComesBackUnpaid() throws Exception {
        top().findViewById(R.id.user_info_diamond_lyt).performClick();
        // The purchase button only exists once a goods row is bound, so this waits for the list's
        // data and not only for the screen.
        runUntil(() -> top().findViewById(R.id.game_mall_purchase_bt) != null, 5);
        RecyclerView goods = (RecyclerView) top().findViewById(R.id.game_mall_rl);
        assertEquals(2, goods.getAdapter().getItemCount());

        // Child 1 is the second good only while the list is unscrolled, which holds right after it
        // opens.
        goods.getChildAt(1).findViewById(R.id.game_mall_purchase_bt).performClick();
        // The non-empty subject shows that the order's details have reached the cashier, not just
        // that its layout has been inflated.
        runUntil(() -> top() instanceof CalviLioPayActivity
                && top().findViewById(R.id.calvilio_pay_tv_subject) != null
                && ((TextView) top().findViewById(R.id.calvilio_pay_tv_subject)).length() > 0, 5);
        // The cashier is held in a local because top() moves to the mall once it finishes, and the
        // condition below must keep asking this activity.
        Activity cashier = top();
        assertEquals("120 diamonds", ((TextView) cashier.findViewById(R.id.calvilio_pay_tv_subject)).getText().toString());

        cashier.findViewById(R.id.calvilio_pay_btn_submit_order).performClick();
        // The toast is checked only for the code it contains, not for its whole text.
        runUntil(() -> cashier.isFinishing() && ShadowToast.getLatestToast() != null, 5);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("6001"));
        // The class is matched by simple name, so the test needs no import of the mall activity.
        assertEquals("DiamondMallActivity", top().getClass().getSimpleName());
    }

    @Test
    public void inAGameMallTheDiamondsPayWhatTheyCoverAndTheCashierAsksToChargeTheRest() throws Exception {
        // as the lobby's mall tab opens it: Street Duel's own goods
        GameMallActivity.launch(top(), 1001, 0);
        runUntil(() -> top() instanceof GameMallActivity && top().findViewById(R.id.game_mall_purchase_bt) != null, 5);
        RecyclerView goods = (RecyclerView) top().findViewById(R.id.game_mall_rl);
        assertEquals("Duel pack", ((TextView) goods.getChildAt(0).findViewById(R.id.goods_title_tv)).getText().toString());
        goods.getChildAt(1).findViewById(R.id.game_mall_purchase_bt).performClick();
        runUntil(() -> top() instanceof CalviLioPayActivity
                && ((TextView) top().findViewById(R.id.calvilio_pay_tv_amount_hint)).length() > 0, 5);

        // the season pass costs 1200 cents; the bag's 5 diamonds cover 500 of them
        assertEquals(app.getString(R.string.calvilio_pay_amount_hint_need_charge),
                ((TextView) top().findViewById(R.id.calvilio_pay_tv_amount_hint)).getText().toString());
        // Worked case: 1200 cents less the 500 that 5 diamonds cover leaves 700 cents, which is
        // "7" in the yuan format.
        assertEquals(app.getString(R.string.calvilio_pay_amount_yuan, "7"),
                ((TextView) top().findViewById(R.id.calvilio_pay_tv_amount)).getText().toString());
        // Leaving the cashier unpaid returns to the same mall, so the goods list held above is
        // still the one on screen.
        top().finish();
        runUntil(() -> top() instanceof GameMallActivity, 5);

        // the duel pack's 300 cents are covered: the order is paid with 3 of the diamonds, and checked as paid
        goods.getChildAt(0).findViewById(R.id.game_mall_purchase_bt).performClick();
        runUntil(() -> top() instanceof CalviLioPayActivity
                && ((TextView) top().findViewById(R.id.calvilio_pay_tv_amount_hint)).length() > 0, 5);
        // 300 cents is within the 500 the diamonds cover, so the hint changes from charging to
        // using diamonds.
        assertEquals(app.getString(R.string.calvilio_pay_amount_hint_use_diamond),
                ((TextView) top().findViewById(R.id.calvilio_pay_tv_amount_hint)).getText().toString());
        top().findViewById(R.id.calvilio_pay_btn_submit_order).performClick();
        // Submitting and confirming the payment takes more steps than opening screens, hence the
        // longer limit.
        runUntil(() -> app.getString(R.string.ko_tip_buy_rade_sucess).equals(ShadowToast.getTextOfLatestToast()), 10);
        // 5 diamonds less the 3 spent leaves the 2 that the mall header must show.
        runUntil(() -> top() instanceof GameMallActivity
                && "2".contentEquals(((TextView) top().findViewById(R.id.game_lobby_user_info_tv_diamond_num)).getText()), 5);
    }
}
