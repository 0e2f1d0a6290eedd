/*
 * Shows the shopping cart's products in rows of the car_item layout, each with a checkbox, image,
 * name, specification name, quantity and line cost. Rows are recycled through a ViewHodler in the
 * view's tag, so each bind sets every field again. Tapping the checkbox flips the product's check
 * flag, writes the product back to the shared cart in ExitManager keyed by hashCode, and sends an
 * empty message with what 1 on the handler. Quantities are only displayed here, never changed.
 * setList reloads the list from the cart and redraws.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShopCarItemApt extends BaseAdapter {
	private List<Product> list = new ArrayList<Product>();
	private LayoutInflater layout;
	private int count = 10;
	private Context ctx;
	private Handler handler;

	public ShopCarItemApt(Context context, List<Product> list, Handler handler) {
		ctx = context;
		layout = LayoutInflater.from(context);
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position; // 索引值即为id值
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler hodler;
		if (view == null) {
			hodler = new ViewHodler();
			view = layout.inflate(R.layout.car_item, null);
			hodler.check = (CheckBox) view.findViewById(R.id.checkBox);
			hodler.img1 = (RemoteImageView1) view.findViewById(R.id.pro_img);
			hodler.name = (TextView) view.findViewById(R.id.pro_name);
			hodler.guige = (TextView) view.findViewById(R.id.pro_guige);
			hodler.num = (TextView) view.findViewById(R.id.pro_num);
			hodler.cost = (TextView) view.findViewById(R.id.pro_cost);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		final Product pro = list.get(position);
		// The drawable follows the product's check flag, so a recycled row does not keep the
		// previous product's checkbox image.
		if (pro.isCheck()) {
			hodler.check.setButtonDrawable(R.drawable.car_check_on);
		} else {
			hodler.check.setButtonDrawable(R.drawable.car_check);
		}
		// Logs each bound product's name and check state at verbose level under the tag "time".
		Log.v("time", pro.getName() + "是否选中" + pro.isCheck());
		// 加载是否选中复选框
		hodler.check.setChecked(pro.isCheck());
		// Only the first of the semicolon-separated image URLs is shown.
		hodler.img1.setImageUrl(pro.getImages().split(";")[0]); // 加载图像资源
		hodler.name.setText(pro.getName());
		hodler.guige.setText(pro.getSpecifiName());
		hodler.num.setText(pro.getSales() + "");
		// The line cost is sale price times quantity, where sales holds the quantity; for example
		// 5 times 3 gives 15.
		hodler.cost.setText(pro.getSaleprice() * pro.getSales() + "");
		hodler.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pro.isCheck()) {
					pro.setCheck(false);
				} else {
					pro.setCheck(true);
				}
				ExitManager.getInstance().addCart(pro.hashCode(), pro);
				// Sends what 1, while ShopCarEditItemApt sends 0 for the same change, so a handler
				// can tell which list the change came from.
				handler.sendEmptyMessage(1);
			}
		});
		return view;
	}

	/**
	 * Replaces the held list with the cart's current list from ExitManager and asks the list view
	 * to redraw every row.
	 */
	public void setList() {
		list = ExitManager.getInstance().getCarList();
		this.notifyDataSetChanged();
	}

	class ViewHodler {
		private RemoteImageView1 img1;
		private CheckBox check;
		private TextView name, guige, num, cost;
	}
}
