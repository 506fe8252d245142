/*
 * Lists the bank cards bound to the user from the USER_ID extra and lets the user unbind a card.
 * Pull-to-refresh on the LeListView calls getBindingBankCardList. Its callback either passes the
 * cards to refreshData or shows an error text and a toast in place of the list. refreshData binds
 * the shared BankCardAdapter, whose unbind callback asks for confirmation, calls unbindBankCard
 * and then refreshes the list again, so every unbind reply ends in a reload. A configuration
 * change re-runs initView without loading.
 */
package com.le.legamesdk.activity.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.widget.LeConfirmDialog;
import com.le.legamesdk.widget.LeListView;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends Activity {
    /**
     * Set to this in onCreate. The async callbacks use it for resource lookups and toasts.
     */
    private Context context;
    private LeLogUtil log = LeLogUtil.getInstance("BankCardActivity");
    private BankCardAdapter adapter;
    /**
     * Both requests send this value. getStringExtra leaves it null when the extra is missing.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_bank_card"));
        context = this;
        userId = getIntent().getStringExtra("USER_ID");
        log.i("---onCreate---userId = " + userId);
        initView(true);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView(false);
    }

    /**
     * refresh is true from onCreate, which starts a load. It is false after a configuration
     * change, where the views and listeners are only bound again.
     */
    private void initView(final boolean refresh) {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        leMainViewParent.refreshView();
        LeMainViewActionBar leMainViewActionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        leMainViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
                LeActivityManager.finishActivity(BankCardActivity.this);
            }

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(BankCardActivity.this);
            }
        });

        final TextView errorTextView = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_bank_card_error_txt"));
        final LeListView leListView = (LeListView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_binding_bank_card_list_view"));
        // Only pull-to-refresh is enabled, with load-more and auto-load off, so the whole list
        // comes from one request.
        leListView.setPullRefreshEnable(true);
        leListView.setPullLoadEnable(false);
        leListView.setAutoLoadEnable(false);
        leListView.setLeListViewListener(new LeListView.LeListViewListener() {
            @Override
            public void onRefresh() {
                getBindingBankCardList(new OnNetworkCompleteListener<ArrayList<LeBankCardInfo>>() {
                    @Override
                    public void onNetworkCompleteSuccess(IRequest<ArrayList<LeBankCardInfo>> request, String resultString) {
                        log.i("getBindingBankCardList---onNetworkCompleteSuccess--resultString = " + resultString + " code = " + request.getHttpCode());
                        if (errorTextView == null || leListView == null || context == null) {
                            return;
                        }
                        leListView.stopRefresh();
                        leListView.setRefreshTimeNow();
                        // With no response object, only the refresh indicator is stopped, and the
                        // previous list or error stays on screen.
                        if (request != null && request.getResponseObject() != null) {
                            ArrayList<LeBankCardInfo> bankCardInfos = request.getResponseObject().getEntity();
                            // A null or empty card list is shown as the no-data message, both
                            // inline and as a toast, and the list is hidden.
                            if (bankCardInfos != null && bankCardInfos.size() > 0) {
                                errorTextView.setVisibility(View.INVISIBLE);
                                leListView.setVisibility(View.VISIBLE);
                                refreshData(leListView, bankCardInfos);
                            }
                            else {
                                String strMsg = getString(ResourceUtil.getStringResource(context, "le_sdk_no_load_bank_card_data"));
                                errorTextView.setText(strMsg);
                                errorTextView.setVisibility(View.VISIBLE);
                                leListView.setVisibility(View.INVISIBLE);
                                Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onNetworkCompleteFailed(IRequest<ArrayList<LeBankCardInfo>> request, String resultString) {
                        log.i("getBindingBankCardList---onNetworkCompleteFailed--resultString = " + resultString + " code = " + request.getHttpCode());
                        // The message is chosen in this order. With no body it is the
                        // network-error string. With a body it is the body's msg field if the body
                        // parses as JSON, or the fixed parse-error text if it does not.
                        String msg = getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
                        if (!TextUtils.isEmpty(resultString)) {
                            msg = "json data format parse error";
                            try {
                                JSONObject jObject = new JSONObject(resultString);
                                msg = jObject.optString("msg");
                            } catch (JSONException e) {
                            }
                        }

                        if (errorTextView == null || leListView == null || context == null) {
                            return;
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        errorTextView.setVisibility(View.VISIBLE);
                        leListView.setVisibility(View.INVISIBLE);
                        errorTextView.setText(msg);
                        leListView.stopRefresh();
                        leListView.setRefreshTimeNow();
                    }
                });
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Only the first creation asks the list to refresh itself and marks the refresh time as
        // now.
        if (refresh) {
            leListView.autoRefresh();
            leListView.setRefreshTimeNow();
        }

    }

    /**
     * Builds the request through the RequestMaker singleton, attaches the listener and starts it.
     * The result arrives only through that listener.
     */
    private void getBindingBankCardList(OnNetworkCompleteListener<ArrayList<LeBankCardInfo>> onNetworkCompleteListener) {
        IRequest<ArrayList<LeBankCardInfo>> bankCardList = RequestMaker.getInstance().getBindingBankCardList(userId);
        bankCardList.setOnNetworkCompleteListener(onNetworkCompleteListener);
        bankCardList.start();
    }

    /**
     * cardNumber is the full number from LeBankCardInfo, not the masked text the row displays.
     */
    private void unbindBankCard(String cardNumber, OnNetworkCompleteListener<String> onNetworkCompleteListener) {
        IRequest<String> request = RequestMaker.getInstance().unbindBankCard(userId, cardNumber);
        request.setOnNetworkCompleteListener(onNetworkCompleteListener);
        request.start();
    }

    /**
     * The adapter is created once and then reused. Each call replaces its data list and listener
     * and sets it on the list again, so a later refresh only swaps the data.
     */
    private void refreshData(final LeListView lv, ArrayList<LeBankCardInfo> bankCardInfos) {
        if (adapter == null) {
            adapter = new BankCardAdapter(context);
        }
        adapter.setDataList(bankCardInfos);
        adapter.setBankCardAdapterListener(new BankCardAdapter.BankCardAdapterListener() {
            @Override
            public void onUnBindBankCard(final String cardNumber) {
                LeConfirmDialog dialog = new LeConfirmDialog(context, getString("le_sdk_confirm_unbind_bank_card"),
                        getString("lepay_activity_dialog_btn_ok"),
                        getString("lepay_activity_dialog_btn_cancel"), new LeConfirmDialog.LeConfirmListener() {
                    @Override
                    public void onRightButtonClick() {
                    }

                    // Only the left button starts the unbind. The right-button callback does
                    // nothing here.
                    @Override
                    public void onLeftButtonClick() {
                        unbindBankCard(cardNumber, new OnNetworkCompleteListener<String>() {
                            @Override
                            public void onNetworkCompleteSuccess(IRequest<String> request, String resultString) {
                                log.i("unbindBankCard---onNetworkCompleteSuccess--resultString = " + resultString + " code = " + request.getHttpCode());
                                // On success the default text is the unbind-error string. The
                                // body's msg field replaces it when the body parses, and a parse
                                // failure keeps the default.
                                String msg = getString("le_sdk_unbind_bank_card_error");
                                if (!TextUtils.isEmpty(resultString)) {
                                    try {
                                        JSONObject jObject = new JSONObject(resultString);
                                        msg = jObject.optString("msg");
                                    } catch (JSONException e) {
                                    }
                                }

                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                // The list reloads after any reply, so the screen matches the
                                // bindings the server now returns.
                                lv.autoRefresh();
                                lv.setRefreshTimeNow();
                            }

                            @Override
                            public void onNetworkCompleteFailed(IRequest<String> request, String resultString) {
                                log.i("unbindBankCard---onNetworkCompleteFailed--resultString = " + resultString + " code = " + request.getHttpCode());
                                // On failure the default is the network-error string. A body that
                                // does not parse switches the text to the unbind-error string.
                                String msg = getString("sdk_net_error");

                                if (!TextUtils.isEmpty(resultString)) {
                                    try {
                                        JSONObject jObject = new JSONObject(resultString);
                                        msg = jObject.optString("msg");
                                    } catch (JSONException e) {
                                        msg = getString("le_sdk_unbind_bank_card_error");
                                    }
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                lv.autoRefresh();
                                lv.setRefreshTimeNow();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up a string resource by its name rather than by id. This overloads
     * Activity.getString(int), which the list callbacks call with an id.
     */
    private String getString(String str) {
        return getResources().getString(ResourceUtil.getStringResource(context, str));
    }
}
