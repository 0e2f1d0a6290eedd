/*
 * Lists search results (SearchInfo) in rows of the searchinfo layout. Each row shows an image, the
 * name, monthly sales, a struck-through original price and the sale price. Rows are recycled
 * through a ViewHodler kept in the view's tag, so each bind must overwrite every field. Tapping
 * anywhere on a row opens ProductInfoAct with the product id under "pid".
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
import cn.com.ixnonia.main.model.SearchInfo;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品adapter
 */
public class SearchInfoApt extends BaseAdapter {
	private List<SearchInfo> list = new ArrayList<SearchInfo>();
	private LayoutInflater layout;
	private int count = 10;
	private Context ctx;

	public SearchInfoApt(Context context, List<SearchInfo> list) {
		ctx = context;
		layout = LayoutInflater.from(context);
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
		return position; // 索引值即为id值
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHodler hodler;
		if (view == null) {
			hodler = new ViewHodler();
			view = layout.inflate(R.layout.searchinfo, null);
			// Layout ids do not follow the field names: textView4 is the title, textView1 the
			// sales line, textView3 the old price and textView2 the new price.
			hodler.remoteImageView1 = (RemoteImageView1) view.findViewById(R.id.image);
			hodler.title = (TextView) view.findViewById(R.id.textView4);
			hodler.content = (TextView) view.findViewById(R.id.textView1);
			hodler.oldPrice = (TextView) view.findViewById(R.id.textView3);
			hodler.newPrice = (TextView) view.findViewById(R.id.textView2);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

		// When images is null, no URL is set and the picture is cleared, so a recycled row does not
		// keep the previous row's picture.
		if (null != list.get(position).getImages()) {
			hodler.remoteImageView1.setImageUrl(list.get(position).getImages()); // 加载图片
		} else {
			hodler.remoteImageView1.setImageDrawable(null);
		}
		hodler.title.setText(list.get(position).getName());
		hodler.content.setText("月销量：" + list.get(position).getSales());
		hodler.oldPrice.setText("￥" + list.get(position).getPrice());
		// Set on every bind, so the strike-through holds on new and recycled rows alike.
		hodler.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		hodler.newPrice.setText("￥" + list.get(position).getSaleprice());

		// The listener covers the whole row and is replaced on each bind, so a recycled row opens
		// the product now at its position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, ProductInfoAct.class);
				intent.putExtra("pid", list.get(position).getId());
				ctx.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHodler {
		private RemoteImageView1 remoteImageView1;
		private TextView title, content, oldPrice, newPrice;
	}
}
