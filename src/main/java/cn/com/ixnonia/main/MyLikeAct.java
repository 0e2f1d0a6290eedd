/*
 * Lists the user's saved products, twenty per page, with pull-to-refresh and load-more. onCreate
 * sends the first request. Each reply reaches handler as message 1; its rows are appended to
 * likes, and a new adapter is set over the whole list. page is raised before a load-more and is
 * then overwritten by the pageNum in the reply.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.MyLikeItemApt;
import cn.com.ixnonia.main.model.CollectionProductView;
import cn.com.ixnonia.main.util.ExitManager;
import cn.com.ixnonia.main.util.HttpManagerShop;
import cn.com.ixnonia.main.util.UserControll;
import cn.com.ixnonia.main.view.D3View;
import cn.com.ixnonia.main.view.XListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLikeAct extends D3Activity  implements XListView.IXListViewListener{
  
  private MyLikeItemApt adpt ;
  private HttpManagerShop shop= null;
  /**
   * Starts at 1 so the request from onCreate asks for the first page.
   */
  private int page = 1;
  private Map<String, String> map = new HashMap<String, String>();
  private List<CollectionProductView> likes = new ArrayList<CollectionProductView>() ;
  @D3View(id=R.id.list)
  private XListView listView ;
  @D3View(click="onclick" , id=R.id.top_back)
  private ImageView back ;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_order);
    ExitManager.getInstance().addActivity(this);   
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
    listView.setXListViewListener(this);
    shop = new HttpManagerShop(this, handler);
    getLikes();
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
  
  /**
   * Sends whatever page holds, so callers set page before calling.
   */
  public void getLikes(){
    map = new HashMap<String, String>();
    this.map.put("uid",UserControll.user.getUserId()+"");
    this.map.put("pageNum",this.page+"");
    this.map.put("pageSize", "20");
    shop.getLikeList(map);
  }
  
  
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 1:
        listView.stopLoadMore();
        listView.stopRefresh();
        JSONObject json = JSONObject.parseObject(msg.getData().getString("order"));
        List<CollectionProductView> pageLikes = JSONArray.parseArray(json.getString("list"), CollectionProductView.class);
        if (pageLikes.size() > 0) {
          likes.addAll(pageLikes);
        }
        // The toast shows only when nothing has loaded at all; an empty later page leaves the list
        // as it was.
        if (likes.size() == 0) {
          Toast.makeText(MyLikeAct.this, "没有收藏", Toast.LENGTH_SHORT).show();
        }
        page = json.getIntValue("pageNum");
        // A new adapter is set for every page, so the list starts again at the top after a
        // load-more.
        adpt = new MyLikeItemApt(MyLikeAct.this, likes);
        listView.setAdapter(adpt);
        break;
      }
      }
  };

  @Override
  public void onRefresh() {
    page = 1;
    // A new list, so the page-1 reply is not appended to the rows already loaded.
    likes = new ArrayList<CollectionProductView>() ;
    getLikes();
  }

  @Override
  public void onLoadMore() {
    // Example: after page 1 this asks for page 2, and the reply's pageNum then becomes page.
    page +=1;
    getLikes();
  }
}
