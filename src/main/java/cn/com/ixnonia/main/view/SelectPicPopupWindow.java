/*
 * Builds a bottom popup where the user picks one of up to six specifications and a quantity for a
 * product, then either buys it now or adds it to the cart. The constructor inflates the layout,
 * fills the specification buttons from the list, preselects the first specification into the
 * Product, and wires all listeners. Specification clicks and the buy button write straight into
 * the caller's Product object, so the caller sees the chosen specification and quantity. The buy
 * action depends on type: 0 stores the product through ExitManager and opens the
 * order-confirmation activity, 1 adds it to the cart and notifies the caller's Handler.
 */
package cn.com.ixnonia.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ixnonia.main.ComfimOrder;
import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.model.Product;
import cn.com.ixnonia.main.model.Specific;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义封装弹出确认订单框
 * 
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * Mutated in place by the specification listeners and the buy button; it is not a copy.
	 */
	private Product pro;// 产品
	private Context mContext;
	private View mMenuView;
	private ImageView quxiao;// 取消
	private TextView pro_price;// 价格
	private RemoteImageView1 pro_img;//图片
	private TextView pro_guige;//规格
	/**
	 * Fixed six slots: list entries past index 5 get no button.
	 */
	private TextView guige1,guige2,guige3,guige4,guige5,guige6;//规格集
	private ImageView jian,zeng;
	private TextView number;
	/**
	 * 0 means buy now, 1 means add to cart; any other value only closes the popup on buy.
	 */
	private int type = 0;
	private Button buy;
	/**
	 * Starts at 1; the minus button never takes it below 1, while the plus button has no upper
	 * limit.
	 */
	private int num = 1;//数量
	private List<Specific> list = new ArrayList<Specific>();
	@SuppressWarnings("deprecation")
	public SelectPicPopupWindow(final Activity context,
			OnClickListener itemsOnClick , final Product pro ,List<Specific> list,final int type ,final Handler h) {
		super(context);
		this.pro = pro;
		this.list = list;
		this.mContext = context;
		this.type = type;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_add_product, null);
		quxiao = (ImageView) mMenuView.findViewById(R.id.quxiao);
		pro_price = (TextView) mMenuView.findViewById(R.id.pro_price);
		pro_img = (RemoteImageView1) mMenuView.findViewById(R.id.pro_img);
		pro_guige = (TextView) mMenuView.findViewById(R.id.pro_guige);
		guige1 = (TextView) mMenuView.findViewById(R.id.guige_1);
		guige2 = (TextView) mMenuView.findViewById(R.id.guige_2);
		guige3 = (TextView) mMenuView.findViewById(R.id.guige_3);
		guige4 = (TextView) mMenuView.findViewById(R.id.guige_4);
		guige5 = (TextView) mMenuView.findViewById(R.id.guige_5);
		guige6 = (TextView) mMenuView.findViewById(R.id.guige_6);
		pro_price = (TextView) mMenuView.findViewById(R.id.pro_price);
		jian = (ImageView) mMenuView.findViewById(R.id.jian);
		zeng =  (ImageView) mMenuView.findViewById(R.id.add);
		number = (TextView) mMenuView.findViewById(R.id.num);
		buy =  (Button) mMenuView.findViewById(R.id.btn_buy);
		pro_price.setText("￥"+pro.getSaleprice());
		pro_img.setImageUrl(pro.getImages());
		// Index i fills button i+1 with its Specific as tag and makes it visible. Only index 0
		// also writes into the Product, so the first entry is the default choice before any click;
		// an empty list leaves the product's specification unchanged. Example: a list of three
		// shows buttons one to three and sets the product to entry 0.
		for (int i = 0; i < list.size(); i++) {// 设置规格
				if (i == 0) {
					guige1.setTag(list.get(i));
					guige1.setText(list.get(i).getName());
					guige1.setVisibility(View.VISIBLE);
					pro_guige.setText("请选择："+list.get(i).getName());
					pro.setSpecifi(list.get(i).getId()+"");
					pro.setSpecifiName(list.get(i).getName());
				}
				if (i == 1) {
					guige2.setTag(list.get(i));
					guige2.setText(list.get(i).getName());
					guige2.setVisibility(View.VISIBLE);
				}
				if (i == 2) {
					guige3.setTag(list.get(i));
					guige3.setText(list.get(i).getName());
					guige3.setVisibility(View.VISIBLE);
				}
				if (i == 3) {
					guige4.setTag(list.get(i));
					guige4.setText(list.get(i).getName());
					guige4.setVisibility(View.VISIBLE);
				}
				if (i == 4) {
					guige5.setTag(list.get(i));
					guige5.setText(list.get(i).getName());
					guige5.setVisibility(View.VISIBLE);
				}
				if (i == 5) {
					guige6.setTag(list.get(i));
					guige6.setText(list.get(i).getName());
					guige6.setVisibility(View.VISIBLE);
				}
		}
		// At 1 a hint dialog is shown instead of decrementing, e.g. 3 becomes 2, 1 stays 1.
		jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(num==1){
					Common.showHintDialog(context, "请至少选择一件！");
				}else{
					num --;
					number.setText(num+"");
				}
			}
		});
		// Each specification listener gives its own button the selected background and the other
		// five the unselected one, so exactly one looks chosen.
		guige1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guige1.setBackgroundResource(R.drawable.zise_border_white);// 规格1选中背景色
				guige2.setBackgroundResource(R.drawable.gray_border_white);// 规格2没选中背景色
				guige3.setBackgroundResource(R.drawable.gray_border_white);// 规格3没选中背景色
				guige4.setBackgroundResource(R.drawable.gray_border_white);// 规格4没选中背景色
				guige5.setBackgroundResource(R.drawable.gray_border_white);// 规格5没选中背景色
				guige6.setBackgroundResource(R.drawable.gray_border_white);// 规格6没选中背景色
				// The tag is the Specific stored in the filling loop; its id is stored as a String
				// via concatenation.
				Specific s = (Specific) v.getTag();//取出上面设置的规格标记
				pro.setSpecifi(s.getId()+"");
				pro.setSpecifiName(s.getName());
				pro_guige.setText("请选择："+s.getName());
			}
		});
		guige2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guige2.setBackgroundResource(R.drawable.zise_border_white);// 规格2选中背景色
				guige1.setBackgroundResource(R.drawable.gray_border_white);// 规格1没选中背景色
				guige3.setBackgroundResource(R.drawable.gray_border_white);// 规格3没选中背景色
				guige4.setBackgroundResource(R.drawable.gray_border_white);// 规格4没选中背景色
				guige5.setBackgroundResource(R.drawable.gray_border_white);// 规格5没选中背景色
				guige6.setBackgroundResource(R.drawable.gray_border_white);// 规格6没选中背景色
				Specific s = (Specific) v.getTag();//取出上面设置的规格标记
				pro.setSpecifi(s.getId()+"");
				pro.setSpecifiName(s.getName());
				pro_guige.setText("请选择："+s.getName());
			}
		});
		guige3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guige3.setBackgroundResource(R.drawable.zise_border_white);// 规格3选中背景色
				guige1.setBackgroundResource(R.drawable.gray_border_white);// 规格1没选中背景色
				guige2.setBackgroundResource(R.drawable.gray_border_white);// 规格2没选中背景色
				guige4.setBackgroundResource(R.drawable.gray_border_white);// 规格4没选中背景色
				guige5.setBackgroundResource(R.drawable.gray_border_white);// 规格5没选中背景色
				guige6.setBackgroundResource(R.drawable.gray_border_white);// 规格6没选中背景色
				Specific s = (Specific) v.getTag();//取出上面设置的规格标记
				pro.setSpecifi(s.getId()+"");
				pro.setSpecifiName(s.getName());
				pro_guige.setText("请选择："+s.getName());
			}
		});
		guige4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guige3.setBackgroundResource(R.drawable.gray_border_white);// 规格3没选中背景色
				guige1.setBackgroundResource(R.drawable.gray_border_white);// 规格1没选中背景色
				guige2.setBackgroundResource(R.drawable.gray_border_white);// 规格2没选中背景色
				guige4.setBackgroundResource(R.drawable.zise_border_white);// 规格4选中背景色
				guige5.setBackgroundResource(R.drawable.gray_border_white);// 规格5没选中背景色
				guige6.setBackgroundResource(R.drawable.gray_border_white);// 规格6没选中背景色
				Specific s = (Specific) v.getTag();//取出上面设置的规格标记
				pro.setSpecifi(s.getId()+"");
				pro.setSpecifiName(s.getName());
				pro_guige.setText("请选择："+s.getName());
			}
		});
		guige5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guige3.setBackgroundResource(R.drawable.gray_border_white);// 规格3没选中背景色
				guige1.setBackgroundResource(R.drawable.gray_border_white);// 规格1没选中背景色
				guige2.setBackgroundResource(R.drawable.gray_border_white);// 规格2没选中背景色
				guige4.setBackgroundResource(R.drawable.gray_border_white);// 规格4没选中背景色
				guige5.setBackgroundResource(R.drawable.zise_border_white);// 规格5选中背景色
				guige6.setBackgroundResource(R.drawable.gray_border_white);// 规格6没选中背景色
				Specific s = (Specific) v.getTag();//取出上面设置的规格标记
				pro.setSpecifi(s.getId()+"");
				pro.setSpecifiName(s.getName());
				pro_guige.setText("请选择："+s.getName());
			}
		});
		guige6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guige3.setBackgroundResource(R.drawable.gray_border_white);// 规格3没选中背景色
				guige1.setBackgroundResource(R.drawable.gray_border_white);// 规格1没选中背景色
				guige2.setBackgroundResource(R.drawable.gray_border_white);// 规格2没选中背景色
				guige4.setBackgroundResource(R.drawable.gray_border_white);// 规格4没选中背景色
				guige5.setBackgroundResource(R.drawable.gray_border_white);// 规格5没选中背景色
				guige6.setBackgroundResource(R.drawable.zise_border_white);// 规格6选中背景色
				Specific s = (Specific) v.getTag();//取出上面设置的规格标记
				pro.setSpecifi(s.getId()+"");
				pro.setSpecifiName(s.getName());
				pro_guige.setText("请选择："+s.getName());
			}
		});
		// The quantity is written into the product's sales field before dispatch, so both branches
		// carry the chosen count.
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pro.setSales(num);
				switch (type) {
				case 0://立即购买
					// Adds the product to the list that ComfimOrder reads; the type extra tells it
					// how it was opened.
					ExitManager.getInstance().addList(pro);// 添加到确认订单的产品列表
					Intent intent = new Intent(mContext,ComfimOrder.class);
					intent.putExtra("type", type);
					mContext.startActivity(intent);
					break;
				case 1://加入购物车
					// The cart entry is keyed by the Product object's hashCode.
					ExitManager.getInstance().addCart(pro.hashCode(),pro);// 添加到购物车的产品列表
					// Sends an empty message with what = 5 to the Handler supplied by the caller
					// after the cart changes.
					h.sendEmptyMessage(5);
					break;
				default:
					break;
				}
				// Closes the popup for every type, including unknown ones.
				dismiss();
			}
		});
		//设置按钮监听
		zeng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No upper bound is checked here.
				num ++;
				number.setText(num+"");
			}
		});
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);// 设置SelectPicPopupWindow的View
		this.setWidth(LayoutParams.MATCH_PARENT);// 设置SelectPicPopupWindow弹出窗体的宽
		this.setHeight(LayoutParams.WRAP_CONTENT);// 设置SelectPicPopupWindow弹出窗体的高
		// Focusable lets the popup take key events such as back while it is shown.
		this.setFocusable(true);// 设置SelectPicPopupWindow弹出窗体可点击
		this.setAnimationStyle(R.style.AnimBottom);// 设置SelectPicPopupWindow弹出窗体动画效果
		// ARGB value: alpha 0xB0 (176 of 255) over black, giving a dark translucent backdrop.
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 实例化一个ColorDrawable颜色为半透明
		this.setBackgroundDrawable(dw);// 设置SelectPicPopupWindow弹出窗体的背景
		// Touches on the root view are compared against the top edge of pop_layout; a release
		// above it closes the popup. Example: with that top at 600 px, lifting at y = 300
		// dismisses, at y = 700 it does not. Returning true consumes every touch the root
		// receives.
		mMenuView.setOnTouchListener(new OnTouchListener() {// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
							public boolean onTouch(View v, MotionEvent event) {
								int height = mMenuView.findViewById(R.id.pop_layout).getTop();
								int y = (int) event.getY();
								if (event.getAction() == MotionEvent.ACTION_UP) {
									if (y < height) {
										dismiss();
									}
								}
								return true;
							}
						});
	}
	
}
