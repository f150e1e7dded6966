/*
 * Shows a paged, pull-to-refresh list of teachers fetched from the server, optionally filtered by
 * grade and address. The static geneItems requests one page at the shared offset start and, in its
 * callback, clears or extends the shared teacherList and refreshes the adapter. Pull gestures run
 * GetDataTask, which resets start to 0 or advances it by length before requesting. The static
 * handler reacts to MSG_NOTIFY by reading the two filter labels and starting again from offset 0.
 * State lives in static fields so the handler and the callbacks can reach the views and the list.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class AllTeachersActivity extends Activity implements View.OnClickListener {
	/**
	 * Offset of the most recently requested page; it moves in steps of length and is rolled back
	 * by the callback when a later page comes back empty or fails.
	 */
	private static int start=0;
	private static int length=5;
	private static LinearLayout all_layout;
	private static TeachersListAdapter teachersListAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Set in onCreate and used as the Context for the toasts and error display in the geneItems
	 * callbacks.
	 */
	public static AllTeachersActivity allTeachersActivity;
	/**
	 * fromTop and fromEnd are set by the refresh listener and cleared by GetDataTask once it has
	 * acted on them.
	 */
	private boolean fromTop = false;
	private boolean fromEnd = false;
	private long mExitTime;
	public static ArrayList<Teacher> teacherList=new ArrayList<Teacher>();
	public static TextView teacher_grade;
	public static TextView teacher_address;
	public static int MSG_NOTIFY=1;
	/**
	 * imei may be null when getDeviceId returns null; the self-filter in geneItems checks for
	 * that.
	 */
	private static String grade,address,username,imei="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_teachers);
		imei=((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		allTeachersActivity = this;
		initView();
	}
	
	private void initView() {
		username=HelpUtils.getValue("user_info", "user_name", this);
		all_layout=(LinearLayout) findViewById(R.id.all_layout);
		all_layout.setOnClickListener(this);
		teacher_grade=(TextView) findViewById(R.id.teacher_grade);
		teacher_grade.setOnClickListener(this);
		teacher_address=(TextView) findViewById(R.id.teacher_address);
		teacher_address.setOnClickListener(this);
		// Static values outlive the activity instance, so offset and filters are reset here before
		// the first request.
		start=0;grade="";address="";
		geneItems("","");
		teachersListAdapter = new TeachersListAdapter(this,
				teacherList);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.teachers_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(teachersListAdapter);
		// BOTH lets the list be pulled from the top to reload and from the bottom to load the next
		// page; the listener tells them apart by getCurrentMode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						HelpUtils.closeLoading();
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							fromTop = true;
							new GetDataTask().execute();
						} else {
							fromEnd = true;
							new GetDataTask().execute();
						}

					}
				});
		// The loading indicator is closed by the geneItems callbacks, or at the start of a refresh
		// gesture.
		HelpUtils.loading(HomeTeachersActivity.instance);
	}
	
	/**
	 * A top pull sets start to 0, clears SystemParams.followMap and reloads the first page; a
	 * bottom pull advances start by length, e.g. 0 to 5, and requests that page. Because of the
	 * one-second sleep, onRefreshComplete runs at least a second after the pull, independent of
	 * the network reply, which geneItems handles itself; the returned list is not used.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Teacher>> {
		@Override
		protected List<Teacher> doInBackground(Void... arg0) {
			try {
				if (fromTop) {
					start=0;
					geneItems(grade,address);
					SystemParams.followMap.clear();
					fromTop=false;
				}
				if (fromEnd) {
					start+=length;
					geneItems(grade,address);
					fromEnd=false;
				}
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_teachers, menu);
		return true;
	}
	
	/**
	 * A label still showing its default text becomes an empty filter. all_layout is shown when at
	 * least one filter is set and hidden when neither is. start is reset to 0 so the reply
	 * replaces the list.
	 */
	public static Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==MSG_NOTIFY){
				HelpUtils.loading(HomeTeachersActivity.instance);
				grade=teacher_grade.getText().toString();
				address=teacher_address.getText().toString();
				start=0;length=5;
				if(grade.equals("年级")&&!address.equals("地区")){
					grade="";
					all_layout.setVisibility(View.VISIBLE);
					geneItems(grade,address);
				}else if(!grade.equals("年级")&&address.equals("地区")){
					address="";
					all_layout.setVisibility(View.VISIBLE);
					geneItems(grade, address);
				}else if(!grade.equals("年级")&&!address.equals("地区")){
					all_layout.setVisibility(View.VISIBLE);
					geneItems(grade, address);
				}else{
					all_layout.setVisibility(View.GONE);
					grade="";address="";
					geneItems(grade,address);
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
			case R.id.teacher_grade:
				intent = new Intent(this, GradeActivity.class);
				intent.putExtra("activity_name", "allteacher");
				startActivity(intent);
				break;
			case R.id.teacher_address:
				intent= new Intent(this,AddressActivity.class);
				intent.putExtra("activity_name", "allteacher");
				startActivity(intent);
				break;
			 // Restoring both default labels makes the handler take its last branch: filters
			 // cleared, all_layout hidden, first page reloaded.
			 case R.id.all_layout:
				 teacher_grade.setText("年级");
				 teacher_address.setText("地区");
				 handler.sendEmptyMessage(MSG_NOTIFY);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Issues one asynchronous page request for the given filters at the current start and length;
	 * every list change happens in the callback.
	 */
	private static void geneItems(String grade,String address) {
		// The request's own offset: start may have moved by the time the reply comes.
		final int offset=start;
		HttpServiceClient.getInstance().getAllTeachersList(grade,address,offset,length,
				new Callback<TeacherResult>() {
					@Override
					public void success(TeacherResult teacherResult, Response arg1) {
						// A request with offset 0 replaces the list; any later page is appended to
						// the rows already shown, and one that brings nothing takes its offset back.
						if(offset==0 ) teacherList.clear();
						if(teacherResult.getDatas()==null||teacherResult.getDatas().size()==0){
							// Rolls back only if no newer request has moved start since; e.g.
							// start 10 with an empty reply for offset 10 sets start to 5, so the
							// next bottom pull asks for 10 again.
							if(offset>0&&start==offset) start=offset-length;
							HelpUtils.closeLoading();
							teachersListAdapter.notifyDataSetChanged();
							HelpUtils.showToast(allTeachersActivity, "已无更多数据加载");
						}else{
							for(int i=0;i<teacherResult.getDatas().size();i++){
								Teacher teacher=teacherResult.getDatas().get(i);
								// Skips teachers whose login name equals the current user's or
								// whose IMEI matches this device's, so a page may add fewer rows
								// than length.
								if(!username.equals(teacher.getLoginName())&&(imei==null||!imei.equals(teacher.getImei()))){
									teacherList.add(teacher);
								}
							}
							teachersListAdapter.notifyDataSetChanged();
							HelpUtils.closeLoading();
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						HelpUtils.closeLoading();
						// Same rollback rule as for an empty page, so a failed bottom pull can be
						// retried at the same offset.
						if(offset>0&&start==offset) start=offset-length;
						HelpUtils.showError(arg0.getMessage(),
								allTeachersActivity, teacher_grade, "出错啦!");
					}
				});
	}
	
	//屏蔽MENU键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms to exit; the first shows a toast and records the
		// time. Menu is consumed without action; other keys get default handling.
		boolean istrue = true;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				istrue = true;
				Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Ends the whole process, not only this activity.
				System.exit(0);
			}
		} else if(keyCode==KeyEvent.KEYCODE_MENU){
			istrue = true;
		}else{
			istrue = super.onKeyDown(keyCode,event);
		}
		return istrue;
	}

}
