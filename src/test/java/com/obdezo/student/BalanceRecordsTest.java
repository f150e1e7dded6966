package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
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

	/** Pulls the list down (reload) or, at its end, up (load more), as a finger does, till the refresh ends. */
	static void pullTillDone(PullToRefreshListView list, boolean down) {
		pull(list, down);
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
	}

	/** What each row of the list shows: its two lines joined by " | ". */
	static List<String> lines(PullToRefreshListView list) {
		List<String> lines = new ArrayList<>();
		for (View row : rows(list)) {
			lines.add(text(row, R.id.textView1) + " | " + text(row, R.id.TextView01));
		}
		return lines;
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
		String uuid = signIn(newPhone(), "123456");
		for (int i = 1; i <= 6; i++) {
			post("/api/pay/addOrder", "uuid=" + uuid + "&price=" + (i * 5) + "&integral=" + (i * 50));
		}
		// the student asks two questions with a reward, and a teacher takes and answers them
		answer(ask(uuid, 10, "x"), "tch001", "content", "x=4");
		answer(ask(uuid, 20, "x"), "tch001", "content", "x=4");
		shown(tabs("SETTING")).findViewById(R.id.set_balance_layout).performClick();
		AccountBalanceActivity balance = start(nextStarted());

		Activity recharges = balance.getLocalActivityManager().getActivity("all");
		PullToRefreshListView payList = (PullToRefreshListView) recharges.findViewById(R.id.pay_listview);
		JSONArray orders = getJson("/api/pay/orders?uuid=" + uuid).getJSONArray("datas");
		List<String> all = expected(orders, "充值了%s元,总积分：%s");
		waitFor(() -> lines(payList).size() == 5);
		assertEquals(all.subList(0, 5), lines(payList));
		assertTrue(lines(payList).get(0), lines(payList).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| 充值了30元,总积分：300"));
		post("/network/loseReply", "path=/api/pay/orders");
		pullTillDone(payList, false); // the reply is lost: the next pull asks for that page again
		pullTillDone(payList, false);
		waitFor(() -> lines(payList).size() == 6);
		assertEquals(all, lines(payList));
		pullTillDone(payList, false);
		waitFor(() -> "已无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, lines(payList));

		post("/api/pay/addOrder", "uuid=" + uuid + "&price=100&integral=1050");
		pullTillDone(payList, true);
		waitFor(() -> lines(payList).size() == 5 && lines(payList).get(0).endsWith("充值了100元,总积分：1050"));

		balance.findViewById(R.id.home_my).performClick();
		Activity consumption = balance.getLocalActivityManager().getActivity("my");
		PullToRefreshListView buyList = (PullToRefreshListView) consumption.findViewById(R.id.buy_listview);
		JSONArray spent = getJson("/api/pay/consumption?uuid=" + uuid).getJSONArray("datas");
		waitFor(() -> lines(buyList).size() == 2);
		assertEquals(expected(spent, "消费了%s积分,积分余额：%s分"), lines(buyList));
		assertEquals("消费了20积分,积分余额：1020分", lines(buyList).get(0).split(" \\| ")[1]);

		for (int i = 0; i < 4; i++) {
			answer(ask(uuid, 1, "x"), "tch001", "content", "x=4");
		}
		pullTillDone(buyList, true);
		waitFor(() -> lines(buyList).size() == 5);
		post("/network/loseReply", "path=/api/pay/consumption");
		pullTillDone(buyList, false); // the reply is lost: the next pull asks for that page again
		pullTillDone(buyList, false);
		waitFor(() -> lines(buyList).size() == 6);
	}
}
