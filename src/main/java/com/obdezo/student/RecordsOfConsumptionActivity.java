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
import com.obdezo.student.jsonmodel.BuyData;
import com.obdezo.student.jsonmodel.BuyDataResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 消费记录
 * 列表
 */
public class RecordsOfConsumptionActivity extends Activity {

	private PullToRefreshListView buy_ListView;
	private String uuid;
	/**
	 * Offset and page size sent to the server. Pulling up moves start on by length (0, 5, 10), and
	 * pulling down sets it back to 0. Both are per instance, so reopening the screen starts from
	 * the first page.
	 */
	int start = 0;
	int length = 5;
	
	private boolean fromTop = false;
	private boolean fromEnd = false;
	private List<BuyData> mbuyDataslist = new ArrayList<BuyData>();
	private BuyAdapter buyAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_of_consumption);
		// The loading indicator is shown before the first request, and the callback closes it on
		// both success and failure.
		HelpUtils.loading(this);
		uuid = HelpUtils.getValue("user_info", "user_uuid", this);
		//获得各个控件
		setupView();
		//放置监听
		addListener();
		geneItems();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void setupView() {
		buy_ListView = (PullToRefreshListView) findViewById(R.id.buy_listview);
		buy_ListView.setMode(PullToRefreshBase.Mode.BOTH);//上拉下拉控件
		buyAdapter = new BuyAdapter(this);
		buy_ListView.setAdapter(buyAdapter);

	}

	private void addListener() {
		//设置下拉监听事件
		buy_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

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
	private class GetDataTask extends AsyncTask<Void, Void, List<BuyData>> {

		@Override
		protected List<BuyData> doInBackground(Void... params) {
			try {
				if (fromTop) {
					// just initiate the list again
					start = 0;
					geneItems();
					fromTop = false;
				}
				if (fromEnd) {
					start = start + length;
					geneItems();
					fromEnd = false;
				}
				// The real work happens in the request callback, so this fixed one second pause is
				// what decides when the refresh header disappears.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return mbuyDataslist;
		}
		@Override
		protected void onPostExecute(List<BuyData> result) {
			buy_ListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * 数据配置
	 */
	public void geneItems() {
		// The request's own offset: start may have moved by the time the reply comes.
		final int offset = start;
		HttpServiceClient.getInstance().getRecordsOfConsumption(uuid,offset,length, new Callback<BuyDataResult>() {
			
			// A failed request closes the indicator and takes a later page's offset back, so the
			// next pull up asks for it again. The records already shown are kept and nothing is
			// reported to the user.
			@Override
			public void failure(RetrofitError arg0) {
				HelpUtils.closeLoading();
				if (offset > 0 && start == offset) {
					start = offset - length;
				}
			}

			@Override
			public void success(BuyDataResult buyResult, Response arg1) {
				// An offset of 0 replaces the whole list with the first page. Any other value adds
				// the new records after the existing ones.
				if(offset == 0){
					mbuyDataslist.clear();
				}
				if (buyResult.getDatas() != null
						&& buyResult.getDatas().size() != 0) {
					for (int i = 0; i < buyResult.getDatas().size(); i++) {
						BuyData buyData = buyResult.getDatas().get(i);
						mbuyDataslist.add(buyData);
					}
					buyAdapter.notifyDataSetChanged();
					HelpUtils.closeLoading();
				} else {
					// When the page is null or empty, the list keeps its rows, a no-more-data
					// toast is shown and a later page's offset is taken back.
					HelpUtils.closeLoading();
					buyAdapter.notifyDataSetChanged();
					HelpUtils.showToast(RecordsOfConsumptionActivity.this, "已无更多数据加载");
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
	public class BuyAdapter extends BaseAdapter {

		private Context context;
		private BuyData buyData = null;
		
		public BuyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mbuyDataslist.size();
		}

		@Override
		public Object getItem(int position) {
			return mbuyDataslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no view is offered for reuse. Otherwise the
			// ViewHolder stored in the tag is used.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(RecordsOfConsumptionActivity.this, R.layout.pay_buy_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.textView1);
				holder.account = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row shows the creation time as "yyyy-MM-dd HH:mm:ss", the points spent, and the
			// remaining point balance.
			buyData = (BuyData) getItem(position);

			//设置时间格式
			holder.time.setText(SafeUtils.convertLongToString(
					SafeUtils.getLong(mbuyDataslist.get(position).getCreateTime())
							.longValue(), "yyyy-MM-dd HH:mm:ss"));
			//设置消费的积分和积分余额
			holder.account.setText("消费了" + mbuyDataslist.get(position).getPoint() + "积分,积分余额："+mbuyDataslist.get(position).getAccount() + "分");
			
			return convertView;
		}
	}

	
	/**
	 * 列表项布局
	 */
	public class ViewHolder {
		/**
		 * Holds the two TextViews of pay_buy_item, so each inflated row looks them up only once.
		 */
		TextView time;
		TextView account;
	}

	


}
