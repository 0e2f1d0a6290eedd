/*
 * Binds a list of Product objects to rows of the product_list1 layout. Each row shows the
 * product's image, name, sales count and price. Rows are recycled through a ViewHodler kept in the
 * view's tag, so the findViewById lookups run only when a row is first inflated. Tapping a row's
 * linearlayout1 opens ProductInfoAct with the product id under the "pid" extra.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.ProductInfoAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品adapter
 */
public class ProductTableItemApt extends BaseAdapter {
	private List<Product> list = new ArrayList<Product>();
	private LayoutInflater layout;
	private Context ctx;

	/**
	 * Keeps a reference to the caller's list, not a copy, so changes the caller makes to it show
	 * after notifyDataSetChanged.
	 */
	public ProductTableItemApt(Context context, List<Product> list) {
		ctx = context;
		layout = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * One row per product, so the row count is the list size; the list must not be null when this
	 * is called.
	 */
	@Override
	public int getCount() {
		if (list != null) {
			if (list.size() % 2 == 1) { // 获得要显示多少行
				int i = list.size() / 2 + 1;
			} else {
				int i = list.size() / 2;
			}
		}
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
	public View getView(int positon, View view, ViewGroup parent) {
		ViewHodler hodler;
		if (view == null) {
			hodler = new ViewHodler();
			view = layout.inflate(R.layout.product_list1, null);
			hodler.img1 = (RemoteImageView1) view.findViewById(R.id.pro_img1);
			hodler.name = (TextView) view.findViewById(R.id.pro_name);
			hodler.num = (TextView) view.findViewById(R.id.moth_num);
			hodler.price = (TextView) view.findViewById(R.id.pro_price);
			hodler.linearlayout1 = (LinearLayout) view.findViewById(R.id.linearlayout1);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		// The holder is either fresh or taken from a recycled view, so every field is set again
		// here to overwrite what the previous row showed.
		hodler.img1.setImageUrl(list.get(positon).getImages()); // 加载图像资源
		hodler.name.setText(list.get(positon).getName());
		hodler.num.setText(list.get(positon).getSales() + "");
		hodler.price.setText("￥" + list.get(positon).getSaleprice());
		// A new listener is set on each bind, so a recycled row opens the product at its current
		// position rather than the one it first showed.
		hodler.linearlayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, ProductInfoAct.class);
				intent.putExtra("pid", list.get(positon).getId());
				ctx.startActivity(intent);
			}
		});

		return view;
	}

	class ViewHodler {
		private RemoteImageView1 img1, img2;
		private TextView name, num, price, name1, num1, price1;
		private LinearLayout linearlayout1, linearlayout2;
	}
}
