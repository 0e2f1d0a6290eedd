/*
 * Shows each product of an order as one row with image, name, sale price, specification and
 * quantity. It uses the holder pattern: views are looked up once when a row is inflated and stored
 * in its tag. Recycled rows fetch them back from the tag. All fields are then bound again on every
 * call.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

public class ComfimOrderItemApt extends BaseAdapter {
	private List<Product> list = new ArrayList<Product>();
	private Context ctx;
	private LayoutInflater layout;
	private int count = 10;

	public ComfimOrderItemApt(Context ctx, List<Product> list) {
		super();
		this.ctx = ctx;
		layout = LayoutInflater.from(ctx);
		this.list = list;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layout.inflate(R.layout.confim_order_item, null);
			hodler.imgview = (RemoteImageView1) convertView
					.findViewById(R.id.pro_img);
			hodler.proName = (TextView) convertView
					.findViewById(R.id.pro_name);
			hodler.proPrice = (TextView) convertView
					.findViewById(R.id.pro_price);
			hodler.guige = (TextView) convertView.findViewById(R.id.pro_guige);
			hodler.proNum = (TextView) convertView.findViewById(R.id.pro_num);
			convertView.setTag(hodler);
		} else {
			// A recycled row already holds its views in the tag, so no lookups are repeated.
			hodler = (ViewHodler) convertView.getTag();
		}
		// Every field is written on each call, so a recycled row never shows the previous
		// product's data.
		Product p = list.get(position);
		hodler.imgview.setImageUrl(p.getImages());
		hodler.proName.setText(p.getName());
		// The price is prefixed with the yuan sign; a sale price of 12.5 shows as "￥12.5".
		hodler.proPrice.setText("￥" + p.getSaleprice());
		hodler.guige.setText("规格：" + p.getSpecifi());
		// The quantity is the product's sales value after an "x", so 3 shows as "x3".
		hodler.proNum.setText("x" + p.getSales());

		return convertView;
	}

	class ViewHodler {
		private RemoteImageView1 imgview;
		private TextView proName;
		private TextView proPrice;
		private TextView proNum;
		private TextView guige;
	}

}
