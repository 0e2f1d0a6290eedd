/*
 * Picture viewer that lets the user delete pictures from an incoming list. Two parallel lists,
 * pages and positions, hold the remaining views and their original indexes; a deletion removes the
 * same slot from both and appends the original index to deleteIndexs. setDeleteResult rewrites the
 * activity result after each change, and the pager adapter reads pages directly, so
 * notifyDataSetChanged must follow every removal.
 */
package cn.com.ixnonia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnonia.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片预览: pages through the "files" pictures from "currentIndex". "删除" removes the shown
 * picture. However the screen is left, it returns "deleteIndexs": the removed pictures' positions
 * in the original list, ascending (empty when none was removed).
 */
public class ViewPagerDeleteActivity extends Activity {

	private ViewPager viewPager;
	private TextView chooseNum;
	private List<ImageView> pages = new ArrayList<ImageView>();
	/**
	 * Original position of each page still shown.
	 */
	private List<Integer> positions = new ArrayList<Integer>();
	/**
	 * Original indexes deleted so far; kept sorted by setDeleteResult and sent back whole.
	 */
	private ArrayList<Integer> deleteIndexs = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_delete);
		ArrayList<Item> files = getIntent().getParcelableArrayListExtra("files");
		for (int i = 0; i < files.size(); i++) {
			ImageView view = new ImageView(this);
			// A missing or unreadable file gives a null bitmap, which rotateBitmap passes through,
			// so that picture shows as an empty page but still counts.
			view.setImageBitmap(PictureManageUtil.rotateBitmap(
					PictureManageUtil.getCompressBm(files.get(i).getPhotoPath()),
					PictureManageUtil.getCameraPhotoOrientation(files.get(i).getPhotoPath())));
			pages.add(view);
			// Stays the same length as pages, so one index removes a page and its original
			// position together.
			positions.add(i);
		}
		chooseNum = (TextView) findViewById(R.id.photo_album_chooseNum);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new DeletePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum();
			}
		});
		// showNum is called directly as well, so the counter is set from the start without relying
		// on the listener.
		viewPager.setCurrentItem(getIntent().getIntExtra("currentIndex", 0));
		showNum();
		// Setting the result before any deletion makes an immediate exit return RESULT_OK with an
		// empty list.
		setDeleteResult();
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnCheck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = viewPager.getCurrentItem();
				// Position maps the pager index back to the original list; e.g. with 5 files,
				// deleting page 1 leaves positions [0,2,3,4], and deleting page 1 again records 2,
				// not 1.
				deleteIndexs.add(positions.remove(current));
				pages.remove(current);
				setDeleteResult();
				if (pages.isEmpty()) {
					finish();
				} else {
					// notifyDataSetChanged comes before showNum because the pager clamps its
					// current item to the new count there, e.g. after deleting the last page.
					viewPager.getAdapter().notifyDataSetChanged();
					showNum();
				}
			}
		});
	}

	/**
	 * Shows "n/total" for the current page.
	 */
	private void showNum() {
		chooseNum.setText((viewPager.getCurrentItem() + 1) + "/" + pages.size());
	}

	/**
	 * The result is kept current after every change, so every way of leaving returns it.
	 */
	private void setDeleteResult() {
		// Deletions can happen in any order, e.g. original 3 then 0; sorting turns [3,0] into
		// [0,3] before each result is written.
		Collections.sort(deleteIndexs);
		Intent data = new Intent();
		data.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
		setResult(RESULT_OK, data);
	}

	private class DeletePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The adapter hands out the page view itself as the item key, which is why
			// isViewFromObject compares identity.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Every page is looked up again after a removal, so a removed page leaves the pager.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
