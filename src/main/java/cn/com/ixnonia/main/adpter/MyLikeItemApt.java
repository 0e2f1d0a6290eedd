/*
 * Shows favorited products: image, name, monthly sales, the original price drawn struck through,
 * and the sale price. Tapping a row opens ProductInfoAct with the product id under "pid". The
 * holder in each row's tag keeps its views, and every field plus the click listener is set again
 * on each bind.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.ProductInfoAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.CollectionProductView;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

public class MyLikeItemApt extends BaseAdapter {
	private List<CollectionProductView> list = new ArrayList<CollectionProductView>();
	private Context ctx;
	private LayoutInflater layout;
	private int count = 10;

	public MyLikeItemApt(Context ctx, List<CollectionProductView> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = layout.inflate(R.layout.searchinfo, null);
			hodler.remoteImageView1 = (RemoteImageView1) convertView
					.findViewById(R.id.image);
			hodler.title = (TextView) convertView.findViewById(R.id.textView4);
			hodler.content = (TextView) convertView.findViewById(R.id.textView1);
			hodler.oldPrice = (TextView) convertView.findViewById(R.id.textView3);
			hodler.newPrice = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// A recycled row is bound again here, so it shows and opens this row's product. A null
		// image leaves the layout's default (no picture).
		if (list.get(position).getImages() != null) {
			hodler.remoteImageView1.setImageUrl(list.get(position)
					.getImages());
		} else {
			hodler.remoteImageView1.setImageDrawable(null);
		}
		hodler.title.setText(list.get(position).getName());
		// Monthly sales follow a label, so 120 shows as "月销量：120".
		hodler.content.setText("月销量："+list.get(position).getSales());
		hodler.oldPrice.setText("￥"+list.get(position).getPrice());
		// The strike-through is set on every bind, which sets the original price apart from the
		// sale price beside it.
		hodler.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		hodler.newPrice.setText("￥"+list.get(position).getSaleprice());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ctx,ProductInfoAct.class);
				// The product id is read from the list at click time, using the position captured
				// for this bind.
				intent.putExtra("pid", list.get(position).getProductId());
				ctx.startActivity(intent);
			}			
		});
		return convertView;
	}

	
	/**
	 * Opens ProductInfoAct with the int id it holds, under the same "pid" key that getView's
	 * listener uses.
	 */
	class MyOnclick implements View.OnClickListener {
		int id;
		public MyOnclick(int id) {
			super();
			this.id = id;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ctx, ProductInfoAct.class);
			intent.putExtra("pid", id);
			ctx.startActivity(intent);
		}
	}


	class ViewHodler {
		private RemoteImageView1 remoteImageView1;
		private TextView title;
		private TextView content;
		private TextView oldPrice;
		private TextView newPrice;
	}

}
