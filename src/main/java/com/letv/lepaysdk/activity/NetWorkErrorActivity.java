/*
 * Shows a network-error screen. It reads an optional LePayTradeInfo and an error message from the
 * launching intent, and calls onBackPressed when no trade info was passed. It then inflates the
 * layout by name and looks up the error image, the message text and the refresh text.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.utils.ResourceUtil;

public class NetWorkErrorActivity extends Activity {
	private ImageView img_neterror;
	private TextView tv_content;
	private TextView tv_refresh;
	private LePayTradeInfo lepayTradeInfo;
	private String errorMSG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The trade info is read only when the extra is present; otherwise the field stays null.
		if (getIntent().hasExtra("lepay_tradeinfo_param")) {
			lepayTradeInfo = (LePayTradeInfo) getIntent().getSerializableExtra("lepay_tradeinfo_param");
		}

		if (lepayTradeInfo == null) {
			onBackPressed();
		}
		// The error text is read under the same key that Result uses for error messages.
		errorMSG = getIntent().getStringExtra(Result.ResultConstant.errormsg);
		setContentView(ResourceUtil.getLayoutResource(NetWorkErrorActivity.this, "lepay_networkerror"));

		img_neterror = (ImageView) findViewById(ResourceUtil.getIdResource(this, "img_neterror"));
		tv_content = (TextView) findViewById(ResourceUtil.getIdResource(this, "tv_content"));
		tv_refresh = (TextView) findViewById(ResourceUtil.getIdResource(this, "tv_refresh"));

		tv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
