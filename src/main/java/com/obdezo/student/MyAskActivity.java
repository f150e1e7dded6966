/*
 * Lists the student's past questions five at a time in a pull-to-refresh list. geneItems requests
 * one page at offset start and, on success, appends it to questionList, which backs the adapter; a
 * reply for offset 0 first clears the list. Pulling from the top resets start to 0 and pulling
 * from the bottom advances it by length, both inside GetDataTask, which also keeps the refresh
 * header up for about a second. A page that comes back empty or fails rolls start back, so the
 * same page is requested again.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.adapter.MyAskListAdapter;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.Question;
import com.obdezo.student.jsonmodel.QuestionHistoryResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//---------------------------我的提问页面

public class MyAskActivity extends Activity {

	private static final String TAG = MyAskActivity.class.getSimpleName();
	private MyAskListAdapter myAskListAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Blank until the user dismisses the pull-down tip; after that "false" is stored and the tip
	 * stays hidden on later visits.
	 */
	private String isFirstIn;
	private RelativeLayout pushdownLayout;
	/**
	 * Offset of the next page. It moves in steps of length (5), as in 0, 5, 10, and moves back by
	 * 5 when a page is empty or fails.
	 */
	private int start = 0;
	private int length = 5;
	public ArrayList<Question> questionList = new ArrayList<Question>();
	private long mExitTime;
	/**
	 * Set on the UI thread in onRefresh, then read and cleared by GetDataTask on its worker
	 * thread.
	 */
	private boolean fromTop = false;
	private boolean fromEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask);
		initView();
	}

	private void initView() {
		pushdownLayout = (RelativeLayout) findViewById(R.id.pushdownLayout);

		isFirstIn = HelpUtils.getValue("user_info", "pushdown_tip", this);
		if (StringUtils.isBlank(isFirstIn)) {
			pushdownLayout.setVisibility(View.VISIBLE);
			pushdownLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pushdownLayout.setVisibility(View.GONE);
					HelpUtils.setValue("user_info", "pushdown_tip", "false",
							MyAskActivity.this);
				}
			});
		}
		// The first page is requested before the list view and adapter are set up; its callback
		// closes this loading indicator.
		HelpUtils.loading(this);
		geneItems();
		myAskListAdapter = new MyAskListAdapter(this, questionList);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_ask_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(myAskListAdapter);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Dismisses the first-load indicator in case the user pulls before that
						// page has arrived.
						HelpUtils.closeLoading();
						// Do work to refresh the list here.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							fromTop = true;
							new GetDataTask().execute();
						} else {
							fromEnd = true;
							new GetDataTask().execute();
						}
					}
				});

	}

	private void geneItems() {
		// 本次请求的偏移,应答到达时 start 可能已变
		final int offset = start;
		HttpServiceClient.getInstance().getQuestionHistoryList(
				HelpUtils.getValue("user_info", "user_uuid", this), offset,
				length, "0", "1", new Callback<QuestionHistoryResult>() {
					@Override
					public void success(QuestionHistoryResult result,
							Response response) {
						if (offset == 0) {
							questionList.clear(); // 下拉的时候清空数据
							SystemParams.dateHeaderMap.clear(); // 日期标题按新列表重新记录
						}

						if (result.getDatas().size() != 0) {
							for (int i = 0; i < result.getDatas().size(); i++) {
								Question qu = result.getDatas().get(i);
								questionList.add(qu);
							}
							myAskListAdapter.notifyDataSetChanged();
							HelpUtils.closeLoading();
						} else {
							HelpUtils.showToast(MyAskActivity.this, "已无更多数据加载");
							HelpUtils.closeLoading();
							// 未取到的后页退回偏移,下次上拉重取
							if (offset > 0 && start == offset) {
								// Example: start is 0, a pull up moves it to 5, and the reply for
								// 5 is empty, so start returns to 0 and the next pull up asks for
								// 5 again. If start no longer equals offset, a newer request has
								// moved it, and it is left alone.
								start = offset - length;
							}
						}

					}

					@Override
					public void failure(RetrofitError error) {
						HelpUtils.closeLoading();
						// Same rollback as for an empty page, so a failed page is requested again
						// on the next pull up.
						if (offset > 0 && start == offset) {
							start = offset - length;
						}
						HelpUtils.showError(error.getMessage(),
								MyAskActivity.this, mListView, "出错啦!");
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 进入系统菜单
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*******************线程*******************/
	private class GetDataTask extends AsyncTask<Void, Void, List<Question>> { // 形参
																				// 中间参数
																				// ，结束参数

		@Override
		protected List<Question> doInBackground(Void... params) {
			// 按刷新方向重新请求数据，并等待一秒后结束刷新
			try {
				if (fromTop) {
					start = 0;
					// geneItems only starts the request, so the page may arrive after this task
					// has finished.
					geneItems();
					fromTop = false;
				}
				if (fromEnd) {
					start = start + length;
					geneItems();
					fromEnd = false;
				}
				// Keeps the refresh header showing for about a second; an interruption of the
				// sleep is swallowed by the empty catch.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return questionList;
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			// Runs on the UI thread and ends the refresh animation, whether or not the page has
			// arrived yet.
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
