/*
 * Test payment screen: a button tap fetches payment parameters over HTTP on a new thread, then
 * parses the JSON on the main thread. When no "retcode" is present, the parameters are copied into
 * a PayReq and sent through IWXAPI. The subscription is kept in mDisposable.
 */
package com.selrilia.qlink.app.main.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.wxpay.WXConstants;
import com.selrilia.qlink.util.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 支付测试界面
 */
public class PayActivity extends Activity {

	/**
	 * Static helper that starts this activity from any Context.
	 */
	public static void startActivity(Context context){
		context.startActivity(new Intent(context,PayActivity.class));
	}

	private Button appayBtn;
	protected CompositeDisposable mDisposable;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		mDisposable = new CompositeDisposable();
		// The API handle is created once per onCreate and is reused by every tap's result
		// callback.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		appayBtn = (Button) findViewById(R.id.appay_btn);
		appayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PayActivity.this, "获取订单中...", Toast.LENGTH_SHORT).show();
				mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
					@Override
					public String apply(Integer integer) throws Exception {
						try {
							String url = "http://wxpay.wxutil.com/pub_v2/app/app_pay.php";
							// Util.httpGet returns raw bytes. A null or empty body and any
							// exception both yield "", so the stream emits a string instead of an
							// error.
							byte[] buf = Util.httpGet(url);
							if (buf != null && buf.length > 0) {
								return new String(buf);
							} else {
								Log.d("PAY_GET", "服务器请求错误");
								Toast.makeText(PayActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
								return "";
							}
						} catch (Exception e) {
							Log.e("PAY_GET", "异常：" + e.getMessage());
							Toast.makeText(PayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
							return "";
						}
					}
				}).subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<String>() {
							@Override
							public void accept(String s) throws Exception {
								Log.e("get server pay params:", s);
								JSONObject json = new JSONObject(s);
								// A response without "retcode" is treated as valid payment
								// parameters, and each field is read by name.
								if (null != json && !json.has("retcode")) {
									PayReq req = new PayReq();
									req.appId = json.getString("appid");
									req.partnerId = json.getString("partnerid");
									req.prepayId = json.getString("prepayid");
									req.nonceStr = json.getString("noncestr");
									req.timeStamp = json.getString("timestamp");
									req.packageValue = json.getString("package");
									req.sign = json.getString("sign");
									req.extData = "app data";
									// The app id from the response is stored in WXConstants.APP_ID
									// before the request is sent.
									WXConstants.APP_ID = req.appId;
									api.sendReq(req);
								} else {
									// When "retcode" is present, "retmsg" is logged and shown in a
									// toast.
									Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
									Toast.makeText(PayActivity.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
								}
							}
						}, new Consumer<Throwable>() {
							// The error consumer is empty, so a JSON parsing failure ends the tap
							// without any message.
							@Override
							public void accept(Throwable throwable) throws Exception {

							}
						}));
			}
		});
	}
}
