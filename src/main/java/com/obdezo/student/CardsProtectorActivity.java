/*
 * Lists the user's coupons page by page and lets one be applied to a pending payment. geneItems
 * fetches a page of `length` items from `start` for the stored user UUID. Its callback either
 * replaces the list when start is 0 or appends to it. Pulling down resets start to 0, and pulling
 * up advances it by length, both through GetDataTask. Tapping a coupon writes its number, value
 * and the reduced amount into static views of SelectPayActivity, then closes this screen.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.Card;
import com.obdezo.student.jsonmodel.CardsResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.NumberUtil;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.SystemParams;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 优惠券功能页
 */
public class CardsProtectorActivity extends Activity {

	private PullToRefreshListView cardsListview;//优惠券刷新

	/**
	 * Amount passed in by the caller. It defaults to 0 when the "statepri" extra is absent.
	 */
	private double statepri;// 传入的余额
	private boolean fromTop = false;// 下拉标识
	private boolean fromEnd = false;// 上拉标识
	private String UUID = "";// 用户唯一标示
	/**
	 * Offset of the next page. Together with length it gives 0, 5, 10 and so on as the user pulls
	 * up.
	 */
	private int start = 0;// 起始
	private int length = 5;// 每页条目数
	CardsAdapter cardsAdapter = null;
	private List<Card> mCardsList = new ArrayList<Card>();// 优惠券条目集合


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cards_protector);

		// 获取UUID
		UUID = HelpUtils.getValue("user_info", "user_uuid", this);
		
		statepri = getIntent().getDoubleExtra("statepri", 0);
		
		// 等待图标
				HelpUtils.loading(this);

		setupView();

		addListener();

		// Loads the first page, since start is still 0.
		geneItems();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning false leaves the key event unconsumed after back has already closed the
		// screen.
		return false;
	}

	private void setupView() {

		/*
		 * 初始化控件
		 */
		cardsListview = (PullToRefreshListView) findViewById(R.id.cardsListview);
		cardsListview.setMode(PullToRefreshBase.Mode.BOTH);
		cardsAdapter = new CardsAdapter();
		cardsListview.setAdapter(cardsAdapter);
	}

	private void addListener() {

		// 实现刷新
		cardsListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							fromTop = true;
							new GetDataTask().execute();
						} else {
							fromEnd = true;
							new GetDataTask().execute();
						}
					}
				});

		// 设置条目点击监听
		cardsListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list's position includes the pull-to-refresh header row, so position
						// 1 maps to mCardsList index 0.
						Card c = mCardsList.get(position-1);
						// 选择优惠券
						SelectPayActivity.account.setText(c.getNumber());
						SelectPayActivity.note.setVisibility(View.VISIBLE);
						// 余额显示代金券
						SelectPayActivity.tv_account_pri.setText(c.getValue());
						// 优惠券显示支付金额
						double tmp = NumberUtil.sub(statepri, Double.valueOf(c.getValue()));
						SelectPayActivity.tv_pay_rmb.setText(String.valueOf(tmp));
						finish();
					}
				});

		// 返回
		findViewById(R.id.reg_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
	}

	// 获取优惠券列表
	private void geneItems() {
		HttpServiceClient.getInstance().getCardsList(UUID, start, length,
				new Callback<CardsResult>() {
					@Override
					public void failure(RetrofitError arg0) {
						HelpUtils.closeLoading();
					}

					// Holds the page size returned when the page starts at 0.
					private int size;

					@Override
					public void success(CardsResult result,
							Response arg1) {
						// 条目显示
						if (result.getResultCode() != SystemParams.SUCCESS) {
							HelpUtils.showPopMenu(CardsProtectorActivity.this,
									cardsListview, "系统出错,稍后再试！");
							HelpUtils
									.closeLoading();
						} else if (start == 0) {
							mCardsList.clear();
							size = result.getDatas().size();
							if (size > 0) {
								getData(result);
								cardsAdapter.notifyDataSetChanged();
								HelpUtils
										.closeLoading();
							} else {
								HelpUtils.showPopMenu(CardsProtectorActivity.this, cardsListview,"您账户里没有优惠券哦,快快分享赚取吧!");
								HelpUtils
										.closeLoading();
							}

						} else {
							// A later page is appended only if it has items. An empty page means
							// the end was reached, and the user is told there is no more data.
							if (result.getDatas() != null
									&& result.getDatas().size() != 0) {
								getData(result);
								if (cardsAdapter != null) {
									cardsAdapter.notifyDataSetChanged();
								}
								HelpUtils.closeLoading();
							} else {
								HelpUtils
										.closeLoading();
								if (cardsAdapter != null) {
									cardsAdapter.notifyDataSetChanged();
								}
								HelpUtils.showToast(CardsProtectorActivity.this, "已无更多数据加载");
							}
						}
					}
				});
	}

	protected void getData(CardsResult result) {
		for (int i = 0; i < result.getDatas().size(); i++) {
			Card c = new Card();
			// 时间是long
			c.setFailureTime(SafeUtils.convertLongToString(
					SafeUtils.getLong((result.getDatas().get(i))
							.getFailureTime()), "yyyy-MM-dd HH:mm:ss"));
			c.setValue((result.getDatas().get(i)).getValue());
			c.setNumber((result.getDatas().get(i)).getNumber());

			mCardsList.add(c);
		}
	}

	/**
	 * Shows each coupon's value and failure time straight from mCardsList. getItem and getItemId
	 * carry no data; the click handler reads the list directly.
	 */
	public class CardsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCardsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = new ViewHolder();
			View v = View.inflate(CardsProtectorActivity.this,
					R.layout.cards_item, null);
			vh.pri = (TextView) v.findViewById(R.id.textView2);
			vh.date = (TextView) v.findViewById(R.id.TextView02);
			v.setTag(vh);

			// 赋值
			vh.pri.setText(mCardsList.get(position).getValue());
			vh.date.setText(mCardsList.get(position).getFailureTime());

			return v;
		}

	}

	public class ViewHolder {
		TextView pri = null; // 面值
		TextView date = null;
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Card>> {

		@Override
		protected List<Card> doInBackground(Void... params) {
			try {
				// 下拉刷新
				if (fromTop) {
					start = 0;
					geneItems();
					SystemParams.followMap.clear();
					fromTop = false;
				}
				// 上拉加载
				if (fromEnd) {
					start += length;
					geneItems();
					fromEnd = false;
				}
				// 缓冲
				Thread.sleep(1000);

			} catch (Exception e) {
			}
			return mCardsList;
		}

		@Override
		protected void onPostExecute(List<Card> result) {
			// 刷新完毕
			cardsListview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
