package cn.com.ixnonia.main.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.com.ixnonia.main.image1.ImageLoaderNew;
import cn.com.ixnonia.main.image1.OnBitmap;
import cn.com.ixnonia.main.model.Image;
import cn.com.ixnonia.main.model.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Global state: the opened activities, the shopping cart, the buy-now list (the products of the
 * order being confirmed) and the image helpers. One instance per process.
 */
public class ExitManager {
	private static ExitManager instance;

	/**
	 * The opened activities, held weakly so a closed screen is not kept alive.
	 */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();
	/**
	 * The shopping cart, keyed by the product's hashCode, in the order the products were first added.
	 */
	private Map<Integer, Product> cart = new LinkedHashMap<Integer, Product>();
	/**
	 * 立即购买的产品列表
	 */
	private List<Product> list = new ArrayList<Product>();
	/**
	 * The images' display sizes, keyed by image URL.
	 */
	private Map<String, Image> imgs = new HashMap<String, Image>();
	/**
	 * The URL last asked for each view given to loadView; a result for any other URL is dropped.
	 */
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private ImageLoaderNew loader;

	private ExitManager() {
	}

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	/**
	 * Adds an activity; one already held is not added twice.
	 */
	public void addActivity(Activity activity) {
		for (WeakReference<Activity> ref : activityList) {
			if (ref.get() == activity) {
				return;
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 添加到购物车. The same key replaces the stored product, which is how callers store a new
	 * check state or quantity.
	 */
	public void addCart(int key, Product pro) {
		cart.put(key, pro);
	}

	/**
	 * 从购物车删除
	 */
	public void delCart(int key) {
		cart.remove(key);
	}

	/**
	 * The products in the cart, as a new list, so callers may change the cart while going through it.
	 */
	public List<Product> getCarList() {
		return new ArrayList<Product>(cart.values());
	}

	/**
	 * 购物车中的产品数
	 */
	public int getCartCount() {
		return cart.size();
	}

	/**
	 * 购物车中选中(要结算)的产品
	 */
	public List<Product> getOrderList() {
		List<Product> order = new ArrayList<Product>();
		for (Product pro : cart.values()) {
			if (pro.isCheck()) {
				order.add(pro);
			}
		}
		return order;
	}

	/**
	 * 添加到确认订单的产品列表
	 */
	public void addList(Product pro) {
		list.add(pro);
	}

	/**
	 * The products of the order being confirmed, as a new list, so it stays whole after clearList.
	 */
	public List<Product> getList() {
		return new ArrayList<Product>(list);
	}

	public void clearList() {
		list.clear();
	}

	/**
	 * Forgets the views given to loadView, so late images for a closed screen are dropped.
	 */
	public void clear() {
		views.clear();
	}

	/**
	 * Loads a network image into an ImageView. The view keeps its image when the load fails.
	 */
	public void loadView(final ImageView view, final String url) {
		views.put(view, url);
		if (loader == null) {
			loader = new ImageLoaderNew();
		}
		loader.loadImage(url, new OnBitmap() {
			@Override
			public void onBitmap(final Bitmap bitmap) {
				// The view is touched only on its own thread.
				view.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(views.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * The cached size of an image, or null.
	 */
	public Image getImg(String url) {
		return imgs.get(url);
	}

	public void addImg(String url, Image img) {
		imgs.put(url, img);
	}
}
