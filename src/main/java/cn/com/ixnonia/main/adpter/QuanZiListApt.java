/*
 * Builds one row per circle post (QuanZiInfo) from the quanziinfo_item layout. A row shows the
 * title, content, author name, level, update time, amount, up to three pictures, a badge image and
 * a gender-based avatar. Every getView call inflates a fresh layout, so a visibility or layout
 * change made for one post never carries over to another. Two constructor flags steer the badge:
 * showBadge enables the essence and recommend checks, and hideBadge, applied afterwards, hides the
 * badge image whatever those checks did. Tapping a row opens TieInfoAct with the post id as a
 * string under "TieZiId".
 */
package cn.com.ixnonia.main.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnonia.main.R;
import cn.com.ixnonia.main.TieInfoAct;
import cn.com.ixnonia.main.model.QuanZiInfo;
import cn.com.ixnonia.main.view.RemoteImageView1;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表adapter
 */
public class QuanZiListApt extends BaseAdapter {
	private List<QuanZiInfo> list = new ArrayList<QuanZiInfo>();
	private LayoutInflater layout;
	private Context ctx;
	private boolean hideBadge; // 是否不使用加精或推荐标签
	private Boolean showBadge; // 是否选用加精图片

	/**
	 * The showBadge parameter is a primitive boolean, so the boxed field it fills is never null
	 * and unboxing it in getView cannot fail.
	 */
	public QuanZiListApt(Context context, List<QuanZiInfo> list, boolean hide,
			boolean showBadge) {
		ctx = context;
		layout = LayoutInflater.from(context);
		this.list = list;
		this.hideBadge = hide;
		this.showBadge = showBadge;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
		// A new holder and view are built on every call and the recycled view is ignored, so
		// nothing from an earlier post needs resetting.
		ViewHodler hodler = new ViewHodler();
		// 每次都重新加载布局
		view = layout.inflate(R.layout.quanziinfo_item, null);
		hodler.textView1 = (TextView) view.findViewById(R.id.textView1);
		hodler.textView2 = (TextView) view.findViewById(R.id.textView2);
		hodler.name = (TextView) view.findViewById(R.id.name);
		hodler.level = (TextView) view.findViewById(R.id.level);
		hodler.time = (TextView) view.findViewById(R.id.time);
		hodler.tieItem = (TextView) view.findViewById(R.id.tieItem);
		hodler.jian = (ImageView) view.findViewById(R.id.jian);
		hodler.touxiang = (ImageView) view.findViewById(R.id.touxiang);
		hodler.picture1 = (RemoteImageView1) view.findViewById(R.id.picture1);
		hodler.picture2 = (RemoteImageView1) view.findViewById(R.id.picture2);
		hodler.picture3 = (RemoteImageView1) view.findViewById(R.id.picture3);
		hodler.linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		hodler.picture = (LinearLayout) view.findViewById(R.id.picture);

		hodler.textView1.setText(list.get(position).getTitle());
		hodler.textView2.setText(list.get(position).getContent());
		hodler.name.setText(list.get(position).getName());
		hodler.level.setText(list.get(position).getLevel() + "级");
		hodler.time.setText(list.get(position).getUpdateTime());
		hodler.tieItem.setText(list.get(position).getAmount() + "");

		// 加载图片
		if (!"".equals(list.get(position).getImages())) {
			// Image URLs are joined by semicolons; for example "a;b" splits into two parts, which
			// hides picture3 and fills picture1 and picture2.
			String[] split = list.get(position).getImages().split(";");
			int length = split.length; // 图片数量
			// String.split drops trailing empty strings, so a value made only of semicolons gives
			// length 0 and hides the whole picture row.
			if (length == 0) { // 不显示图片布局
				hodler.picture.setVisibility(LinearLayout.GONE);
			}
			if (length == 2) {
				hodler.picture3.setVisibility(ImageView.INVISIBLE);
			}
			// The second and third slots are hidden, so only the first slot shows.
			if (length == 1) { // 只有一张图(在第一张)
				hodler.picture2.setVisibility(ImageView.INVISIBLE);
				hodler.picture3.setVisibility(ImageView.INVISIBLE);
			}
			// Index i maps to slot i+1; parts after the third match no branch and are not shown.
			for (int i = 0; i < split.length; i++) {
				if (i + 1 == 1) {
					hodler.picture1.setVisibility(ImageView.VISIBLE);
					hodler.picture1.setImageUrl(split[i]);
				}
				if (i + 1 == 2) {
					hodler.picture2.setVisibility(ImageView.VISIBLE);
					hodler.picture2.setImageUrl(split[i]);
				}
				if (i + 1 == 3) {
					hodler.picture3.setVisibility(ImageView.VISIBLE);
					hodler.picture3.setImageUrl(split[i]);
				}
			}
		}

		// 加载标示
		if (showBadge) {
			// 加载加精 (1为加精)
			if (list.get(position).getEssence() == 1) {
				hodler.jian.setVisibility(LinearLayout.VISIBLE);
				hodler.jian.setImageResource(R.drawable.jinghua);
				// The margins move the title 25px right and 25px up.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(25, -25, 0, 0);
				hodler.textView1.setLayoutParams(lp);
			}
			// 加载推荐(0为推荐)
			if (list.get(position).getRecommend() == 0) {
				// This check runs after the essence check, so a post that is both essence and
				// recommended ends with the tuijian image; both checks set the same title margins.
				hodler.jian.setVisibility(LinearLayout.VISIBLE);
				hodler.jian.setImageResource(R.drawable.tuijian);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(25, -25, 0, 0);
				hodler.textView1.setLayoutParams(lp);
			}
		}

		// 隐藏加精和推荐标签
		if (hideBadge) {
			// Runs after the badge checks, so with hideBadge set the badge is hidden even for
			// essence or recommended posts, while any title margins set above stay.
			hodler.jian.setVisibility(LinearLayout.GONE);
		}

		// 加载性别
		if (list.get(position).getGender() == 1) {
			// A gender other than 1 or 2 keeps the level background and avatar given by the layout
			// file.
			hodler.level.setBackgroundResource(R.color.lightblue);
			hodler.touxiang.setImageResource(R.drawable.nande);
		} else if (list.get(position).getGender() == 2) {
			hodler.level.setBackgroundResource(R.color.lightpink);
			hodler.touxiang.setImageResource(R.drawable.nvde);
		}

		hodler.linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is sent as a String built by concatenation, so TieInfoAct must read it as
				// a String extra.
				Intent intent = new Intent(ctx, TieInfoAct.class);
				intent.putExtra("TieZiId", list.get(position).getId() + "");
				ctx.startActivity(intent);
			}
		});
		view.setTag(hodler);

		return view;
	}

	class ViewHodler {
		private ImageView jian, touxiang;
		private TextView textView1, textView2, name, level, time, tieItem;
		private RemoteImageView1 picture1, picture2, picture3;
		private LinearLayout linearlayout, picture;
	}
}
