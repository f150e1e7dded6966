/*
 * Lists the user's top-up records page by page: geneItems asks the server for length records from
 * offset start, and its callback clears mPayDataslist on a first page, appends otherwise, and
 * notifies PayAdapter, which reads the same list. Pull down resets start to 0 and pull up advances
 * it by length, each through GetDataTask. An empty or failed later page moves start back by length
 * if nothing has moved it since, so the next pull asks for that offset again. The user uuid is
 * read from the stored user_info values before the first request.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.PayData;
import com.obdezo.student.jsonmodel.PayDataResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 充值记录
 *
 */
public class PrepaidPhoneRecordsActivity extends Activity {

	private PullToRefreshListView payListView;
	private String uuid;
	/**
	 * Offset of the next page to request; with length 5, pages start at 0, 5, 10 and so on.
	 */
	int start = 0;
	int length = 5;
	
	/**
	 * Set by the refresh listener to tell GetDataTask which direction was pulled; each is cleared
	 * once its request has been started.
	 */
	private boolean fromTop = false;
	private boolean fromEnd = false;
	PayAdapter payAdapter = null;
	private List<PayData> mPayDataslist = new ArrayList<PayData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepaid_phone_records);
		// The indicator opened here is closed by either callback of the first request, or by the
		// refresh listener.
		HelpUtils.loading(this);
		uuid = HelpUtils.getValue("user_info", "user_uuid", this);
		//调用获得id和set监听方法
		setupView();
		addListener();
		// Runs after setupView so payAdapter exists when the reply calls notifyDataSetChanged.
		geneItems();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void setupView() {
		payListView = (PullToRefreshListView) findViewById(R.id.pay_listview);
		payListView.setMode(PullToRefreshBase.Mode.BOTH);//上拉下拉
		payAdapter = new PayAdapter(this);
		payListView.setAdapter(payAdapter);

	}

	private void addListener() {
		payListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				HelpUtils.closeLoading();
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Do work to refresh the list here.
					fromTop = true;
					//Start new async task here is called		
					new GetDataTask().execute();
				} else {
					fromEnd = true;
					//Start new async task here is called		
					new GetDataTask().execute();
				}
			}
		});
	}
	/**
	 * 下拉加载事件
	 *
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<PayData>> {
		@Override
		protected List<PayData> doInBackground(Void... params) {
			try {
				if (fromTop) {
					// just initiate the list again
					start = 0;
					geneItems();
					fromTop = false;
				}
				if (fromEnd) {
					// Example: with start at 5, a pull up asks for offset 10; if that page comes
					// back empty, start returns to 5.
					start = start + length;
					geneItems();
					fromEnd = false;
				}
				// The pause delays onPostExecute, so the refresh header stays shown at least one
				// second; it is then hidden whether or not the server has answered.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return mPayDataslist;
		}
		@Override
		protected void onPostExecute(List<PayData> result) {
			payListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * 配置数据
	 */
	public void geneItems() {
		// The request's own offset: start may have moved by the time the reply comes.
		final int offset = start;
		HttpServiceClient.getInstance().getPayOrderInfo(uuid,offset,length, new Callback<PayDataResult>() {

			@Override
			public void failure(RetrofitError arg0) {
				// On failure the indicator is closed and a later page's offset is taken back, so
				// the next pull up asks for it again. The list stays as it was and no message is
				// shown.
				HelpUtils.closeLoading();
				// The start == offset check leaves start alone if a newer pull has already moved
				// it, for example a pull down that reset it to 0.
				if (offset > 0 && start == offset) {
					start = offset - length;
				}
			}

			@Override
			public void success(PayDataResult payResult, Response arg1) {
				// An offset of 0 means a first page, so the earlier records are cleared. Any other
				// offset appends to the current list.
				if(offset == 0){
					mPayDataslist.clear();
				}
				if (payResult.getDatas() != null
						&& payResult.getDatas().size() != 0) {
					for (int i = 0; i < payResult.getDatas().size(); i++) {
						PayData payData = payResult.getDatas().get(i);
						mPayDataslist.add(payData);
					}
					payAdapter.notifyDataSetChanged();
					HelpUtils.closeLoading();
				} else {
					HelpUtils.closeLoading();
					payAdapter.notifyDataSetChanged();
					HelpUtils.showToast(PrepaidPhoneRecordsActivity.this, "已无更多数据加载");
					if (offset > 0 && start == offset) {
						start = offset - length;
					}
				}
			}
		});

	}

	/**
	 * 适配器
	 *
	 */
	public class PayAdapter extends BaseAdapter {

		private Context context;
		private PayData payData = null;

		public PayAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mPayDataslist.size();
		}

		@Override
		public Object getItem(int position) {
			return mPayDataslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each row's id is its position in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused: a new row inflates pay_item and stores its two TextViews in a
			// ViewHolder tag, while a recycled row reads them back from its tag.
			if (convertView == null) {
				convertView = View.inflate(PrepaidPhoneRecordsActivity.this, R.layout.pay_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.textView1);
				holder.account = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			payData = (PayData) getItem(position);

			//设置时间格式
			holder.time.setText(SafeUtils.convertLongToString(
					SafeUtils.getLong(mPayDataslist.get(position).getCreateTime())
							.longValue(), "yyyy-MM-dd HH:mm:ss"));
			//设置价格和消费了几积分(充值花费几元，获得的总积分)
			holder.account.setText("充值了" + mPayDataslist.get(position).getAmount() + "元,总积分：" +mPayDataslist.get(position).getAccount());
			
			return convertView;
		}
	}
	/**
	 * 列表项布局
	 *
	 */
	public class ViewHolder {
		/**
		 * time shows the record's creation time; account shows the amount paid and the total
		 * points.
		 */
		TextView time;
		TextView account;
	}
}
