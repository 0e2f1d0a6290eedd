/*
 * Adapts a list of Product entries to product_item rows showing image, name, sales count and sale
 * price. getView never reuses arg1: it inflates a fresh row on every call and tags it with a new
 * ViewHodler. A tap on layout1 opens ProductInfoAct with the product id as the pid extra.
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

public class ProductItemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	private List<Product> list = new ArrayList<Product>();

	public ProductItemApt(Context ctx, List<Product> list) {
		this.ctx = ctx;
		this.layout = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested and getItem and getView are never
		// reached.
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int i, View arg1, ViewGroup arg2) {
		ViewHodler hodler = new ViewHodler();
		arg1 = layout.inflate(R.layout.product_item, null);
		hodler.img1 = (RemoteImageView1) arg1.findViewById(R.id.pro_img);
		hodler.name = (TextView) arg1.findViewById(R.id.pro_name);
		hodler.num = (TextView) arg1.findViewById(R.id.pro_num);
		hodler.price = (TextView) arg1.findViewById(R.id.price);
		hodler.layout1 = (LinearLayout) arg1.findViewById(R.id.layout1);
		hodler.layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ctx,ProductInfoAct.class);
				intent.putExtra("pid", list.get(i).getId());
				ctx.startActivity(intent);
			}
		});
		hodler.img1.setImageUrl(list.get(i).getImages());
		hodler.name.setText(list.get(i).getName());
		// Sales count followed by the 盒 unit; for example, 12 gives "12盒".
		hodler.num.setText(list.get(i).getSales() + "盒");
		// The price is prefixed with the yuan sign.
		hodler.price.setText("￥" + list.get(i).getSaleprice());
		arg1.setTag(hodler);
		return arg1;
	}

	class ViewHodler {
		private RemoteImageView1 img1;
		private TextView name, num, price;
		private LinearLayout layout1;
	}

}
