/*
 * Shows the message after an order is placed and offers to pay, to go back to the shop tab, or to
 * open the order's details. init reads the pay type, order id and message from the intent and
 * hides the pay button for cash on delivery. For Alipay the pay button sends a request through
 * shop, and the handler's message 0 becomes a PayDemoActivity launch; for WeChat it opens
 * PayActivity directly.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.paydemo.PayActivity;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.zhifu.PayDemoActivity;

import java.util.HashMap;
import java.util.Map;

public class OrderRemindAct extends D3Activity {

	@D3View(id = R.id.message)
	private TextView message;
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(click = "onclick", id = R.id.btn_pay)
	private Button Bpay;
	@D3View(click = "onclick", id = R.id.btn_back)
	private Button Bback;
	@D3View(click = "onclick", id = R.id.btn_info)
	private Button Binfo;

	/**
	 * Given handler in onCreate; handler is a field initializer, so it is already set then even
	 * though it is declared further down.
	 */
	private HttpManagerShop shop;
	private int payType = 0;// 支付类型。1为货到付款，2为微信支付，3为支付宝支付
	private String orderid;
	/**
	 * Replaced in init by the "message" extra, even when that extra is missing.
	 */
	private String meaasge = "订单提交成功！";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confim_order_state);
		ExitManager.getInstance().addActivity(this);
		shop = new HttpManagerShop(this, handler);

		init();

	}

	public void init() {
		// Defaults to 1, so an intent without payType hides the pay button.
		payType = getIntent().getIntExtra("payType", 1);
		orderid = getIntent().getStringExtra("orderid");
		meaasge = getIntent().getStringExtra("message");

		message.setText(meaasge);
		if (payType == 1) {
			Bpay.setVisibility(View.GONE);
		} else {
			Bpay.setVisibility(View.VISIBLE);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String out_trade_no = msg.getData().getString("out_trade_no");
				String subject = msg.getData().getString("subject");
				String body = msg.getData().getString("body");
				String fee = msg.getData().getString("fee");
				String notify_url = msg.getData().getString("notify_url");
				Intent intent = new Intent(OrderRemindAct.this,
						PayDemoActivity.class);
				intent.putExtra("out_trade_no", out_trade_no);
				intent.putExtra("subject", subject);
				intent.putExtra("body", body);
				intent.putExtra("fee", fee);
				intent.putExtra("notify_url", notify_url);
				startActivity(intent);
				break;

			default:
				break;
			}
		};
	};

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_pay:
			// Any pay type other than 2 or 3 leaves this button doing nothing.
			if (this.payType == 3) {//支付宝支付
				Map<String, String> map=new HashMap<String, String>();
				map.put("oid", orderid+"");
				shop.pay(map);
			}
			if (this.payType == 2) {//微信支付
				Intent intent = new Intent(this, PayActivity.class);

				intent.putExtra("oid", orderid + "");
				startActivity(intent);
			}
			break;
		case R.id.btn_back:
			// The static tag is set before MainActivity starts so that it is in place there.
			MainActivity.tag = "商城";
			Intent mainIntent = new Intent(OrderRemindAct.this, MainActivity.class);
			startActivity(mainIntent);
			break;
		case R.id.btn_info:
			Intent intent = new Intent(this, OrderInfoAct.class);
			// Integer.parseInt throws NumberFormatException if the orderid extra was null or not
			// numeric; OrderInfoAct reads the value back with getIntExtra.
			intent.putExtra("orderid", Integer.parseInt(orderid));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void stop() {
		finish();
	}

}
