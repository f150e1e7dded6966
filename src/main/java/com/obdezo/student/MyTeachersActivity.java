package com.obdezo.student;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.student.adapter.TeachersListAdapter;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.Teacher;
import com.obdezo.student.jsonmodel.TeacherResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SystemParams;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the teachers the user follows, five per page. A pull down reloads from the first page and
 * a pull up fetches the next page.
 */
public class MyTeachersActivity extends Activity {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	/**
	 * The adapter, start, length and teacherList are static; a new instance of this activity sets
	 * start back to 0 so that it shows the first page again.
	 */
	private static TeachersListAdapter teachersListAdapter;
	private String uuid;
	private static int start = 0;
	private static int length = 5;
	public static ArrayList<Teacher> teacherList = new ArrayList<Teacher>();

	private boolean fromTop = false;
	private boolean fromEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_teachers);
		initView();

	}

	/**
	 * 加载视图
	 */
	private void initView() {
		uuid = HelpUtils.getValue("user_info", "user_uuid", this);
		start = 0;
		// geneItems returns before its reply arrives, and the callback runs later on the main
		// thread, after teachersListAdapter has been assigned below.
		geneItems();

		teachersListAdapter = new TeachersListAdapter(this,teacherList);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myteachers_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(teachersListAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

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
		HelpUtils.loading(HomeTeachersActivity.instance);
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Teacher>> {

		@Override
		protected List<Teacher> doInBackground(Void... params) {
			try {
				if (fromTop) {
					// just initiate the list again
					start = 0;
					geneItems();
					SystemParams.followMap.clear();
					fromTop = false;
				}
				if (fromEnd) {
					// Each pull up moves the offset on by one page: 0, then 5, then 10. geneItems
					// reads start when it builds the request.
					start = start + length;
					geneItems();
					fromEnd = false;
				}

				// The request finishes in its own callback, so the refresh header is hidden after
				// this one second pause, not when the data arrives.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return teacherList;
		}

		@Override
		protected void onPostExecute(List<Teacher> result) {
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 数据配置
	 */
	private void geneItems() {
		// The request's own offset: start may have moved by the time the reply comes.
		final int offset = start;
		HttpServiceClient.getInstance().getFollowTeachersList(uuid,offset,length,new Callback<TeacherResult>() {

			@Override
			public void success(TeacherResult teacherResult, Response response) {
				// An offset of 0 means a fresh first page, so the old rows are dropped. Later pages
				// are appended; one that brings nothing takes its offset back.
				if(offset == 0){
					teacherList.clear();
				}
				if (teacherResult.getDatas() != null
						&& teacherResult.getDatas().size() != 0) {
					for (int i = 0; i < teacherResult.getDatas().size(); i++) {
						Teacher teacher = teacherResult.getDatas().get(i);
						teacherList.add(teacher);
					}
					teachersListAdapter.notifyDataSetChanged();
					HelpUtils.closeLoading();
				} else {
					HelpUtils.closeLoading();
					teachersListAdapter.notifyDataSetChanged();
					HelpUtils.showToast(MyTeachersActivity.this, "已无更多数据加载");
					if (offset > 0 && start == offset) {
						start = offset - length;
					}
				}
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				HelpUtils.closeLoading();
				if (offset > 0 && start == offset) {
					start = offset - length;
				}
				HelpUtils.showError(error.getMessage(), MyTeachersActivity.this,mPullToRefreshListView, "出错啦!");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_teachers, menu);
		return true;
	}

}
