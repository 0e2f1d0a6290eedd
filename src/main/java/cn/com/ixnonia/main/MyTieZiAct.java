/*
 * Shows the user's own posts or replies on two tabs over one paged pull-to-refresh list. type
 * picks the tab, and with it both the request getList sends and the list where handler stores the
 * reply; tie and hui keep their rows separately. Each reply builds a new adapter over that tab's
 * whole list. scrollToNew, set by a load-more, moves the view to the first row of the new page.
 * page follows the pageNum the server sends back.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.MyHuiTieitemApt;
import cn.com.ixnonia.main.adpter.MyTieitemApt;
import cn.com.ixnonia.main.model.MyHuiTie;
import cn.com.ixnonia.main.model.MyTie;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.RequestTask;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTieZiAct extends D3Activity implements XListView.IXListViewListener{
  
  @D3View(click="onclick" , id=R.id.top_back)
  private ImageView back ;
  @D3View(click="onclick" , id=R.id.tiezi)
  private ImageView tiezi ;
  @D3View(click="onclick" , id=R.id.huitie)
  private ImageView huitie ;
  @D3View(id=R.id.list)
  private XListView listView ;
  private HttpManagerMiShi mishi= null;
  private Map<String, String> map = new HashMap<String, String>();
  /**
   * 0 selects the tiezi tab and queryPostsByUser, 1 the huitie tab and queryCommentsByMe.
   */
  private int type = 0;
  private int page = 1;
  private List<MyHuiTie> hui = new ArrayList<MyHuiTie>() ;
  private List<MyTie> tie = new ArrayList<MyTie>() ;
  private MyHuiTieitemApt hAdpt ;
  private MyTieitemApt tAdpt ;
  
  /**
   * True from a load-more until its reply is handled; other replies leave the list at the top of
   * the new adapter.
   */
  private boolean scrollToNew = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_tiezi);
    ExitManager.getInstance().addActivity(this);   
    mishi = new HttpManagerMiShi(this, handler);
    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(true);
    listView.setXListViewListener(this);
    getList(true);
  }
  
  public void onclick(View v){
    switch (v.getId()) {
    case R.id.top_back:
      this.finish();
      break;
    case R.id.tiezi:
      // Switching tabs drops the other tab's pending reply, empties only that tab's rows, swaps the
      // two tab images, and reloads page 1.
      RequestTask.getInstance().killTask();
      handler.removeMessages(0);
      type=0;
      tie=new ArrayList<MyTie>();
      tiezi.setImageResource(R.drawable.my_tie_on);
      huitie.setImageResource(R.drawable.hui_tie);
      getList(true);
      break;
    case R.id.huitie:
      RequestTask.getInstance().killTask();
      handler.removeMessages(0);
      type=1;
      hui=new ArrayList<MyHuiTie>();
      tiezi.setImageResource(R.drawable.my_tie);
      huitie.setImageResource(R.drawable.hui_tie_on);
      getList(true);
      break;
    }
  }
  
  public void getList(boolean isRefresh){
    
    if (UserControll.isLogin) {
      // Example: a reply with pageNum 3 leaves page at 3, so a load-more asks for 4, while a
      // refresh or tab switch asks for 1.
      this.page = isRefresh?1:(page+1);
      map = new HashMap<String, String>();
      this.map.put("uid",UserControll.user.getUserId()+"");
      this.map.put("pageNum", this.page+"");
      this.map.put("pageSize", "20");
      if (type==0) {
        /**
         * 我的帖子
         */
        mishi.queryPostsByUser(map);
      }else {
        /**
         * 我的回帖
         */
        mishi.queryCommentsByMe(map);
      }
      
    }else {
      // Without a login nothing is sent and page is left unchanged.
      Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
    }
  }
  
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 0://返回列表
        listView.stopLoadMore();
        listView.stopRefresh();
        JSONObject json = JSONObject.parseObject(msg.getData().getString("page"));
        page = json.getIntValue("pageNum");
        // The current type decides which list receives the rows. A tab change drops the pending
        // reply, so the rows are always of the current tab.
        if (type==0) {
          tie.addAll(JSONArray.parseArray(json.getString("list"), MyTie.class));
          // A new adapter is set for every reply, so without scrollToNew the list shows from its
          // first row.
          tAdpt = new MyTieitemApt(MyTieZiAct.this, tie, handler);
          listView.setAdapter(tAdpt);
          if (scrollToNew) {
            scrollToNew = false;
            if(JSONArray.parseArray(json.getString("list")).size()>0){
              // Example: 20 rows were shown and 20 more arrived, so tie has 40 and row 20, the
              // first new one, is selected.
              listView.setSelection(tie.size()-JSONArray.parseArray(json.getString("list")).size());
            }else {
              Toast.makeText(MyTieZiAct.this, "没有帖子啦！", Toast.LENGTH_SHORT).show();
              // An empty page moves the view to the end of the rows already shown.
              listView.setSelection(tie.size());
            }
          }
        }else {
          hui.addAll(JSONArray.parseArray(json.getString("list"), MyHuiTie.class));
          hAdpt = new MyHuiTieitemApt(MyTieZiAct.this, hui);
          listView.setAdapter(hAdpt);
          if (scrollToNew) {
            scrollToNew = false;
            if(JSONArray.parseArray(json.getString("list")).size()>0){
              listView.setSelection(hui.size()-JSONArray.parseArray(json.getString("list")).size());
            }else {
              Toast.makeText(MyTieZiAct.this, "没有回帖啦！", Toast.LENGTH_SHORT).show();
              listView.setSelection(hui.size());
            }
          }
        }
        break;
      case 1:
        // Message 1 returns to type 0 with a fresh tie list and reloads its first page.
        tie=new ArrayList<MyTie>();
        type=0;
        getList(true);
        break;
        default:
          break;
      }
    }
  };

  @Override
  public void onRefresh() {
    tie=new ArrayList<MyTie>();
    // Both lists are replaced, though only the current tab is requested; the other tab starts from
    // page 1 when it is next chosen anyway.
    hui=new ArrayList<MyHuiTie>();
    getList(true);
  }

  @Override
  public void onLoadMore() {
    getList(false);
    // This is set after the request is sent, yet still before its reply is handled, because the
    // reply reaches handler only after this callback returns on the same thread.
    scrollToNew=true;
  }
}
