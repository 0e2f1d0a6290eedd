/*
 * Adapts OrderAddressView orders to order_item rows listing number, date, status, cost, amount,
 * payment type and product image. getView recycles rows through the ViewHodler tag. Two switches
 * map the numeric state and pay codes to fixed Chinese labels. The row click opens OrderInfoAct
 * with the order id as the orderid extra.
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnonia.main.OrderInfoAct;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.OrderAddressView;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

public class OrderItemApt extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layout;
	private List<OrderAddressView> list=new ArrayList<OrderAddressView>();
	private int count=10;
	public OrderItemApt(Context ctx,List<OrderAddressView> list){
		this.ctx=ctx;
		this.layout=LayoutInflater.from(ctx);
		this.list=list;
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
		ViewHodler hodler=null;
		if (arg1==null) {
			hodler=new ViewHodler();
			arg1=layout.inflate(R.layout.order_item, null);
			hodler.orderId=(TextView) arg1.findViewById(R.id.order_num);
			hodler.proTime=(TextView) arg1.findViewById(R.id.pro_time);
			hodler.orderStatus=(TextView) arg1.findViewById(R.id.order_status);
			hodler.orderCost=(TextView) arg1.findViewById(R.id.order_cost);
			hodler.proNum=(TextView) arg1.findViewById(R.id.account);
			hodler.costType=(TextView) arg1.findViewById(R.id.cost_type);
			hodler.proImg=(RemoteImageView1) arg1.findViewById(R.id.pro_img);
			arg1.setTag(hodler);
		}else{
			hodler=(ViewHodler) arg1.getTag();
		}
		// Declared final so the anonymous click listener below can capture this order.
		final OrderAddressView order=list.get(arg0);
		hodler.orderId.setText(order.getNumber()+"");
		hodler.proTime.setText(order.getDate());
		// States 0 to 5 each have a label. Any other value reaches default and leaves the status
		// text unchanged, so a recycled row would keep the previous order's status.
		switch (order.getState()) {
		case 0:
			hodler.orderStatus.setText("未支付");
			break;
		case 1:
			hodler.orderStatus.setText("发货中");
			break;
		case 2:
			hodler.orderStatus.setText("已发货");
			break;
		case 3:
			hodler.orderStatus.setText("交易完成");
			break;
		case 4:
			hodler.orderStatus.setText("已取消");
			break;
		case 5:
			hodler.orderStatus.setText("已删除");
			break;

		default:
			break;
		}
		
		// Joining with a string turns the cost and the amount into text whatever their numeric
		// type, so the String overload of setText is the one called.
		hodler.orderCost.setText("￥"+order.getCost());
		hodler.proNum.setText(""+order.getAmount());
		// Only pay codes 1, 2 and 3 get a label. Any other code leaves the payment text as the row
		// last showed it.
		switch (order.getPay()) {
		case 1:
			hodler.costType.setText("（货到付款）");
			break;
		case 2:
			hodler.costType.setText("（支付宝支付）");
			break;
		case 3:
			hodler.costType.setText("（微信支付）");

		default:
			break;
		}
		hodler.proImg.setImageUrl(order.getImages());
		arg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ctx,OrderInfoAct.class);
				// getId() is put into the extra as is, so OrderInfoAct must read orderid with the
				// matching type.
				intent.putExtra("orderid", order.getId());
				ctx.startActivity(intent);
			}
		});
		
		return arg1;
	}
	
	class ViewHodler{
		private TextView orderId,proTime,orderStatus,orderCost,proNum,costType;
		private RemoteImageView1 proImg;
	}

}
