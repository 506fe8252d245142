package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.smart.TradeManager;

/**
 * Base of the pay screens. The order comes in the Constants.EXTRA_TRADEINFO extra; its key finds
 * the LePayInfo the payment was started with.
 */
public class BaseActivity extends Activity {

	protected TradeInfo mTradeInfo;
	protected LePayInfo mLepayinfo;
	protected NetworkManager mNetworkManager;
	protected TradeManager mTradeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mTradeInfo = (TradeInfo) getIntent().getSerializableExtra(Constants.EXTRA_TRADEINFO);
		if (mTradeInfo != null) {
			mLepayinfo = LePayManager.getInstance().getLePayInfo(mTradeInfo.getKey());
		}
		mNetworkManager = new NetworkManager(this, mLepayinfo);
		mTradeManager = TradeManager.getInstance();
	}
}
