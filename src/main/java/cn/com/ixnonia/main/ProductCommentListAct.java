/*
 * Shows one product's customer comments, with rating percentages, progress bars and per-rating
 * counts above a paged list that can be filtered by rating. getList puts the product id, page
 * number and rating filter into a map and passes it to HttpManagerShop. The handler takes the
 * reply and hands its parsed JSON to setData, which fills the summary views, appends the page of
 * comments to the shared list and re-binds the adapter. Tapping a filter tab changes degree and
 * restarts from page 1. Pull-to-refresh also restarts from page 1, while load-more asks for the
 * next page.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixnonia.main.adpter.CommentItemAdpter;
import cn.com.ixnonia.main.model.ProComment;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.StringUtil;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品评价列表
 */
public class ProductCommentListAct extends D3Activity implements XListView.IXListViewListener {
    /**
     * The annotation names onclick as the click handler, so a tap on this view goes to the
     * top_back case there.
     */
    @D3View(click = "onclick", id = R.id.top_back)
    private ImageView back;
    @D3View(id = R.id.list)
    private XListView listView;
    /**
     * setData fills this from key du with a percent sign appended; the three score views below
     * take keys good, very and bad the same way.
     */
    @D3View(id = R.id.good_number)
    private TextView goodNum; // 好评率
    @D3View(id = R.id.good_score)
    private TextView goodScore;
    @D3View(id = R.id.zhong_score)
    private TextView zhongScore;
    @D3View(id = R.id.cha_score)
    private TextView chaScore;
    @D3View(id = R.id.all_Num)
    private TextView allNum;// 全部数量
    @D3View(id = R.id.feichang_num)
    private TextView feichangNum; // 非常满意数量
    @D3View(id = R.id.manyi_num)
    private TextView manyiNum; // 基本满意数量
    @D3View(id = R.id.yiban_num)
    private TextView yibanNum; // 不满意数量
    /**
     * These three bars take the same good, very and bad values as the score texts, read as
     * integers.
     */
    @D3View(id = R.id.good)
    private ProgressBar Pgood;
    @D3View(id = R.id.center_good)
    private ProgressBar PCgood;
    @D3View(id = R.id.bad_good)
    private ProgressBar PBgood;


    /**
     * Built in onCreate with this activity's handler; getList cannot run before that.
     */
    private HttpManagerShop shop = null;
    /**
     * Holds every comment loaded so far for the current filter; getList(true) swaps in a new empty
     * list, and each reply appends to it.
     */
    private List<ProComment> list = new ArrayList<ProComment>();
    private int pid = 0;
    /**
     * One-based page number sent as pageNum: 1 after any refresh or filter change, then 2, 3 and
     * so on with each load-more.
     */
    private int page = 1;
    /**
     * The same map is reused for every request; each call overwrites its three keys.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Replaced by a new adapter over the whole list after every reply.
     */
    private CommentItemAdpter comm = null;
    private int degree = 0;// 状态 0全部，1非常满意，2基本满意，3不满意

    /**
     * Handles only messages with what 1, whose bundle carries the reply text under key list; other
     * what values are ignored and leave the loading indicators running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Both indicators are stopped before parsing, so a refresh or load-more ends
                    // even when the reply is blank.
                    listView.stopLoadMore();
                    listView.stopRefresh();
                    String info = msg.getData().getString("list");
                    // A null or blank reply skips setData, so the summary and the list keep their
                    // previous contents.
                    if (StringUtil.isNotBlank(info)) {
                        JSONObject js = JSONObject.parseObject(info);
                        setData(js);
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_comment);
        // 将activity添加到Manager
        ExitManager.getInstance().addActivity(this);

        // If the intent has no pid extra, -1 is sent as the product id.
        pid = this.getIntent().getIntExtra("pid", -1);
        listView.setXListViewListener(this);
        // Load-more starts off; setData decides it after each response.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        // Once the client exists, the first load asks for page 1 with degree 0, which is all
        // ratings.
        shop = new HttpManagerShop(this, handler);
        getList(true);

    }

    // 单击事件
    public void onclick(View v) {
        // Back closes the activity; the four tab ids set degree to 0 to 3 and then call onselect,
        // which restyles the tabs and reloads.
        switch (v.getId()) {
            case R.id.top_back: // 返回
                finish();
                break;
            case R.id.all:
                degree = 0;
                onselect();
                break;
            case R.id.feichang:
                degree = 1;
                onselect();
                break;
            case R.id.manyi:
                degree = 2;
                onselect();
                break;
            case R.id.yiban:
                degree = 3;
                onselect();
                break;
        }
    }


    // 点击全部，非常满意，基本满意，不满意的时候该改变的东西，按 degree 的 0、1、2、3 处理
    public void onselect() {
        TextView At = (TextView) this.findViewById(R.id.all_title);
        TextView Ft = (TextView) this.findViewById(R.id.feichang_title);
        TextView Mt = (TextView) this.findViewById(R.id.manyi_title);
        TextView Yt = (TextView) this.findViewById(R.id.yiban_title);
        ImageView Ai = (ImageView) this.findViewById(R.id.all_img);
        ImageView Fi = (ImageView) this.findViewById(R.id.feichang_img);
        ImageView Mi = (ImageView) this.findViewById(R.id.manyi_img);
        ImageView Yi = (ImageView) this.findViewById(R.id.yiban_img);

        // Only the chosen tab's title and count get color juse and only its image shows, while the
        // other three go black and hidden. A degree outside 0 to 3 changes nothing and loads
        // nothing.
        switch (degree) {
            case 0:
                At.setTextColor(getResources().getColor(R.color.juse));
                Ft.setTextColor(getResources().getColor(R.color.black));
                Mt.setTextColor(getResources().getColor(R.color.black));
                Yt.setTextColor(getResources().getColor(R.color.black));
                Ai.setVisibility(View.VISIBLE);
                Fi.setVisibility(View.GONE);
                Mi.setVisibility(View.GONE);
                Yi.setVisibility(View.GONE);
                allNum.setTextColor(getResources().getColor(R.color.juse));
                feichangNum.setTextColor(getResources().getColor(R.color.black));
                manyiNum.setTextColor(getResources().getColor(R.color.black));
                yibanNum.setTextColor(getResources().getColor(R.color.black));
                // Each case finishes by loading page 1 with the new degree, so the list holds only
                // comments of that rating.
                getList(true);
                break;
            case 1:
                Ft.setTextColor(getResources().getColor(R.color.juse));
                At.setTextColor(getResources().getColor(R.color.black));
                Mt.setTextColor(getResources().getColor(R.color.black));
                Yt.setTextColor(getResources().getColor(R.color.black));
                Ai.setVisibility(View.GONE);
                Fi.setVisibility(View.VISIBLE);
                Mi.setVisibility(View.GONE);
                Yi.setVisibility(View.GONE);
                allNum.setTextColor(getResources().getColor(R.color.black));
                feichangNum.setTextColor(getResources().getColor(R.color.juse));
                manyiNum.setTextColor(getResources().getColor(R.color.black));
                yibanNum.setTextColor(getResources().getColor(R.color.black));
                getList(true);
                break;
            case 2:
                Mt.setTextColor(getResources().getColor(R.color.juse));
                At.setTextColor(getResources().getColor(R.color.black));
                Ft.setTextColor(getResources().getColor(R.color.black));
                Yt.setTextColor(getResources().getColor(R.color.black));
                Ai.setVisibility(View.GONE);
                Fi.setVisibility(View.GONE);
                Mi.setVisibility(View.VISIBLE);
                Yi.setVisibility(View.GONE);
                allNum.setTextColor(getResources().getColor(R.color.black));
                feichangNum.setTextColor(getResources().getColor(R.color.black));
                manyiNum.setTextColor(getResources().getColor(R.color.juse));
                yibanNum.setTextColor(getResources().getColor(R.color.black));
                getList(true);
                break;
            case 3:
                Yt.setTextColor(getResources().getColor(R.color.juse));
                At.setTextColor(getResources().getColor(R.color.black));
                Ft.setTextColor(getResources().getColor(R.color.black));
                Mt.setTextColor(getResources().getColor(R.color.black));
                Ai.setVisibility(View.GONE);
                Fi.setVisibility(View.GONE);
                Mi.setVisibility(View.GONE);
                Yi.setVisibility(View.VISIBLE);
                allNum.setTextColor(getResources().getColor(R.color.black));
                feichangNum.setTextColor(getResources().getColor(R.color.black));
                manyiNum.setTextColor(getResources().getColor(R.color.black));
                yibanNum.setTextColor(getResources().getColor(R.color.juse));
                getList(true);
                break;

        }
    }

    // 填充信息
    public void setData(JSONObject js) {
        // The summary views are refilled from every reply, including load-more pages, so they
        // always show the latest reply's figures.
        goodNum.setText(js.getString("du") + "%");
        goodScore.setText(js.getString("good") + "%");
        zhongScore.setText(js.getString("very") + "%");
        chaScore.setText(js.getString("bad") + "%");

        // 百分比
        Pgood.setProgress(js.getIntValue("good"));
        // getIntValue yields 0 for a missing key, so absent values leave the bars empty.
        PCgood.setProgress(js.getIntValue("very"));
        PBgood.setProgress(js.getIntValue("bad"));

        // 数量
        allNum.setText(js.getIntValue("zcount") + "");
        // Counts come from zcount, gcount, vcount and bcount for all, very satisfied, basically
        // satisfied and unsatisfied.
        feichangNum.setText(js.getIntValue("gcount") + "");
        manyiNum.setText(js.getIntValue("vcount") + "");
        yibanNum.setText(js.getIntValue("bcount") + "");


        if (page == 0) {
            list = new ArrayList<ProComment>();
        }
        // The reply's list array is parsed into ProComment objects and appended. After a refresh
        // the list was emptied in getList, so for page 1 it ends up holding just that page; for
        // page 2 the new items follow page 1's.
        list.addAll(JSONArray.parseArray(js.getString("list"), ProComment.class));

        // Load-more is on while any comment is shown and stays off when the list is empty.
        if (list.size() > 0) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        // A new adapter is set over the full list instead of notifying the old one, so it always
        // reflects the current list object.
        comm = new CommentItemAdpter(list, this);
        listView.setAdapter(comm);
    }

    // 获取列表
    public void getList(Boolean isReflash) {
        // isReflash is a Boolean that is unboxed here, so null throws. For example, refresh sends
        // pageNum 1; two load-mores then send 2 and 3.
        if (isReflash) {
            page = 1;
            list = new ArrayList<ProComment>();
        } else {
            page++;
        }
        map.put("pid", pid + "");
        map.put("pageNum", page + "");
        map.put("degree", degree + "");
        // Only the request is sent here; the list changes when the reply reaches the handler.
        shop.getCommentList(map);


    }


    // 刷新
    @Override
    public void onRefresh() {
        // A pull refresh keeps the current degree and starts again from page 1.
        getList(true);
    }

    // 加载
    @Override
    public void onLoadMore() {
        // Moves to the next page with the current degree; the reply is appended to the list by
        // setData.
        getList(false);
    }

}
