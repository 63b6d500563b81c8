/*
 * Robolectric tests that build each custom list view inside a bare Activity, size it with show,
 * and drive it with synthetic touches from touch. Listeners append strings to the shared calls
 * list, and each test then compares that list with the expected sequence. Other tests check state
 * changes on BaseActivity and whether the grid adapters produce text cells or image loads.
 */
package com.renleren.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.doing.adapter.GridTextAndImageAdpatr;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.view.listview.XListView;
import com.renleren.doing.view.swipemenulistview.SwipeMenu;
import com.renleren.doing.view.swipemenulistview.SwipeMenuItem;
import com.renleren.doing.view.swipemenulistview.SwipeMenuListView;
import com.renleren.doing.view.wheel.WheelViewForDoing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list views the screens rest on: pull to refresh, load more, swipe menus, the wheel, text and image grid cells. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * JUnit makes a new instance for each test method, so this list starts empty in every test.
	 * Listeners append to it in the order they fire.
	 */
	private final List<String> calls = new ArrayList<>();

	/**
	 * Down time and event time are equal, and the event is recycled after dispatch because obtain
	 * takes it from a pool.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Measuring and laying out to exactly 480x800 at once gives children real positions, so touch
	 * coordinates hit them without waiting for a layout pass.
	 */
	private static void show(Activity a, View list) {
		a.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void xListViewRefreshAndLoadMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(a);
		list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Arrays.asList("1", "2")));
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		show(a, list);
		// Dragging from y=10 down to y=700 pulls the header well past the top, and the test
		// expects the release to fire onRefresh.
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, 300);
		touch(list, MotionEvent.ACTION_MOVE, 100, 700);
		touch(list, MotionEvent.ACTION_UP, 100, 700);
		list.stopRefresh();
		// The footer is taken as the last child. Two rows fit easily in 800 px, so it is on
		// screen.
		ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
		footer.getChildAt(0).performClick();
		// Order matters: refresh must come before more.
		assertEquals(Arrays.asList("refresh", "more"), calls);
	}

	@Test
	public void swipeMenuClickGivesRowAndItem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(a);
		list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Arrays.asList("1", "2", "3")));
		list.setMenuCreator(menu -> {
			SwipeMenuItem item = new SwipeMenuItem(a);
			item.setWidth(120);
			item.setTitle("解除");
			menu.addMenuItem(item);
		});
		list.setOnMenuItemClickListener((int position, SwipeMenu menu, int index) -> {
			calls.add(position + ":" + index);
			return false;
		});
		show(a, list);
		// Child 1 is the second visible row, so the expected position in the report is 1.
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// The drag runs 200 px left, from x=400 to x=200. The content child is expected to stop at
		// -120, the menu width, not at -200.
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		touch(list, MotionEvent.ACTION_MOVE, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		assertEquals(-120, ((ViewGroup) row).getChildAt(1).getLeft());
		touch(list, MotionEvent.ACTION_UP, 200, y);
		// Child 0 of the row holds the menu. Clicking its first item should report index 0, which
		// gives "1:0".
		ViewGroup menuView = (ViewGroup) ((ViewGroup) row).getChildAt(0);
		menuView.getChildAt(0).performClick();
		assertEquals(Arrays.asList("1:0"), calls);
	}

	/** The base list screen: its load states show the list, the progress bar or the no-data text. */
	@Test
	public void baseListScreen() {
		com.renleren.doing.activity.BaseActivity a = Robolectric.buildActivity(com.renleren.doing.activity.BaseActivity.class).setup().get();
		a.setState(com.renleren.doing.activity.BaseActivity.LoadState.LOADING);
		assertEquals(View.VISIBLE, a.findViewById(R.id.dataLoadProgressBar).getVisibility());
		a.setState(com.renleren.doing.activity.BaseActivity.LoadState.LOADSSUCCESS);
		assertEquals(View.VISIBLE, a.getXListView().getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.noDataLayout).getVisibility());
	}

	/** A grid cell whose entry is an https image address shows an image, not decoded text. */
	@Test
	public void gridCellOfAnHttpsImage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The first cell is text passed through encode64String. The second is built from the
		// doing.server system property with its scheme switched to https.
		List<String> cells = Arrays.asList(StringUtils.encode64String("文字"), System.getProperty("doing.server").replace("http:", "https:") + "files/a.jpg");
		// The same list is passed for both list arguments.
		GridTextAndImageAdpatr grid = new GridTextAndImageAdpatr(a, cells, cells, new Handler(a.getMainLooper()), 0);
		assertTrue(grid.getView(0, null, null) instanceof TextView);
		assertTrue(grid.getView(1, null, null) instanceof ImageView);
	}

	/** The photo grids of records and pages load an https picture from the web, not as a file. */
	@Test
	public void photoGridsOfHttpsImages() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		com.renleren.doing.resultentity.PhotoEntity photo = new com.renleren.doing.resultentity.PhotoEntity();
		photo.setSmall_picture(System.getProperty("doing.server").replace("http:", "https:") + "files/s.jpg");
		photo.setBig_picture(photo.getSmall_picture());
		ArrayList<com.renleren.doing.resultentity.PhotoEntity> photos = new ArrayList<>(Arrays.asList(photo));
		// All four adapters get the same one-photo list. The assertion message names the adapter
		// whose cell fails.
		for (android.widget.BaseAdapter grid : new android.widget.BaseAdapter[] { new com.renleren.doing.adapter.HomepageImageAdapter(a, photos),
				new com.renleren.doing.adapter.ImageAdapter(a, photos), new com.renleren.doing.adapter.ImageAdapterForRecord(a, photos),
				new com.renleren.doing.adapter.RecordImageAdapter(a, photos) }) {
			View cell = grid.getView(0, null, null);
			// A non-null loading URI means the ImageLoader singleton was asked to load an image
			// into that cell.
			assertTrue(grid.getClass().getSimpleName(), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getLoadingUriForView((ImageView) cell) != null);
		}
	}

	/** A wheel dragged back up reports the item it stops on with that item's own text. */
	@Test
	public void wheelStopsOnTheItemItNames() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		WheelViewForDoing wheel = new WheelViewForDoing(a);
		ArrayList<String> items = new ArrayList<>();
		// Items are named by their index, so each stop report's content can be checked against the
		// item at the reported index.
		for (int i = 0; i < 20; i++) {
			items.add("第" + i + "项");
		}
		wheel.setArray(items);
		wheel.addStopListener((selected, content) -> calls.add(items.get(selected) + "=" + content));
		show(a, wheel);
		wheel.setCurrentItem(10);
		// show is called again so the wheel is laid out at item 10 before the drag.
		show(a, wheel);
		View list = wheel.findViewById(R.id.listview);
		long t = SystemClock.uptimeMillis();
		// The events share down time t, while their event times step 500 ms apart. This makes a
		// slow 60 px downward drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 130, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 160, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 160, 0));
		assertFalse(calls.isEmpty());
		for (String call : calls) {
			// Each report must pair the item at the selected index with exactly the text passed as
			// content.
			assertEquals(call.split("=")[0], call.split("=")[1]);
		}
	}
}
