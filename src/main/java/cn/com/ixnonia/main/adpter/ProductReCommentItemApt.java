/*
 * Adapts a list of Product entries to product_item_recommend rows, each showing up to two products
 * side by side. getCount caps the number of products at count and pairs them into rows. getView
 * binds image, name, buyer count and sale price for each half of the row. Each half gets its own
 * MyOnclick that opens ProductInfoAct with that product's id.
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

public class ProductReCommentItemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	private List<Product> list = new ArrayList<Product>();
	/**
	 * Cap on how many products appear. For example, 15 products give (10 + 1) / 2 = 5 rows, which
	 * use indexes 0 to 9, so getView never reads beyond the cap.
	 */
	private int count = 10;

	public ProductReCommentItemApt(Context ctx, List<Product> list) {
		this.ctx = ctx;
		this.layout = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		// Two products a row, at most count (10) of them, so 5 rows at most and a last row with
		// one product when their number is odd. getItem returns null and getItemId returns 0 for
		// every row.
		return (Math.min(count, list.size()) + 1) / 2;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHodler hodler = null;
		if (arg1 == null) {
			hodler = new ViewHodler();
			arg1 = layout.inflate(R.layout.product_item_recommend, null);
			hodler.img = (RemoteImageView1) arg1.findViewById(R.id.pro_img);
			hodler.name = (TextView) arg1.findViewById(R.id.pro_name);
			hodler.num = (TextView) arg1.findViewById(R.id.pro_num);
			hodler.price = (TextView) arg1.findViewById(R.id.pro_price);
			hodler.img1 = (RemoteImageView1) arg1.findViewById(R.id.pro_img1);
			hodler.name1 = (TextView) arg1.findViewById(R.id.pro_name1);
			hodler.num1 = (TextView) arg1.findViewById(R.id.pro_num1);
			hodler.price1 = (TextView) arg1.findViewById(R.id.pro_price1);
			hodler.pro = (LinearLayout) arg1.findViewById(R.id.pro1);
			hodler.pro1 = (LinearLayout) arg1.findViewById(R.id.pro2);
			arg1.setTag(hodler);
		} else {
			hodler = (ViewHodler) arg1.getTag();
		}
		// each row shows two products side by side: row arg0 reads indexes 2 * arg0 and
		// 2 * arg0 + 1, and hides its right half when the list ends before it
		Product p = list.get(arg0 * 2);
		hodler.img.setImageUrl(p.getImages());
		hodler.name.setText(p.getName());
		hodler.num.setText(p.getSales() + "人购买");
		hodler.price.setText("￥" + p.getSaleprice());
		hodler.pro.setOnClickListener(new MyOnclick(p.getId()));
		// Example: with 3 products there are 2 rows. Row 1 reads index 2 on the left, and index 3
		// is not below 3, so its right half is hidden. INVISIBLE rather than GONE keeps the space
		// that half takes in the row.
		if (arg0 * 2 + 1 < list.size()) {
			Product p1 = list.get(arg0 * 2 + 1);
			hodler.img1.setImageUrl(p1.getImages());
			hodler.name1.setText(p1.getName());
			hodler.num1.setText(p1.getSales() + "人购买");
			hodler.price1.setText("￥" + p1.getSaleprice());
			hodler.pro1.setOnClickListener(new MyOnclick(p1.getId()));
			// Set back to VISIBLE because a recycled row may have had its right half hidden by an
			// earlier bind.
			hodler.pro1.setVisibility(View.VISIBLE);
		} else {
			hodler.pro1.setVisibility(View.INVISIBLE);
		}
		return arg1;
	}

	class ViewHodler {
		private RemoteImageView1 img, img1;
		private TextView name, num, price;
		private TextView name1, num1, price1;
		private LinearLayout pro, pro1;
	}

	/**
	 * Listener holding one product id, bound per half so the left and right products open their
	 * own details.
	 */
	class MyOnclick implements View.OnClickListener {
		int id;

		public MyOnclick(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(ctx, ProductInfoAct.class);
			// pid is put as an int extra.
			intent.putExtra("pid", id);
			ctx.startActivity(intent);
		}

	}
}
