/*
 * Walks a guest through the Q-coin withdrawal screen opened from the gift-card balance in Home's
 * header, using FromHomeTest's stack, app and server. The guest first binds a Baidu account
 * through the tip screen and its confirm dialog. Next he saves a QQ account, is refused an amount
 * above the balance, and then withdraws a smaller one. Each step waits with runUntil on the screen
 * now on top or on requests the server received. The end checks the bag and the exchange records.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;

/** The Q-coin wallet, from the gift-card balance in Home's header. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TicketChargeActivityTest extends FromHomeTest {

    /**
     * Sets the text of an EditText on the top screen; the cast fails if the id names another kind
     * of view.
     */
    private void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    @Test
    public void aGuestBindsBaiduThenQCoinsPastTheBalanceAreRefusedThenWithdrawnToTheSavedQqAccountAndTakenFromTheBag() throws Exception {
        top().findViewById(R.id.user_info_qq_gift_card_lyt).performClick();
        // The balance is read only after Withdraw turns enabled; it must show 10.00, the amount
        // that 11 and 4 below are measured against.
        runUntil(() -> top() instanceof TicketChargeActivity && top().findViewById(R.id.ko_ticket_charge_withdraw).isEnabled(), 3);
        assertEquals("10.00", ((TextView) top().findViewById(R.id.qq_coin_charge_remain_num)).getText().toString());

        // a guest's Withdraw asks to bind a Baidu account first; he binds it through the Baidu app and confirms:
        // the tip says so, refreshes the bag and closes
        AppHost.installBaiduApp(app);
        top().findViewById(R.id.ko_ticket_charge_withdraw).performClick();
        runUntil(() -> top() instanceof TicketChargeTipBindBaiduActivity
                && top().findViewById(R.id.ko_ticket_charge_tip_baidu_go).getHeight() > 0);
        assertEquals(app.getString(R.string.ko_task_tips_bind),
                ((TextView) top().findViewById(R.id.ko_ticket_charge_tip_baidu_go)).getText().toString());
        top().findViewById(R.id.ko_ticket_charge_tip_baidu_go).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The count of bag/list.do requests is taken before confirming, so the wait below can tell
        // a new bag refresh from the earlier ones.
        int bags = server.received("bag/list.do").size();
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_dialog_bt_confirm).performClick();
        runUntil(() -> top() instanceof TicketChargeActivity && server.received("bag/list.do").size() > bags);
        assertTrue(ShadowToast.showedToast("绑定成功!"));

        // Opens the account form and saves the same QQ number typed twice; that number later shows
        // on the processing screen and in the records.
        top().findViewById(R.id.ko_ticket_charge_account).performClick();
        type(R.id.qq_coin_charge_account_one, "1234567");
        type(R.id.qq_coin_charge_account_again, "1234567");
        top().findViewById(R.id.qq_coin_charge_account_save).performClick();
        // 11 exceeds the 10.00 balance, so the sure-charge tap must leave this activity on top
        // with the over-limit tip instead of opening the processing screen.
        type(R.id.ko_ticket_charge_num_et, "11");
        top().findViewById(R.id.ko_ticket_charge_sure_charge).performClick();
        // The condition never holds, so this only lets the app run before the tip is read.
        runUntil(() -> false, 1);
        TextView tip = top().findViewById(R.id.ko_ticket_charge_withdraw_layout).findViewById(R.id.ko_ticket_charge_tip_view_msg_tv);
        assertEquals("输入金额超过提取金额上限", tip.getText().toString());
        assertTrue(top() instanceof TicketChargeActivity);

        // 4 is within the balance, so this tap is expected to open the processing screen.
        type(R.id.ko_ticket_charge_num_et, "4");
        top().findViewById(R.id.ko_ticket_charge_sure_charge).performClick();
        runUntil(() -> top() instanceof TicketChargeProcessingActivity, 3);

        assertEquals("1234567", ((TextView) top().findViewById(R.id.ticket_processing_account)).getText().toString());
        assertEquals("4", ((TextView) top().findViewById(R.id.ticket_processing_count)).getText().toString());
        // The bag's product 131 must fall to 6, matching 10.00 less the 4 withdrawn.
        runUntil(() -> BagManager.getInstance().getBag().findProductById(131).count == 6, 2);
        assertEquals(6, BagManager.getInstance().getBag().findProductById(131).count);

        // the withdrawal is in the user's exchange records
        top().finish();
        // Finishing the processing screen returns to the withdrawal screen, whose history button
        // opens the records list.
        runUntil(() -> top() instanceof TicketChargeActivity, 2);
        top().findViewById(R.id.ko_ticket_charge_view_history).performClick();
        runUntil(() -> top() instanceof TicketChargeListActivity
                && ((ListView) top().findViewById(R.id.ko_ticket_charge_list)).getAdapter() != null, 3);
        ListView records = top().findViewById(R.id.ko_ticket_charge_list);
        // The first row is built straight from the adapter, so its texts can be checked whether or
        // not the list has drawn it.
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("Q-coins to QQ 1234567", ((TextView) row.findViewById(R.id.groupTo)).getText().toString());
        // The newest record shows the withdrawal as minus 4 in the 兑换券 unit.
        assertEquals("-4兑换券", ((TextView) row.findViewById(R.id.notice_count)).getText().toString());
    }
}
