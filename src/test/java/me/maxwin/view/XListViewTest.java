/*
 * Builds an XListView with two string rows in a fresh activity, logs its refresh and load-more
 * callbacks in calls, and drives it with hand-made touches and clicks. A 50 px pull does nothing.
 * A 390 px pull shows the release hint, refreshes once on release and shows the loading hint. A
 * further pull while refreshing adds no call, and stopRefresh resets the hint. Footer clicks load
 * more once until stopLoadMore, after which startLoadMore calls onLoadMore again.
 */
package me.maxwin.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldelix.bbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private final StringBuilder calls = new StringBuilder();

	private XListView list() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.append("refresh ");
			}

			@Override
			public void onLoadMore() {
				calls.append("load ");
			}
		});
		// The list is returned attached to the activity as its content view, with its header hint
		// reachable by id.
		activity.setContentView(list);
		return list;
	}

	/**
	 * Touches go straight to onTouchEvent at x 10, so only the y values differ between pulls.
	 */
	private static void touch(XListView list, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		list.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void pullingDownPastTheHeader_refreshes_andOnlyOnceUntilStopped() {
		XListView list = list();
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A move from 10 to 60 is a 50 px pull, which stays short of refreshing, while the later
		// pull to 400 covers 390 px and triggers it.
		touch(list, MotionEvent.ACTION_MOVE, 60);
		touch(list, MotionEvent.ACTION_UP, 60);
		assertEquals("", calls.toString());

		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		assertEquals("松开刷新数据", hint.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals("refresh ", calls.toString());
		assertEquals("正在加载…", hint.getText().toString());

		// A pull while the refresh is still running must not call onRefresh again.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals("refresh ", calls.toString());

		list.stopRefresh();
		assertEquals("下拉刷新", hint.getText().toString());
	}

	@Test
	public void loadMore_byTheFooterOrStartLoadMore() {
		XListView list = list();
		list.setPullLoadEnable(true);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("load ", calls.toString());
		list.findViewById(R.id.xlistview_footer_content).performClick(); // again while still loading
		assertEquals("load ", calls.toString());

		// stopLoadMore ends the running load, so startLoadMore can reach onLoadMore once more.
		list.stopLoadMore();
		list.startLoadMore();
		assertEquals("load load ", calls.toString());
	}
}
