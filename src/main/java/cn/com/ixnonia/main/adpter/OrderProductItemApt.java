/*
 * Adapts the OrderProduct lines of one order to order_product_item rows showing image, name,
 * price, quantity and spec name, plus a button whose role depends on the order state. state and
 * oid come from the constructor and are shared by every row; only the product id changes per row.
 * For state 3 the button opens CommentProAct. For state 2 its listener sends empty message 2 to
 * the constructor's Handler. For any other state the button is hidden.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixnonia.main.CommentProAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.OrderProduct;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.List;

public class OrderProductItemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	/**
	 * Has no default list, so the constructor must get a non-null list: getCount calls size() on
	 * it directly.
	 */
	private List<OrderProduct> list;
	private int state = 0;
	private Handler handler = null;
	private String oid;

	public OrderProductItemApt(Context ctx, List<OrderProduct> list, int state,
			Handler handler, String oid) {
		this.ctx = ctx;
		this.layout = LayoutInflater.from(ctx);
		this.list = list;
		this.state = state;
		this.handler = handler;
		this.oid = oid;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder hodler = null;
		if (arg1 == null) {
			hodler = new ViewHolder();
			arg1 = layout.inflate(R.layout.order_product_item, null);
			hodler.button = (Button) arg1.findViewById(R.id.btn);
			hodler.img = (RemoteImageView1) arg1.findViewById(R.id.pro_img);
			hodler.porName = (TextView) arg1.findViewById(R.id.pro_name);
			hodler.porCost = (TextView) arg1.findViewById(R.id.pro_cost);
			hodler.porNum = (TextView) arg1.findViewById(R.id.pro_num);
			hodler.porGuige = (TextView) arg1.findViewById(R.id.pro_guige);
			arg1.setTag(hodler);
		} else {
			hodler = (ViewHolder) arg1.getTag();
		}
		final OrderProduct pro = list.get(arg0);
		hodler.img.setImageUrl(pro.getImages());
		hodler.porName.setText(pro.getName());
		hodler.porCost.setText("￥" + pro.getZprice());
		hodler.porNum.setText("数量:" + pro.getAmount());
		hodler.porGuige.setText(pro.getSname());
		// These branches only ever set the button to GONE and never back to VISIBLE. Because state
		// is the same for every row, a row shows the button only when the layout starts it visible
		// and state is 3.
		if (state == 2) {
			hodler.button.setText("确认收货");
			hodler.button.setVisibility(View.GONE);
			hodler.button.setOnClickListener(new Myonclick(state, oid, pro.getProductId()));
		} else if (state == 3) {
			hodler.button.setText("评价商品");
			hodler.button.setOnClickListener(new Myonclick(state, oid, pro.getProductId()));
		} else {
			hodler.button.setVisibility(View.GONE);
		}

		return arg1;
	}

	class ViewHolder {
		RemoteImageView1 img;
		TextView porName, porCost, porNum, porGuige;
		Button button;
	}

	/**
	 * Listener holding the state, order id and product id taken when its row was bound.
	 */
	class Myonclick implements View.OnClickListener {
		int state;
		String oid;
		String pid;

		public Myonclick(int state, String oid, String pid) {
			this.state = state;
			this.oid = oid;
			this.pid = pid;
		}

		@Override
		public void onClick(View arg0) {
			if (state == 2) {
				// Only the code 2 reaches the Handler; neither the order id nor the product id is
				// sent with it.
				handler.sendEmptyMessage(2);
			} else if (state == 3) {
				Intent intent = new Intent();
				intent.setClass(ctx, CommentProAct.class);
				// CommentProAct receives the order id as oid and the product id as proid.
				intent.putExtra("oid", oid);
				intent.putExtra("proid", pid);
				ctx.startActivity(intent);
			}

		}

	}
}
