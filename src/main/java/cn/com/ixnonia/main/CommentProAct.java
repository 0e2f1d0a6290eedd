/*
 * Lets the user rate a product of an order by choosing one of three satisfaction levels and
 * writing a text, which send posts through HttpManagerShop. The order and product ids come from
 * the intent extras oid and proid. When the reply arrives as handler message 0 the screen closes,
 * and the activity registers itself with ExitManager at creation.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommentProAct extends D3Activity{
	@D3View(click = "onclick",id=R.id.top_back)
	private ImageView back;
	@D3View(click = "onclick",id=R.id.great_satisfaction)
	private TextView Gsatisfaction;
	@D3View(click = "onclick",id=R.id.satisfaction)
	private TextView satisfaction;
	@D3View(click = "onclick",id=R.id.general_satisfaction) 
	private TextView Bsatisfaction;
	@D3View(click = "onclick",id=R.id.bt_feed) 
	private Button feed;
	@D3View( id=R.id.et_feed) 
	private EditText et_feed;
	private Map<String,String>map=new HashMap<String, String>();
	private HttpManagerShop shop=null;
	/**
	 * Rating sent as degree: 1 for great_satisfaction, 2 for satisfaction, 3 for
	 * general_satisfaction; it starts at 1.
	 */
	private int type=1;
	private String oid="0";
	private String proid="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_product);
		ExitManager.getInstance().addActivity(this);
		shop=new HttpManagerShop(this, handler);
		// getStringExtra returns null when an extra is missing, which replaces the "0" defaults.
		oid=getIntent().getStringExtra("oid");
		proid=getIntent().getStringExtra("proid");
	}
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.great_satisfaction:
			// Each choice highlights its own view with zise_btn and greys the other two, so
			// exactly one shows as chosen.
			type=1;
			satisfaction.setBackgroundResource(R.drawable.gray_light);
			Gsatisfaction.setBackgroundResource(R.drawable.zise_btn);
			Bsatisfaction.setBackgroundResource(R.drawable.gray_light);
			break;
		case R.id.satisfaction:
			type=2;
			satisfaction.setBackgroundResource(R.drawable.zise_btn);
			Gsatisfaction.setBackgroundResource(R.drawable.gray_light);
			Bsatisfaction.setBackgroundResource(R.drawable.gray_light);
			break;
		case R.id.general_satisfaction:
			type=3;
			satisfaction.setBackgroundResource(R.drawable.gray_light);
			Gsatisfaction.setBackgroundResource(R.drawable.gray_light);
			Bsatisfaction.setBackgroundResource(R.drawable.zise_btn);
			break;
		case R.id.bt_feed:
			send();
			break;
		}
	}
	public void send(){
		String content=et_feed.getText().toString();
		// Without a logged-in user the login screen opens instead, as elsewhere.
		if (UserControll.user == null) {
			startActivity(new Intent(this, LoginAct.class));
			return;
		}
		String uid=""+UserControll.user.getUserId();
		// Content rejected by StringUtil.isBlank shows a hint and sends nothing.
		if(StringUtil.isBlank(content)){
			Common.showHintDialog(this, "请输入评价内容！");
			return;
		}
		// The map field is reused, so each send overwrites the same five keys.
		map.put("oid", oid);
		map.put("pid", proid);
		map.put("uid", uid);
		// The text is URL-encoded with the platform default charset before sending.
		map.put("content",URLEncoder.encode(content));
		map.put("degree", type+"");
		shop.evaProduct(map);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 is the success reply, and the screen simply closes.
			case 0:
				finish();
				break;
			}
		};
	};
}
