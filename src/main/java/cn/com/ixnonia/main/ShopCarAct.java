/*
 * Shopping cart screen that reads the cart from the ExitManager singleton each time it needs it,
 * so the list field is only a snapshot. The curent flag chooses between the normal adapter (true)
 * and the edit adapter with a delete button (false). Both adapters get the handler, and its
 * messages 0 and 1 make the screen reload the cart, refresh the select-all box, the list and the
 * total, and in edit mode the delete count. Checkout needs a logged-in user and at least one
 * checked product before it opens the order screen with type 1.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.adpter.ShopCarEditItemApt;
import cn.com.ixnonia.main.adpter.ShopCarItemApt;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAct extends D3Activity {
	@D3View(id = R.id.shop_list, click = "onclick")
	private ListView listView;
	private List<Product> list = new ArrayList<Product>();
	@D3View(id = R.id.editor, click = "onclick")
	private TextView editor;
	private ShopCarEditItemApt Aeditor = null;
	private ShopCarItemApt Acar = null;
	/**
	 * True in normal mode and false in edit mode; the editor button toggles it, and delCheck
	 * always leaves it false.
	 */
	private boolean curent = true;
	@D3View(id = R.id.checkBox, click = "onclick")
	private CheckBox check;
	/**
	 * Mirrors the select-all box; allCheck() derives it from the cart and order lists, and
	 * clicking the box flips it.
	 */
	private boolean checked = true;
	@D3View(id = R.id.pro_cost)
	private TextView proCost;
	@D3View(id = R.id.jssubmit, click = "onclick")
	private ImageView submit;
	@D3View(id = R.id.del, click = "onclick")
	private TextView del;
	@D3View(id = R.id.list_null, click = "onclick")
	private LinearLayout listNull;
	@D3View(id = R.id.btn_guangguang, click = "onclick")
	private ImageView goShop;
	@D3View(id = R.id.bottom, click = "onclick")
	private RelativeLayout buttom;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				list = ExitManager.getInstance().getCarList();
				allCheck();
				initList();
				calculate();
				break;
			case 1:
				list = ExitManager.getInstance().getCarList();
				allCheck();
				calculate();
				initList();
				break;
			}
			// In edit mode every adapter message also rewrites the delete label with the number of
			// checked products.
			if (!curent) {
				int count = calculateCount();
				del.setText("删除（" + count + "）");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car);
		ExitManager.getInstance().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	public void init() {
		// Runs on every resume, so changes made on other screens appear; an empty or null cart
		// shows the empty view and hides the list and bottom bar.
		list = ExitManager.getInstance().getCarList();
		if (list != null && list.size() != 0) {
			listNull.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			buttom.setVisibility(View.VISIBLE);
			Acar = new ShopCarItemApt(this, list, handler);
			listView.setAdapter(Acar);
			submit.setVisibility(View.VISIBLE);
			calculate();
			allCheck();
		} else {
			listNull.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			buttom.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
			calculate();
			allCheck();
		}
	}

	/**
	 * Applies one checked state to every product, then redraws the total and the delete count.
	 */
	public void allCheck(Boolean isChecked) {
		calculateCheck(isChecked);
		calculate();
		int count = calculateCount();
		del.setText("删除（" + count + "）");
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.checkBox:
			// Clicking flips checked and its drawable first; allCheck(checked) then pushes the new
			// state to every cart item.
			if (checked) {
				checked = false;
				check.setButtonDrawable(R.drawable.car_check);

			} else {
				checked = true;
				check.setButtonDrawable(R.drawable.car_check_on);
			}
			allCheck(checked);
			break;
		case R.id.editor:
			// Each switch builds a new adapter of the other kind over the current list and shows
			// the delete button only in edit mode.
			if (curent) {
				curent = false;
				Aeditor = new ShopCarEditItemApt(this, list, handler);
				listView.setAdapter(Aeditor);
				del.setVisibility(View.VISIBLE);
			} else {
				curent = true;
				Acar = new ShopCarItemApt(this, list, handler);
				listView.setAdapter(Acar);
				del.setVisibility(View.INVISIBLE);
				submit.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.jssubmit:
			if (UserControll.user == null) {
				startActivity(new Intent(this, LoginAct.class));
			} else {
				// The loop only looks for any checked product; the order screen receives just
				// "type" and no product data.
				boolean ischeck = false;
				for (Product pro : list) {
					if (pro.isCheck()) {
						ischeck = true;
					}
				}
				if (ischeck) {
					Intent intent = new Intent(this, ComfimOrder.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					Common.showHintDialog(this, "请选择要结算的商品！");
				}
			}
			break;
		case R.id.del:
			delCheck();
			break;
		case R.id.btn_guangguang:
			MainActivity.tag="商城";
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Sums sale price times getSales for each checked product; 12.5 times 2 plus 3 times 1 gives
	 * the text "￥28.0".
	 */
	public void calculate() {
		float cost = 0;
		for (Product pro : list) {
			if (pro.isCheck()) {
				cost += pro.getSaleprice() * pro.getSales().intValue();
			}
		}
		proCost.setText("￥" + cost);
	}

	public void calculateCheck(boolean checkedState) {
		for (Product pro : list) {
			// Each changed product is written back to the cart under its hashCode, the same key
			// delCheck removes by.
			pro.setCheck(checkedState);
			ExitManager.getInstance().addCart(pro.hashCode(), pro);
		}
		initList();
	}

	public void initList() {
		changValue();
	}

	/**
	 * Reloads the cart and reuses the adapter for the current mode if one exists, calling setList
	 * and notifyDataSetChanged; otherwise it creates that adapter and attaches it.
	 */
	public void changValue() {
		list = ExitManager.getInstance().getCarList();
		if (!curent) {
			if (Aeditor == null) {
				Aeditor = new ShopCarEditItemApt(this, list, handler);
				listView.setAdapter(Aeditor);
			} else {
				Aeditor.setList();
				Aeditor.notifyDataSetChanged();
			}
		} else {
			if (Acar == null) {
				Acar = new ShopCarItemApt(this, list, handler);
				listView.setAdapter(Acar);
			} else {
				Acar.setList();
				Acar.notifyDataSetChanged();
			}
		}
	}

	public void allCheck() {
		// The box shows as all-selected only when the cart list and the order list from
		// ExitManager have the same size.
		if (list.size() == ExitManager.getInstance().getOrderList().size()) {
			check.setButtonDrawable(R.drawable.car_check_on);
			checked = true;
		} else {
			check.setButtonDrawable(R.drawable.car_check);
			checked = false;
		}
		int count = calculateCount();
		del.setText("删除（" + count + "）");
	}

	/**
	 * Removes every checked product from the cart by hashCode and leaves the screen in edit mode
	 * with a new edit adapter over the reloaded cart. With nothing checked, it only shows a hint.
	 */
	public void delCheck() {
		boolean isdel = false;
		for (Product pro : list) {
			if (pro.isCheck()) {
				isdel = true;
				ExitManager.getInstance().delCart(pro.hashCode());
			}
		}
		if (isdel) {
			list = ExitManager.getInstance().getCarList();
			if (curent) {
				Aeditor = new ShopCarEditItemApt(this, list, handler);
				listView.setAdapter(Acar);
			} else {
				Acar = new ShopCarItemApt(this, list, handler);
				listView.setAdapter(Acar);
			}
			calculate();
			curent = false;
			Aeditor = new ShopCarEditItemApt(this, list, handler);
			listView.setAdapter(Aeditor);
			del.setVisibility(View.VISIBLE);
		} else {
			Common.showHintDialog(this, "请选择要删除的商品！");
		}
	}

	public int calculateCount() {
		// Besides counting checked products, this replaces the list field with a fresh copy from
		// the cart.
		list = ExitManager.getInstance().getCarList();
		int count = 0;
		for (Product pro : list) {
			if (pro.isCheck()) {
				count++;
			}
		}
		return count;
	}
}
