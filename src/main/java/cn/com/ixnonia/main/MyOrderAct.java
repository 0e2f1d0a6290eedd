/*
 * Lists the user's orders in a paged pull-to-refresh list, setting the title text in code.
 * onCreate asks for page 1. Each reply arrives at handler as message 1: its rows are appended to
 * order, a new adapter is set over all of them, and the list scrolls to the first new row. A
 * refresh starts a new list at page 1; a load-more raises page, and the reply's pageNum then
 * replaces it.
 */
package cn.com.ixnonia.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnonia.main.adpter.OrderItemApt;
import cn.com.ixnonia.main.model.OrderAddressView;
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

public class MyOrderAct extends D3Activity  implements XListView.IXListViewListener{
  private OrderItemApt adpt;
  private HttpManagerShop shop = null;
  private int page = 1;
  private Map<String, String> map = new HashMap<String, String>();
  private List<OrderAddressView> order = new ArrayList<OrderAddressView>() ;
  @D3View(id=R.id.list)
  private XListView listView ;
  @D3View(click="onclick", id=R.id.top_back)
  private ImageView back ;
  /**
   * Not annotated, so it is looked up with findViewById after setContentView.
   */
  private TextView top_title ;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_order);
    ExitManager.getInstance().addActivity(this);  
    this.top_title = (TextView) this.findViewById(R.id.top_title);
    this.top_title.setText("我的订单");
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
    listView.setXListViewListener(this);
    shop = new HttpManagerShop(this, handler);
    getOrder();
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
  
  public void getOrder(){
    if (UserControll.isLogin) {
      map = new HashMap<String, String>();
      map.put("uid",UserControll.user.getUserId()+"");
      map.put("pageNum",this.page+"");
      map.put("pageSize", "20");
      shop.getOrderList(map);
    }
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
        List<OrderAddressView> pageOrders = JSONArray.parseArray(json.getString("list"), OrderAddressView.class);
        // Example: 20 rows are shown and page 2 brings 20 more, so order has 40 and the selection
        // below is row 20, the first new one. After a refresh it is row 0.
        order.addAll(pageOrders);
        page = json.getIntValue("pageNum");
        // The toast shows only when no order has loaded at all, not when a later page comes back
        // empty.
        if (order.size() == 0) {
          Toast.makeText(MyOrderAct.this, "没有订单", Toast.LENGTH_SHORT).show();
        }
        adpt = new OrderItemApt(MyOrderAct.this, order);
        listView.setAdapter(adpt);
        // Set after the adapter, which starts at the top: scrolled to where the new page begins.
        listView.setSelection(order.size() - pageOrders.size());
        break;
      }
      }
  };

  @Override
  public void onRefresh() {
    page = 1;
    // A new list, so page 1 replaces the rows instead of being appended to them.
    order = new ArrayList<OrderAddressView>() ;
    getOrder();
  }

  @Override
  public void onLoadMore() {
    // Raised before the request; the reply's pageNum overwrites it.
    page+=1;
    getOrder();
  }
}
