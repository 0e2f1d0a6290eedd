/*
 * Lets the user enter or edit a delivery address and submit it. onCreate parses an optional JSON
 * "address" extra into an Address and, when one is present, fills the four fields from it. The
 * send button checks the fields in order and posts them through HttpManagerShop. That manager was
 * given handler, so its replies arrive there, and a what-0 reply hands the returned address JSON
 * back to the caller as the "info" extra and closes the screen.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.model.Address;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑收货地址：收货人、手机号、省市区、详细地址
 */
public class AddAddressAct extends D3Activity{

	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	
	@D3View(click = "onclick", id = R.id.send)
	private TextView send;
	
	@D3View(id = R.id.shop_name)
	private EditText Aname;
	@D3View(id = R.id.shop_phone)
	private EditText Aphone;
	@D3View(id = R.id.shop_city)
	private EditText Acity;
	@D3View(id = R.id.shop_address)
	private EditText Aaddress;
	
	/**
	 * Reused for every submission, so each send overwrites the same five keys instead of building
	 * a new map.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private HttpManagerShop shop = null;
	private String json = null;
	
	private Address Oaddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_address);
		ExitManager.getInstance().addActivity(this);
		// The extra is optional; when it is missing or blank, Oaddress stays null and setView
		// leaves the form empty.
		json = getIntent().getStringExtra("address");
		if(StringUtil.isNotBlank(json)){
			Oaddress = JSONObject.parseObject(json, Address.class);
		}
		// handler is a field initializer, so it is already assigned when the activity is
		// constructed and is non-null by the time it is passed here.
		shop = new HttpManagerShop(AddAddressAct.this, handler);
		setView();
	}
	
	public void setView(){
		if(Oaddress != null){
			Aname.setText(Oaddress.getPeople());
			Aphone.setText(Oaddress.getPhone());
			Acity.setText(Oaddress.getRegion());
			Aaddress.setText(Oaddress.getAddress());
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		case R.id.send:
			send();
			break;
		}
	}
	
	public void send(){
		String name = Aname.getText().toString();
		String phone = Aphone.getText().toString();
		String city = Acity.getText().toString();
		String address = Aaddress.getText().toString();
		// The checks stop at the first failure, so only one hint dialog appears per tap; for
		// example, an empty name with a bad phone number reports only the name.
		if(StringUtil.isBlank(name)){
			Common.showHintDialog(AddAddressAct.this, "收货人不能为空！");
		}else if(StringUtil.isBlank(phone)){
			Common.showHintDialog(AddAddressAct.this, "手机号不能为空！");
		}else if (!Common.isMobileNO(phone)) {
			Common.showHintDialog(AddAddressAct.this, "请输入正确的手机号！");
		}else if(StringUtil.isBlank(city)){
			Common.showHintDialog(AddAddressAct.this, "省市区不能为空！");
		}else if(StringUtil.isBlank(address)){
			Common.showHintDialog(AddAddressAct.this, "详细地址不能为空！");
		}else{
			// The four text values are URL-encoded with the single-argument URLEncoder.encode,
			// which uses the platform default charset; the numeric user id goes in unencoded.
			map.put("userId", "" + UserControll.user.getUserId()+"");
			map.put("people", URLEncoder.encode(name));
			map.put("phone", URLEncoder.encode(phone));
			map.put("region", URLEncoder.encode(city));
			map.put("address", URLEncoder.encode(address));
			shop.updateAddress(map);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// This local json shadows the field; the reply's address string goes back to the
				// caller with result code 0, and then the activity finishes.
				String json = msg.getData().getString("address");
				Intent intent = new Intent();
				intent.putExtra("info", json);
				setResult(0, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	
}
