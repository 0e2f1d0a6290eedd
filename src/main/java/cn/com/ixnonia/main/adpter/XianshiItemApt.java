/*
 * Lists sale products with an image, name, sale price, struck-through original price and a buy
 * button. The button's image and its action both depend on isOpen, which is fixed when the adapter
 * is built. While open, tapping buy opens ProductInfoAct with the product id as "pid"; otherwise a
 * toast says the sale has not started. getView inflates a new row on every call and ignores the
 * recycled view.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.ProductInfoAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

public class XianshiItemApt extends BaseAdapter {
	private Context ctx;
	/**
	 * Fixed for the adapter's lifetime; showing a different sale state needs a new adapter.
	 */
	private boolean isOpen = false;
	private LayoutInflater layout;

	private List<Product> list = new ArrayList<Product>();

	public XianshiItemApt(Context ctx, List<Product> list, boolean isOpen) {
		this.ctx = ctx;
		this.layout = LayoutInflater.from(ctx);
		this.list = list;
		this.isOpen = isOpen;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHodler hodler = new ViewHodler();
		// Overwriting convertView discards the recycled row, so every bind inflates and finds all
		// views again.
		convertView = layout.inflate(R.layout.xianshi_pro_item, null);
		hodler.img1 = (RemoteImageView1) convertView.findViewById(R.id.pro_img);
		hodler.name = (TextView) convertView.findViewById(R.id.pro_name);
		hodler.saleprice = (TextView) convertView.findViewById(R.id.saleprice);
		hodler.price = (TextView) convertView.findViewById(R.id.price);
		hodler.buy = (ImageView) convertView.findViewById(R.id.buy);
		if (isOpen) {
			hodler.buy.setBackgroundResource(R.drawable.qianggou);
		} else {
			hodler.buy.setBackgroundResource(R.drawable.qianggou_not);
		}
		hodler.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads isOpen when tapped, so the action always matches the button image chosen
				// above.
				if (isOpen) {
					Intent intent = new Intent(ctx, ProductInfoAct.class);
					intent.putExtra("pid", list.get(pos).getId());
					ctx.startActivity(intent);
				} else {
					Toast.makeText(ctx, "抢购还未开始！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		hodler.img1.setImageUrl(list.get(position).getImages());
		hodler.name.setText(list.get(position).getName());
		// The sale price gets a "￥" prefix, for example 59 becomes "￥59".
		hodler.saleprice.setText("￥" + list.get(position).getSaleprice());
		hodler.price.setText(list.get(position).getPrice() + "");
		// setFlags replaces the paint's existing flags with strike-through plus anti-aliasing, so
		// the original price is drawn crossed out.
		hodler.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		// The tag is never read back, since rows are not reused.
		convertView.setTag(hodler);
		return convertView;
	}

	class ViewHodler {
		private RemoteImageView1 img1;
		private TextView name;
		private TextView price;
		private TextView saleprice;
		private ImageView buy;
	}

}
