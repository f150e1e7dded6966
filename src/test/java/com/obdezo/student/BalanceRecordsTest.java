package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 18: balance records - recharge and consumption records, paged. */
@RunWith(RobolectricTestRunner.class)
public class BalanceRecordsTest extends AppTestBase {

	/** The student asks a question with a reward, and a teacher takes and answers it. */
	static void askedAndAnswered(String uuid, int price) throws Exception {
		String q = SettingsTest.multipart("/api/question/uploadImg", "file", SettingsTest.png(Color.WHITE), "uuid", uuid)
				.getJSONObject("datas").getString("uuid");
		post("/api/question/help", "uuid=" + q + "&userUuid=" + uuid + "&type=1&contentType=1&content=x&price=" + price);
		post("/teacher/take", "questionUuid=" + q + "&teacherUuid=tch001");
		post("/teacher/answer", "questionUuid=" + q + "&teacherUuid=tch001&content=" + SettingsTest.enc("x=4"));
	}

	/** Pulls the list down (reload) or, at its end, up (load more), as a finger does, till the refresh ends. */
	static void pull(PullToRefreshListView list, boolean down) {
		ListView lv = list.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, from = down ? 20 : list.getHeight() - 20;
		for (int i = 0; i <= 10; i++) {
			float y = from + (down ? 1 : -1) * i * 40;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, from + (down ? 400 : -400), 0));
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
	}

	/** What each row of the list shows: its two lines joined by " | ". */
	static List<String> rows(PullToRefreshListView list) {
		ListAdapter a = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list.getRefreshableView());
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + " | " + ((TextView) row.findViewById(R.id.TextView01)).getText());
		}
		return rows;
	}

	/** The rows a record list of the server should show. */
	static List<String> expected(JSONArray records, String format) throws Exception {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			rows.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.getLong("createTime"))) + " | "
					+ String.format(format, r.getString(r.has("amount") ? "amount" : "point"), r.getString("account")));
		}
		return rows;
	}

	@Test
	public void rechargeAndConsumptionRecordsPagedFiveAtATime() throws Exception {
		String uuid = SettingsTest.signIn(SettingsTest.newPhone(), "123456").getString("uuid");
		for (int i = 1; i <= 6; i++) {
			post("/api/pay/addOrder", "uuid=" + uuid + "&price=" + (i * 5) + "&integral=" + (i * 50));
		}
		askedAndAnswered(uuid, 10);
		askedAndAnswered(uuid, 20);
		SettingsTest.openSettings().findViewById(R.id.set_balance_layout).performClick();
		AccountBalanceActivity balance = start(nextStarted());

		Activity recharges = balance.getLocalActivityManager().getActivity("all");
		PullToRefreshListView payList = (PullToRefreshListView) recharges.findViewById(R.id.pay_listview);
		JSONArray orders = SettingsTest.get("/api/pay/orders?uuid=" + uuid).getJSONArray("datas");
		List<String> all = expected(orders, "充值了%s元,总积分：%s");
		waitFor(() -> rows(payList).size() == 5);
		assertEquals(all.subList(0, 5), rows(payList));
		assertTrue(rows(payList).get(0), rows(payList).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| 充值了30元,总积分：300"));
		pull(payList, false);
		waitFor(() -> rows(payList).size() == 6);
		assertEquals(all, rows(payList));
		pull(payList, false);
		waitFor(() -> "已无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, rows(payList));

		post("/api/pay/addOrder", "uuid=" + uuid + "&price=100&integral=1050");
		pull(payList, true);
		waitFor(() -> rows(payList).size() == 5 && rows(payList).get(0).endsWith("充值了100元,总积分：1050"));

		balance.findViewById(R.id.home_my).performClick();
		Activity consumption = balance.getLocalActivityManager().getActivity("my");
		PullToRefreshListView buyList = (PullToRefreshListView) consumption.findViewById(R.id.buy_listview);
		JSONArray spent = SettingsTest.get("/api/pay/consumption?uuid=" + uuid).getJSONArray("datas");
		waitFor(() -> rows(buyList).size() == 2);
		assertEquals(expected(spent, "消费了%s积分,积分余额：%s分"), rows(buyList));
		assertEquals("消费了20积分,积分余额：1020分", rows(buyList).get(0).split(" \\| ")[1]);
	}
}
