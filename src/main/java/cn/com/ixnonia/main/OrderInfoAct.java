/*
 * Shows one shop order fetched by its id and drives the next step for it. onCreate reads the id
 * and calls getInfo, and the handler's message 1 carries the order and its product list: it parses
 * both, fills the list, then init fills the labels and sets state, pay and the buttons. onclick
 * then acts on state and pay by paying, cancelling, confirming receipt or deleting. Messages 3 and
 * 6 close the screen, 4 reloads the order, 5 sends a pay request, and 0 passes payment fields to
 * PayDemoActivity.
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

import cn.com.ixnonia.main.adpter.OrderProductItemApt;
import cn.com.ixnonia.main.model.OrderAddressView;
import cn.com.ixnonia.main.model.OrderProduct;
import cn.com.ixnonia.main.paydemo.PayActivity;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.MyListView;
import cn.com.ixnonia.main.zhifu.PayDemoActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInfoAct extends D3Activity {

	@D3View(id = R.id.pro_num)// 商品数量
	private TextView proNum;
	@D3View(id = R.id.name)// 收货人名字
	private TextView Pname;
	@D3View(id = R.id.phone)// 收货人电话
	private TextView Pphone;
	@D3View(id = R.id.dizhi)// 地址
	private TextView Paddress;
	@D3View(id = R.id.state)// 订单状态
	private TextView Ostate;
	@D3View(id = R.id.time)// 日期
	private TextView Otime;
	@D3View(id = R.id.order_id)// 订单号
	private TextView Oorderid;
	@D3View(id = R.id.pay_type)// 支付方式
	private TextView Opay;
	@D3View(id = R.id.total_cost)// 商品总价、
	private TextView OtotalCost;
	@D3View(id = R.id.yunfei)// 运费
	private TextView Oyunfei;
	@D3View(id = R.id.cost)// 商品总价
	private TextView Ocost;
	@D3View(id = R.id.message)// 留言
	private TextView message;
	@D3View(id = R.id.order_btn1, click = "onclick")// 订单按钮
	private Button submit1;
	@D3View(id = R.id.order_btn, click = "onclick")// 订单按钮
	private Button submit;
	@D3View(id = R.id.list)// 商品列表
	private MyListView listView;
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(click = "onclick", id = R.id.quxiaoorder)
	private Button quxiaoorder;
	

	/**
	 * Created in onCreate with the handler; the message codes below are the ones this screen
	 * reacts to.
	 */
	private HttpManagerShop shop = null;
	/**
	 * Set from the intent extra "orderid"; when the extra is absent it is -1 and is still sent as
	 * "-1".
	 */
	private int orderid = 0;
	private OrderAddressView order = null;

	List<OrderProduct> proList = new ArrayList<OrderProduct>();
	private OrderProductItemApt adpt = null;

	private int state = 0;

	/**
	 * Codes 0, 1, 3, 4, 5 and 6 are handled; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Copies the five payment fields into extras of the same names and opens
			// PayDemoActivity.
			case 0:
				String out_trade_no = msg.getData().getString("out_trade_no");
				String subject = msg.getData().getString("subject");
				String body = msg.getData().getString("body");
				String fee = msg.getData().getString("fee");
				String notify_url = msg.getData().getString("notify_url");
				Intent intent = new Intent(OrderInfoAct.this,
						PayDemoActivity.class);
				intent.putExtra("out_trade_no", out_trade_no);
				intent.putExtra("subject", subject);
				intent.putExtra("body", body);
				intent.putExtra("fee", fee);
				intent.putExtra("notify_url", notify_url);
				startActivity(intent);
				break;
			case 1:

				String data = msg.getData().getString("order");
				order = JSONObject.parseObject(data, OrderAddressView.class);

				String list = msg.getData().getString("list");
				// Replaces the initial empty list; the adapter is given this list, the state, this
				// handler and the id as text.
				proList = JSONObject.parseArray(list, OrderProduct.class);

				state = order.getState();// 状态

				adpt = new OrderProductItemApt(OrderInfoAct.this, proList,
						state, this, orderid + "");

				listView.setAdapter(adpt);
				Common.setListViewHeightBasedOnChildren(listView);

				// init runs last because it reads order, which was only just set.
				init();
				break;
			case 3:
				finish();
				break;
			// Fetching again makes message 1 arrive anew, so the labels and buttons follow the
			// server's current state.
			case 4:
				getInfo();
				break;
			case 5://调用支付宝支付
				// Builds the same oid map as the Alipay branch of the order button.
				Map<String, String> map=new HashMap<String, String>();
				map.put("oid", orderid+"");
				shop.pay(map);
				break;
			case 6:
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Pay type from the loaded order, labelled by init as 1 cash on delivery, 2 WeChat, 3 Alipay;
	 * it stays 0 until init runs.
	 */
	private int pay;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		ExitManager.getInstance().addActivity(this);
		orderid = getIntent().getIntExtra("orderid", -1);
		shop = new HttpManagerShop(this, handler);
		getInfo();
	}

	public void getInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", orderid + "");
		shop.getOrderInfo(map);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.quxiaoorder:// 取消订单
			Map<String, String> map = new HashMap<String, String>();
			// Uses the loaded order's id rather than orderid, so order must have arrived before
			// this tap.
			map.put("oid", order.getId() + "");
			shop.cancelOrder(map);
			break;
		case R.id.order_btn:// 订单按钮

			// Before message 1 arrives, state and pay are both 0, so a tap here opens PayActivity.
			if (state == 0) {// 未支付
				if (pay == 3) {//支付宝支付
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("oid", orderid + "");
					shop.pay(map1);
				}else{
					Intent intent = new Intent(this, PayActivity.class);
					intent.putExtra("oid", orderid + "");
					startActivity(intent);
				}
			} else if (state == 1) {// 进行中
				// init hides this button in state 1.
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("oid", order.getId() + "");
				shop.cancelOrder(map1);// 取消订单
			} else if (state == 2) {// 已发货
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("oid", orderid + "");
				map1.put("uid", UserControll.user.getUserId() + "");
				shop.querenshouhuo(map1);// 确认收货
			} else if (state == 3
					|| state == 4) {// 已完成、已取消
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("oid", orderid + "");
				shop.delOrder(map1);// 删除
			}

		default:
			break;
		}
	}

	public void init() {

		Pname.setText(order.getPeople());
		Pphone.setText(order.getPhone());
		Paddress.setText(order.getAddress());
		state = order.getState();
		proNum.setText("共" + order.getAmount() + "件");// 商品数量

		// 0未支付，1进行中，2已发货，3已完成，4已取消
		if (state == 0) {
			Ostate.setText("未支付");// 订单状态
			submit.setText("立即支付");// 订单按钮
			submit1.setText("取消订单");
			// Only state 0 sets the cancel button visible, and init never hides it again.
			quxiaoorder.setVisibility(View.VISIBLE);
		} else if (state == 1) {
			Ostate.setText("发货中");
			submit.setVisibility(View.GONE);
		} else if (state == 2) {
			Ostate.setText("已发货");
			submit.setText("确认收货");
		} else if (state == 3) {
			Ostate.setText("交易完成");
			submit.setText("删除订单");
		} else if (state == 4) {
			Ostate.setText("已取消");
			submit.setText("删除订单");
		}

		Otime.setText(order.getDate());// 日期
		Oorderid.setText(order.getNumber() + "");// 订单号

		// Kept in the field so the order button can pick between the Alipay request and
		// PayActivity.
		pay = order.getPay();
		if (pay == 1) {
			Opay.setText("货到付款");
		} else if (pay == 3) {
			Opay.setText("支付宝支付");
		} else if (pay == 2) {
			Opay.setText("微信支付");
		}

		message.setText(StringUtil.isBlank(order.getMessage()) ? "无" : order
				.getMessage());// 留言

		// Freight is 7 when cash on delivery is under 128 or an online payment is under 99, and
		// the first label then shows cost minus 7. For pay 1 and cost 100 it shows ￥93.0 with
		// ￥7.00; for pay 2 and cost 120 it shows ￥120.0 with ￥0.00. Concatenating the float gives
		// one decimal, unlike the fixed freight text.
		float cost = order.getCost();
		// 运费计算
		if ((pay == 1 && cost < 128) || ((pay == 2 || pay == 3) && cost < 99)) {
			OtotalCost.setText("￥" + (cost - 7));
			Oyunfei.setText("￥7.00");
		} else {
			OtotalCost.setText("￥" + cost);
			Oyunfei.setText("￥0.00");
		}
		// This label shows the full order cost in both freight branches.
		Ocost.setText("￥" + order.getCost());

	}
}
