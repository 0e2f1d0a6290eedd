/*
 * Shows the shipping address form layout and registers the screen with ExitManager. Both the back
 * image and the send image route clicks to onclick, but only the back id has a case, which
 * finishes the activity; any other id reaches the default and does nothing.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.view.D3View;

/**
 * 
 * 发货地址填写
 * 
 */
public class ShipAddressAct extends D3Activity {

	@D3View(id = R.id.top_bcak, click = "onclick")
	private ImageView back;
	@D3View(id = R.id.shop_name)
	private EditText Ename;
	@D3View(id = R.id.shop_city)
	private ImageView Ecity;
	@D3View(id = R.id.shop_phone)
	private ImageView Ephone;
	@D3View(id = R.id.shop_address)
	private ImageView Eaddress;
	@D3View(id = R.id.send, click = "onclick")
	private ImageView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_address);
		ExitManager.getInstance().addActivity(this);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_bcak:
			this.finish();
			break;
		default:
			break;
		}
	}
}
