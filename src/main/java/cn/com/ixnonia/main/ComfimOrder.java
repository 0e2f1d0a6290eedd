/*
 * Shows the order confirmation screen: it takes the products to buy from ExitManager, adds one row
 * per product to a LinearLayout, totals their prices and shows a shipping fee that depends on the
 * chosen payment method. The shipping address is fetched through HttpManagerShop each time the
 * screen starts, or picked on AddAddressAct. It arrives either in the handler or in
 * onActivityResult, and both store it in Oaddress and call setView. Submitting builds a request
 * map from Pcost, payType, the displayed fee and the product list, and the handler opens
 * OrderRemindAct when the order reply comes back.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.ComfimOrderItemApt;
import cn.com.ixnonia.main.model.Address;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.RemoteImageView1;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComfimOrder extends D3Activity {
	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	private ComfimOrderItemApt apt;
	/**
	 * Sum of price times quantity for products whose ispack is 1; the shipping rules compare the
	 * other products' share, Pcost minus this, to a threshold.
	 */
	private float PcostC = 0;
	@D3View(id = R.id.name)
	private TextView Tname;
	@D3View(id = R.id.phone)
	private TextView Tphone;
	@D3View(id = R.id.dizhi)
	private TextView Tdizhi;
	@D3View(click = "onclick", id = R.id.add_address)
	private TextView addAddress;
	@D3View(click = "onclick", id = R.id.dizhi_layout)
	private RelativeLayout Ldizhi;
	@D3View(click = "onclick", id = R.id.submit)
	private Button submit;
	@D3View(click = "onclick", id = R.id.hdfk)
	private RelativeLayout hdfk;
	@D3View(click = "onclick", id = R.id.apliy)
	private RelativeLayout apliy;
	@D3View(click = "onclick", id = R.id.webchat)
	private RelativeLayout webchat;
	@D3View(id = R.id.hdfu_img)
	private ImageView hdfkImg;
	@D3View(id = R.id.webchat_img)
	private ImageView webchatImg;
	@D3View(id = R.id.apliy_img)
	private ImageView apliyImg;
	@D3View(id = R.id.pro_img)
	private RemoteImageView1 proImg;
	@D3View(id = R.id.list)
	private LinearLayout listView;
	@D3View(id = R.id.cost)
	private TextView cost;
	@D3View(id = R.id.yunfei)
	private TextView yunfei;
	@D3View(id = R.id.total_cost)
	private TextView totalCost;
	@D3View(id = R.id.cost_desc)
	private TextView costDesc;
	@D3View(id = R.id.message)
	private EditText message;
	private String address, name, phone;
	/**
	 * Sum of price times quantity over every product shown; this is the figure sent as cost,
	 * without the shipping fee.
	 */
	private float Pcost;
	private int payType = 1;// 1表示货到付款，2表示微信付款，3表示支付宝付款
	private HttpManagerShop shop = null;
	private Map<String, String> map = new HashMap<String, String>();
	private Address Oaddress = null;
	/**
	 * 0 takes the buy-now list; any other value, including the -1 default when the extra is
	 * missing, takes the cart list.
	 */
	public int type = 0;
	/**
	 * Products read in initView and iterated again by submit to build the items field.
	 */
	private List<Product> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancle_order);
		shop = new HttpManagerShop(this, handler);
		type = getIntent().getIntExtra("type", -1);
		// Returning false after asking the parent not to intercept leaves the touch for the list's
		// own handling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 通知 parent，不能拦截我的事件
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from another screen fetches the address again; the
		// reply comes back as handler message 1.
		getAddress();
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.add_address:
			if (UserControll.user != null) {
				// Passes the current address as JSON, which is the JSON of null before one is
				// loaded; the picked address returns through onActivityResult.
				String json = JSONObject.toJSONString(Oaddress);
				Intent intent = new Intent(this, AddAddressAct.class);
				intent.putExtra("address", json);
				startActivityForResult(intent, 0);
			} else {
				startActivity(new Intent(this, LoginAct.class));
			}
			break;
		case R.id.dizhi_layout:
			if (UserControll.user != null) {
				String json = JSONObject.toJSONString(Oaddress);
				Intent intent = new Intent(this, AddAddressAct.class);
				intent.putExtra("address", json);
				startActivityForResult(intent, 0);
			} else {
				startActivity(new Intent(this, LoginAct.class));
			}
			break;
		case R.id.hdfk:
			payType = 1;
			hdfkImg.setImageResource(R.drawable.car_check_on);
			apliyImg.setImageResource(R.drawable.car_check);
			webchatImg.setImageResource(R.drawable.car_check);
			// Cash on delivery waives the fee at 128 of non-ispack goods. Example: Pcost 100 and
			// PcostC 20 give 80, below 128, so the total shows ￥107.0; with Pcost 200 the
			// difference is 180 and the total stays ￥200.0.
			if (Pcost - PcostC < 128) {
				if (Pcost > PcostC) {
					yunfei.setText("￥7");
					costDesc.setText("(已包含运费￥7.00元)");
					totalCost.setText("￥" + (Pcost + 7f));
				} else {
					totalCost.setText("￥" + Pcost);
				}
			} else {
				totalCost.setText("￥" + Pcost);
				costDesc.setText("");
				yunfei.setText("￥" + 0);
			}
			break;
		case R.id.apliy:
			payType = 3;
			hdfkImg.setImageResource(R.drawable.car_check);
			apliyImg.setImageResource(R.drawable.car_check_on);
			webchatImg.setImageResource(R.drawable.car_check);
			// Alipay and WeChat payment waive the fee from 99 instead of 128, so Pcost 100 with
			// PcostC 0 pays no fee here but ￥7 under cash on delivery.
			if (Pcost - PcostC < 99) {
				if (Pcost > PcostC) {
					yunfei.setText("￥7");
					costDesc.setText("(已包含运费￥7.00元)");
					totalCost.setText("￥" + (Pcost + 7f));
				} else {
					totalCost.setText("￥" + Pcost);
					costDesc.setText("");
				}
			} else {
				totalCost.setText("￥" + Pcost);
				costDesc.setText("");
				yunfei.setText("￥" + 0);
			}
			break;
		case R.id.webchat:
			payType = 2;
			hdfkImg.setImageResource(R.drawable.car_check);
			apliyImg.setImageResource(R.drawable.car_check);
			webchatImg.setImageResource(R.drawable.car_check_on);
			if (Pcost - PcostC < 99) {
				if (Pcost > PcostC) {
					yunfei.setText("￥7");
					costDesc.setText("(已包含运费￥7.00元)");
					totalCost.setText("￥" + (Pcost + 7f));
				} else {
					totalCost.setText("￥" + Pcost);
					costDesc.setText("");
				}
			} else {
				totalCost.setText("￥" + Pcost);
				costDesc.setText("");
				yunfei.setText("￥" + 0);
			}
			break;
		}
	}

	public void initView() {
		// Counts and shows every product of the buy-now list, then asks ExitManager to clear its
		// list.
		if (type == 0) {// 立即购买的订单
			list = ExitManager.getInstance().getList();
			for (Product pro : list) {
				if (pro.getIspack() == 1) {
					PcostC = pro.getSaleprice() * pro.getSales() + PcostC;
				}
				Pcost = Pcost + pro.getSaleprice() * pro.getSales();
				listView.addView(addView(pro));
			}
			ExitManager.getInstance().clearList();
		} else {// 购物车中的订单
			list = ExitManager.getInstance().getOrderList();
			// Only checked cart products count toward the totals and get a row.
			for (Product pro : list) {
				if (pro.isCheck()) {
					if (pro.getIspack() == 1) {
						PcostC = pro.getSaleprice() * pro.getSales() + PcostC;
					}
					Pcost = Pcost + pro.getSaleprice() * pro.getSales();
					listView.addView(addView(pro));
				}
			}
		}
		cost.setText("￥" + Pcost);
		// The starting figures follow the cash-on-delivery rule because payType starts at 1.
		if (Pcost - PcostC < 128) {
			if (Pcost > PcostC) {
				yunfei.setText("￥7");
				costDesc.setText("(已包含运费￥7.00元)");
				totalCost.setText("￥" + (Pcost + 7f));
			} else {
				totalCost.setText("￥" + Pcost);
			}
		} else {
			totalCost.setText("￥" + Pcost);
			costDesc.setText("");
		}
	}

	public View addView(Product p) {
		// Inflates a row without a parent, so it gets layout params only when listView adds it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.confim_order_item, null);
		RemoteImageView1 imgview = (RemoteImageView1) view
				.findViewById(R.id.pro_img);
		TextView proName = (TextView) view.findViewById(R.id.pro_name);
		TextView proPrice = (TextView) view.findViewById(R.id.pro_price);
		TextView guige = (TextView) view.findViewById(R.id.pro_guige);
		TextView proNum = (TextView) view.findViewById(R.id.pro_num);

		imgview.setImageUrl(p.getImages());
		proName.setText(p.getName());
		proPrice.setText("￥" + p.getSaleprice());
		guige.setText("规格：" + p.getSpecifiName());
		proNum.setText("x" + p.getSales());
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with data is taken; the address comes back as JSON in the info extra.
		if (resultCode == 0 && data != null) {
			String json = data.getStringExtra("info");
			Oaddress = JSONObject.parseObject(json, Address.class);
			setView();
		}
	}

	public void setView() {
		// Once an address exists, hides the add-address prompt and shows the filled address block;
		// with null nothing changes.
		if (Oaddress != null) {
			Tname.setText(Oaddress.getPeople());
			Tphone.setText(Oaddress.getPhone());
			Tdizhi.setText(Oaddress.getRegion() + Oaddress.getAddress());
			addAddress.setVisibility(View.GONE);
			Ldizhi.setVisibility(View.VISIBLE);
		}
	}

	public void getAddress() {
		if (UserControll.user != null) {
			// Reuses the map field; after a submit this is the order map, to which uid is added.
			map.put("uid", "" + UserControll.user.getUserId());
			shop.getAddress(map);
		} else {
			startActivity(new Intent(this, LoginAct.class));
		}
	}

	public void submit() {
		if(UserControll.user!=null){
			if (Oaddress == null) {
				Toast.makeText(this, "请将收货地址填写完整！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new map is used so the uid key from the address request is not sent with the
			// order.
			map = new HashMap<String, String>();
			map.put("cost", "" + Pcost);
			map.put("userId", "" + UserControll.user.getUserId());
			map.put("pay", "" + payType);
			// Sends the fee as displayed with the currency sign removed, so ￥7 becomes 7; it
			// reflects the last rendered shipping rule.
			map.put("tip", yunfei.getText().toString().trim().replace("￥", ""));
			map.put("addressId", "" + Oaddress.getId());
			map.put("message",
					URLEncoder.encode(message.getText().toString()));
			StringBuilder builder = new StringBuilder();
			// Each product adds id|price|quantity|spec followed by a semicolon, so two units at
			// 9.9 give 12|9.9|2|3; for a product with id 12 and spec 3.
			for (Product pro : list) {
				builder.append(pro.getId());
				builder.append("|");
				builder.append(pro.getSaleprice());
				builder.append("|");
				builder.append(pro.getSales());
				builder.append("|");
				builder.append(pro.getSpecifi());
				builder.append(";");
			}
			map.put("items", builder.toString());
			Log.d("miao", Oaddress.getPeople());
			Log.d("miao", Oaddress.getPhone());
			Log.d("miao", Oaddress.getRegion());
			Log.d("miao", Oaddress.getAddress());
			// The request is sent only when address, phone and region are all non-empty; the map
			// is built either way.
			if (Oaddress.getAddress().equals("")
					|| Oaddress.getPhone().equals("")
					|| Oaddress.getRegion().equals("")) {
				Toast.makeText(this, "请将收货地址填写完整！", Toast.LENGTH_SHORT).show();
			} else {
				shop.submitOrder(map);
			}
		}else{
			startActivity(new Intent(this,LoginAct.class));
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 carries the new order id; payType goes along so the next screen knows the
			// chosen method.
			case 0:
				String orderid = msg.getData().getString("orderid");
				Intent intent = new Intent();
				intent.setClass(ComfimOrder.this, OrderRemindAct.class);
				intent.putExtra("orderid", orderid);
				intent.putExtra("payType", payType);
				intent.putExtra("message", "订单提交成功！");
				startActivity(intent);
				break;
			case 1:
				// Message 1 carries the fetched address as JSON, and it replaces any address
				// picked earlier.
				String json = msg.getData().getString("address");
				Oaddress = JSONObject.parseObject(json, Address.class);
				setView();
				break;
			}
		};
	};
}
