/*
 * Shows cart products in edit mode, each row with a checkbox, image, quantity, plus and minus
 * buttons, and the line cost. Toggling a product's check or changing its quantity writes the
 * product to the shared cart in ExitManager, keyed by its hashCode. The owner is then told through
 * the handler with message 0. After a quantity change, setList reloads the list from
 * ExitManager.getCarList and notifies the list view so every row redraws. Rows are recycled
 * through a ViewHodler kept in the view's tag.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车编辑
 */
public class ShopCarEditItemApt extends BaseAdapter {
	private List<Product> list = new ArrayList<Product>();
	private LayoutInflater layout;
	private int count = 10;
	private Context ctx;
	/**
	 * Receives an empty message with what 0 after every selection or quantity change.
	 */
	private Handler handler;

	public ShopCarEditItemApt(Context context, List<Product> list, Handler handler) {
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHodler hodler;
		if (view == null) {
			hodler = new ViewHodler();
			view = layout.inflate(R.layout.car_editor_item, null);
			hodler.check = (CheckBox) view.findViewById(R.id.checkBox);
			hodler.img1 = (RemoteImageView1) view.findViewById(R.id.pro_img);
			hodler.add = (ImageView) view.findViewById(R.id.add);
			hodler.num = (TextView) view.findViewById(R.id.num);
			hodler.rewduce = (ImageView) view.findViewById(R.id.minus);
			hodler.cost = (TextView) view.findViewById(R.id.pro_cost);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		final Product pro = list.get(position);
		// The drawable follows the product's own check flag, and setChecked below uses the same
		// flag, so a recycled row shows the current product's state.
		if (pro.isCheck()) {
			hodler.check.setButtonDrawable(R.drawable.car_check_on);
		} else {
			hodler.check.setButtonDrawable(R.drawable.car_check);
		}
		hodler.check.setChecked(pro.isCheck());
		// Only the first of the semicolon-separated image URLs is shown.
		hodler.img1.setImageUrl(pro.getImages().split(";")[0]); // 加载图像资源
		// Here sales holds the cart quantity; the cost is sale price times quantity, for example a
		// price of 5 and quantity 3 gives 15.
		hodler.num.setText(pro.getSales() + "");
		hodler.cost.setText(pro.getSaleprice() * pro.getSales() + "");
		// Both buttons get a MyOnclick for this row's product, and it tells them apart by view id.
		hodler.add.setOnClickListener(new MyOnclick(pro));
		hodler.rewduce.setOnClickListener(new MyOnclick(pro));
		hodler.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pro.isCheck()) {
					pro.setCheck(false);
				} else {
					pro.setCheck(true);
				}
				// Stores the toggled product in the cart under its hashCode key; the checkbox
				// drawable changes on the next getView for this row.
				ExitManager.getInstance().addCart(pro.hashCode(), pro);
				handler.sendEmptyMessage(0);
			}
		});
		return view;
	}

	private List<Product> getList() {
		return list;
	}

	public void setList() {
		list = ExitManager.getInstance().getCarList();
		this.notifyDataSetChanged();
	}

	class ViewHodler {
		private RemoteImageView1 img1;
		private CheckBox check;
		private TextView num, cost;
		private ImageView add, rewduce;
	}

	/**
	 * Changes a product's quantity by one. Minus stops at 1 with a hint dialog and leaves the cart
	 * untouched. For example, quantity 3 with minus becomes 2, and after setList the cost shows
	 * price times 2.
	 */
	class MyOnclick implements View.OnClickListener {
		private Product pro;

		public MyOnclick(Product pro) {
			this.pro = pro;
		}

		@Override
		public void onClick(View v) {
			int num = pro.getSales();
			switch (v.getId()) {
			case R.id.minus:
				if (num == 1) {
					Common.showHintDialog(ctx, "商品数量不能小于1！");
				} else {
					pro.setSales(--num);
					ExitManager.getInstance().addCart(pro.hashCode(), pro);
					handler.sendEmptyMessage(0);
					// Reloads the list from the cart so the new quantity and cost show in the
					// rows.
					setList();
				}
				break;
			case R.id.add:
				pro.setSales(++num);
				ExitManager.getInstance().addCart(pro.hashCode(), pro);
				handler.sendEmptyMessage(0);
				setList();
				break;

			default:
				break;
			}
		}
	}
}
