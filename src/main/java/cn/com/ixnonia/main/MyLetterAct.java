/*
 * Shows the user's letters in a paged pull-to-refresh list with unread markers. onStart empties
 * the rows and asks mishi for the unread ids, then onResume requests page 1. Both replies come
 * back to handler, which appends rows on message 0, refills unreadIds on message 3 and reloads on
 * message 1. Paging follows the pageNum the server sends back, and the adapter is rebuilt only
 * when page 1 arrives.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.com.ixnonia.main.adpter.MyMessageiItemApt;
import cn.com.ixnonia.main.model.MyMsg;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerMiShi;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLetterAct extends D3Activity implements XListView.IXListViewListener{
  
  @D3View(click="onclick" ,id=R.id.top_back)
  private ImageView back;
  @D3View(id=R.id.list)
  private XListView listView ;
  private MyMessageiItemApt messageAdapter ;
  /**
   * Last page number the server reported; a load-more asks for the one after it.
   */
  private int page ;
  private List<MyMsg> list = new ArrayList<MyMsg>();
  private HttpManagerMiShi mishi ;
  private Map<String, String> map= new HashMap<String, String>();
  /**
   * Filled only by the message-3 reply, and passed as the same list to every adapter this screen
   * builds.
   */
  private List<String> unreadIds = new ArrayList<String>();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_letter);
    ExitManager.getInstance().addActivity(this);   
    // handler is a field initializer, so it already exists when mishi is built with it here.
    mishi = new HttpManagerMiShi(this,handler);
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
    listView.setXListViewListener(this);
  }
  
  
  @Override
  protected void onStart() {
    super.onStart();
    // A fresh list each time the screen starts, so the page-1 request sent from onResume does not
    // append to rows from an earlier visit.
    list=new ArrayList<MyMsg>();
    mishi.getMiShiNews(UserControll.user.getUserId()+"");
  }


  @Override
  protected void onResume() {
    super.onResume();
    getList(true);
  }



  public void onclick(View v){
    switch (v.getId()) {
    case R.id.top_back:
      finish();
      break;
    default:
      break;
    }
  }
  
  public void getList(boolean isRefresh){
    if (UserControll.isLogin) {
      // Example: a reply with pageNum 2 leaves page at 2, so a load-more asks for 3, while a
      // refresh always asks for 1. With no login nothing is sent and page stays as it was.
      this.page = isRefresh?1:(page+1);
      this.map = new HashMap<String, String>();
      this.map.put("uid",UserControll.user.getUserId()+"");
      this.map.put("pageNum", page+"");
      this.map.put("pageSize", "20");
      mishi.queryLetters(map);
    }
  }
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 0:    
        // Both are stopped because the same reply ends either a pull-to-refresh or a load-more.
        listView.stopLoadMore();
        listView.stopRefresh();
        JSONObject json = JSONObject.parseObject(msg.getData().getString("page"));
        page = json.getIntValue("pageNum");
        list.addAll(JSONArray.parseArray(json.getString("list"), MyMsg.class));
        // The adapter is rebuilt for page 1, which every reload path asks for with a new list; a
        // later page is added to the shown list, which keeps its scroll position.
        if (messageAdapter==null || page==1) {
          messageAdapter = new MyMessageiItemApt(MyLetterAct.this,list,handler,unreadIds);
          listView.setAdapter(messageAdapter);
        }else{
          messageAdapter.notifyDataSetChanged();
        }
        break;
      case 3:
        String lets = msg.getData().getString("lets");
        // unreadIds is refilled in place, so an adapter made before this reply shows the dots.
        unreadIds.clear();
        unreadIds.addAll(JSONArray.parseArray(lets, String.class));
        if (messageAdapter!=null) {
          messageAdapter.notifyDataSetChanged();
        }
        break;
      case 1:
        // Message 1 forces a full reload: the new list keeps old rows out of the page-1 reply,
        // which then rebuilds the adapter.
        list=new ArrayList<MyMsg>();
        getList(true);
        break;
      }
    }
  };




  @Override
  public void onRefresh() {
    // Without this new list, the page-1 reply would be appended to the rows already shown.
    list=new ArrayList<MyMsg>();
    getList(true);
  }


  @Override
  public void onLoadMore() {
    getList(false);
  }
}
