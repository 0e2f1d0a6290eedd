/*
 * Shows one circle's header (image, heat, name, introduction), its pinned posts and a paged list
 * of its posts, all fetched through HttpManagerMiShi, whose replies reach the handler as message
 * 0. onCreate reads the circle id from the intent and asks for page 1. The three filter buttons, a
 * successful return from SendTieZiAct and load-more all call getQuanZiInfo with the current cid,
 * type, pageNum and pageSize. Each reply appends its page to quanZiInfoList and rebuilds the
 * adapter, so every fresh load first swaps in an empty list and sets pageNum back to 1.
 */
package cn.com.ixnonia.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.QuanZiListApt;
import cn.com.ixnonia.main.adpter.QuanZiZhiDingApt;
import cn.com.ixnonia.main.model.QuanZiInfo;
import cn.com.ixnonia.main.model.Tops;
import cn.com.ixnonia.main.util.Common;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.CircleImageViewNew;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 具体的圈子_详细信息主页显示
 */
public class QuanZiInfoAct extends D3Activity implements XListView.IXListViewListener {

	@D3View(click = "onclick", id = R.id.top_back)
	private ImageView back;
	@D3View(click = "onclick", id = R.id.tie_all)
	private ImageView tieAll;
	@D3View(click = "onclick", id = R.id.tie_new)
	private ImageView tieNew;
	@D3View(click = "onclick", id = R.id.tie_jinghua)
	private ImageView jingHua;
	@D3View(click = "onclick", id = R.id.send)
	private ImageView send;
	@D3View(id = R.id.quanzi_desc)
	private TextView Qdesc;
	@D3View(id = R.id.quanzi_name)
	private TextView Qname;
	@D3View(id = R.id.hot)
	private TextView hot;
	@D3View(id = R.id.quanzi_tie)
	private XListView Qlist;
	@D3View(id = R.id.quanzi_top)
	private ListView Qtop;
	@D3View(id = R.id.quanzi_img)
	private CircleImageViewNew img;
	@D3View(id = R.id.top_bcak)
	private ImageView top_bcak;

	/**
	 * String form of the int extra quanZiId, which is 0 when the extra is absent; it is sent with
	 * every request.
	 */
	private String cid;
	private String type = "1";// tie_all 1 全部 tie_new 2 最新发布 tie_jinghua 3 精华帖 默认是1
	private HttpManagerMiShi mishi;
	/**
	 * One-based page index: reset to 1 by each fresh load and raised by onLoadMore before it asks
	 * for the next page.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private List<Tops> topsList = new ArrayList<Tops>();
	/**
	 * Posts gathered across all pages loaded so far; it is replaced, not cleared, whenever loading
	 * starts over.
	 */
	private List<QuanZiInfo> quanZiInfoList = new ArrayList<QuanZiInfo>();

	/**
	 * Only message 0 is handled; its bundle carries three JSON strings: comm for the header, tops
	 * for pinned posts and list for one page of posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String comm = msg.getData().getString("comm");
				JSONObject json = JSONObject.parseObject(comm);
				if (json != null) {
					if (json.getString("images") != null) {
						img.setImageUrl(json.getString("images"));
					}
					// getIntValue gives 0 for a missing amount, so the heat reads e.g. "35℃" or
					// "0℃".
					hot.setText(json.getIntValue("amount") + "℃");

					Qname.setText(json.getString("name"));
					Qdesc.setText(json.getString("introduction"));
					String tops = msg.getData().getString("tops");
					topsList = JSONArray.parseArray(tops, Tops.class);
					// The pinned list is set only when the reply has entries, so an empty or
					// missing tops array leaves whatever was shown before.
					if (topsList != null && topsList.size() > 0) {
						Qtop.setAdapter(new QuanZiZhiDingApt(QuanZiInfoAct.this, topsList));
						// Height is recomputed from the rows so the list shows in full inside the
						// surrounding scroll view.
						Common.setListViewHeightBasedOnChildren(Qtop);
					}

					String list = msg.getData().getString("list");
					List<QuanZiInfo> pageList = JSONArray.parseArray(list, QuanZiInfo.class);

					Qlist.stopLoadMore();
					// Appends the new page, so after page 2 with pageSize 20 the list holds up to
					// 40 posts; the adapter is then rebuilt over the whole list.
					quanZiInfoList.addAll(pageList);
					Qlist.setAdapter(new QuanZiListApt(QuanZiInfoAct.this, quanZiInfoList, false, true));
					Common.setListViewHeightBasedOnChildren(Qlist);
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanzi_info);
		ExitManager.getInstance().addActivity(this);
		// Pull-to-refresh is off, which is why onRefresh has an empty body; only load-more drives
		// paging.
		Qlist.setPullRefreshEnable(false);
		Qlist.setPullLoadEnable(true);
		Qlist.setXListViewListener(this);
		mishi = new HttpManagerMiShi(this, handler);
		// Focus is moved to the header image as the screen opens.
		img.setFocusable(true);
		img.setFocusableInTouchMode(true);
		img.requestFocus();
		img.requestFocusFromTouch();
		top_bcak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// xlist在scrollview中滑动的时候不影响scrollview滑动
		Qlist.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false still lets the list handle the touch itself after the parent is
				// told not to intercept it.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			int quanZiId = intent.getIntExtra("quanZiId", 0);
			cid = quanZiId + "";
		}
		quanZiInfoList = new ArrayList<QuanZiInfo>();
		pageNum=1;
		mishi.getQuanZiInfo(cid, type, pageNum + "", pageSize + "");
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Click target named by the D3View annotations for back, send and the three filter buttons.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.send:
			// Logged-out users are sent to login through Common.isLogin; banned users only get a
			// toast; others open SendTieZiAct for a result.
			if (UserControll.isLogin) {
				if (UserControll.user.isBan()) {
					Toast.makeText(this, "您已经被禁言了！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, SendTieZiAct.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			} else {
				Common.isLogin(this, LoginAct.class);
			}
			break;
		case R.id.tie_all:
			// qiehuan resets all three filter icons, then only the chosen one is switched to its
			// "_on" image.
			qiehuan();
			type = "1";
			quanZiInfoList = new ArrayList<QuanZiInfo>();
			pageNum = 1;
			tieAll.setImageResource(R.drawable.tie_all_on);
			mishi.getQuanZiInfo(cid, type, 1 + "", pageSize + "");
			break;
		case R.id.tie_new:
			qiehuan();
			type = "2";
			quanZiInfoList = new ArrayList<QuanZiInfo>();
			pageNum = 1;
			tieNew.setImageResource(R.drawable.tie_new_on);
			mishi.getQuanZiInfo(cid, type, 1 + "", pageSize + "");
			break;
		case R.id.tie_jinghua:
			qiehuan();
			type = "3";
			quanZiInfoList = new ArrayList<QuanZiInfo>();
			pageNum = 1;
			jingHua.setImageResource(R.drawable.tie_jinghua_on);
			mishi.getQuanZiInfo(cid, type, 1 + "", pageSize + "");
			break;

		}
	}

	public void qiehuan() {
		tieAll.setImageResource(R.drawable.tie_all);
		tieNew.setImageResource(R.drawable.tie_new);
		jingHua.setImageResource(R.drawable.tie_jinghua);
	}

	/**
	 * SendTieZiAct must finish with 101 for the list to reload; any other result leaves the list
	 * unchanged.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			quanZiInfoList = new ArrayList<QuanZiInfo>();
			pageNum = 1;
			mishi.getQuanZiInfo(cid, type, pageNum + "", pageSize + "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request, so the reply for page n is appended after
		// pages 1 to n-1.
		pageNum++;
		mishi.getQuanZiInfo(cid, type, pageNum + "", pageSize + "");
	}
}
