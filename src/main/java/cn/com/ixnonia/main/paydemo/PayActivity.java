package cn.com.ixnonia.main.paydemo;

import java.math.BigDecimal;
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
 * 微信支付. OrderRemindAct and OrderInfoAct start it with the order id "oid". It asks the server
 * for the WeChat order (payWei: notify_url, out_trade_no, body, total_fee in fen), shows what is
 * paid for, and the pay button asks the payment service.
 */
public class PayActivity extends Activity {

	private TextView body;
	private TextView fee;
	private Button appayBtn;
	private String out_trade_no;
	private String total_fee;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		ExitManager.getInstance().addActivity(this);
		body = (TextView) findViewById(R.id.body);
		fee = (TextView) findViewById(R.id.fee);
		appayBtn = (Button) findViewById(R.id.appay_btn);
		appayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PayStandIn.pay(out_trade_no, total_fee)) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
		HttpManagerShop shop = new HttpManagerShop(this, handler);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", getIntent().getStringExtra("oid"));
		shop.payWei(map);
	}

	/** Message 0: the WeChat order for this oid. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				out_trade_no = msg.getData().getString("out_trade_no");
				total_fee = msg.getData().getString("total_fee");
				body.setText(msg.getData().getString("body"));
				// 分 → 元: "1250" shows ￥12.50
				fee.setText("￥" + new BigDecimal(total_fee).movePointLeft(2).toPlainString());
			}
		};
	};
}
