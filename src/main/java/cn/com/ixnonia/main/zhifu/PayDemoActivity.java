/*
 * Reads the order from the starting intent, shows subject, body and price, and on a tap calls
 * PayStandIn.pay with the order number and fee. A true answer is sent to the server through
 * HttpManagerShop.payNotify as TRADE_SUCCESS; message 8 coming back on handler then disables the
 * button. A false answer only shows a toast.
 */
package cn.com.ixnonia.main.zhifu;

import java.util.HashMap;
import java.util.Map;

import standin.pay.PayStandIn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;

/**
 * 支付宝支付. OrderRemindAct and OrderInfoAct start it with the reply of HttpManagerShop.pay():
 * out_trade_no, subject, body, fee (yuan) and notify_url. It shows what is paid for; the pay
 * button asks the payment service, and a paid answer is reported to the server with payNotify.
 */
public class PayDemoActivity extends Activity {

	private HttpManagerShop shop;
	private Button pay;
	private String out_trade_no;
	private String fee;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		ExitManager.getInstance().addActivity(this);
		// handler is set by a field initialiser, so it already exists here even though it is
		// declared below.
		shop = new HttpManagerShop(this, handler);
		out_trade_no = getIntent().getStringExtra("out_trade_no");
		fee = getIntent().getStringExtra("fee");
		((TextView) findViewById(R.id.product_subject)).setText(getIntent().getStringExtra("subject"));
		((TextView) findViewById(R.id.miaoshu)).setText(getIntent().getStringExtra("body"));
		((TextView) findViewById(R.id.product_price)).setText("￥" + fee);
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PayStandIn.pay(out_trade_no, fee)) {
					// 支付结果通知
					Map<String, String> map = new HashMap<String, String>();
					// Only the order number and the status are sent; the fee is not part of the
					// notice.
					map.put("out_trade_no", out_trade_no);
					map.put("trade_status", "TRADE_SUCCESS");
					shop.payNotify(map);
				} else {
					Toast.makeText(PayDemoActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** Message 8: the server took the payment notice. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 8) {
				// Disabling the button stops the same order from being paid and reported again.
				pay.setEnabled(false);
				pay.setText("已支付");
			}
		};
	};
}
