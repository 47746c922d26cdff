package com.symelio.babyschool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.symelio.babyschool.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment. The result is kept in pay_code for the
 * web screen that started the payment, which hands it to the page when it comes back.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 0 = no result yet; 1 = paid; otherwise WeChat's error code (-1 failed, -2 cancelled ...). */
	public static int pay_code = 0;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			pay_code = resp.errCode == 0 ? 1 : resp.errCode;
			String text = resp.errCode == 0 ? "成功" : resp.errCode == -2 ? "已取消" : "失败";
			Toast.makeText(this, getString(R.string.pay_result_callback_msg, text), Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
