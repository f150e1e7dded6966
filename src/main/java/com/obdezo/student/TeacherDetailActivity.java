/*
 * Shows one teacher's profile, taken from the shared SystemParams.teacherMap, and lets the student
 * follow or unfollow that teacher or open the teacher's demo answer. initView reads the teacher
 * and fills the avatar, stars and counters. It also fires a follow-status request whose reply
 * picks which of the follow and unfollow buttons to show and reveals the bottom bar. The follower
 * count lives in followCount and is copied into SystemParams.followMap after each successful
 * follow or unfollow, so the next visit to the same teacher shows the adjusted number. Leaving
 * through back() clears teacherMap, so a caller must store the teacher under "teacher" before each
 * start.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.Answer;
import com.obdezo.student.jsonmodel.AnswerDetailsResult;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.jsonmodel.Teacher;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.obdezo.student.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TeacherDetailActivity extends Activity {
	/**
	 * Static, so one loader is shared by every instance; initView hands the current one to
	 * HelpUtils.initImageLoader and keeps whatever it returns.
	 */
	public static ImageLoader mImageLoader ;
	public static DisplayImageOptions options ;
	/**
	 * Root under which the avatar cache folder askmath/usericon is built in initView.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();
	 
	private RoundImageView tdIcon;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private TextView asses;
	private TextView address;
	private TextView answer;
	private TextView follow;
	private TextView profile;
	private TextView name;
	private TextView followText;
	private TextView followCancelText;
	private TextView showDemo;
	/**
	 * Taken from SystemParams.teacherMap in initView; every text and image below is filled from
	 * it.
	 */
	private Teacher teacher ;
	private String uuid ;
	private String teacherUuid ;
	/**
	 * The number shown in the follow TextView; changed by one on each successful follow or
	 * unfollow and written back to SystemParams.followMap.
	 */
	private int followCount ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_detail);
		initView();
	}
	//初始化控件
	private void initView() {
		// Must be present: the next lines call methods on it directly.
		teacher = SystemParams.teacherMap.get("teacher");
		uuid = HelpUtils.getValue("user_info","user_uuid",this);
		teacherUuid = teacher.getUuid();
		HelpUtils.loading(this);
		// Retrofit delivers this callback on the main thread after initView returns, so followText
		// and followCancelText, assigned further down, are already set when it runs. A non-null
		// datas means the student already follows this teacher.
		HttpServiceClient.getInstance().getFollow(uuid, teacherUuid, new Callback<DefaultResult>() {
			@Override
			public void failure(RetrofitError error) {
				HelpUtils.closeLoading();
				HelpUtils.showError(error.getMessage(), TeacherDetailActivity.this, followText,"出错啦!");
			}
			@Override
			public void success(DefaultResult result, Response response) {
				HelpUtils.closeLoading();
				if (result.getDatas() != null) {
					followText.setVisibility(View.GONE);
					followCancelText.setVisibility(View.VISIBLE);
				}else{
					followText.setVisibility(View.VISIBLE);
					followCancelText.setVisibility(View.GONE);
				}
				// Revealed only after a successful status reply; the failure path leaves the bar
				// as the layout set it.
				findViewById(R.id.bottomlayout).setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.td_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		tdIcon =(RoundImageView) findViewById(R.id.td_icon)  ;
		
	    // The avatar cache folder on external storage; checkPathExist runs on it before the loader
	    // is set up with this path.
	    String tempPath =extDir.getPath() + "/askmath"+ "/usericon";
		SafeUtils.checkPathExist(tempPath);
		mImageLoader =HelpUtils.initImageLoader(this,mImageLoader,tempPath);
		options =HelpUtils.getDisplayImageOptions(R.drawable.ic_launcher);
		
		mImageLoader.displayImage(teacher.getIcon(), tdIcon, options);
		
		star1=(ImageView) findViewById(R.id.td_star1);
		star2=(ImageView) findViewById(R.id.td_star2);
		star3=(ImageView) findViewById(R.id.td_star3);
		star4=(ImageView) findViewById(R.id.td_star4);
		star5=(ImageView) findViewById(R.id.td_star5);
		// Fills the first N stars for a star value from "1" to "5"; for example "3" fills star1 to
		// star3. Any other value, including null, leaves all five as the layout draws them.
		if ("1".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
		}else if ("2".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
		}else if ("3".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
		}else if ("4".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
		}else if ("5".equals(teacher.getStar())) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
			star5.setImageResource(R.drawable.star);
		}
		followText = (TextView) findViewById(R.id.follow_text);
		followCancelText = (TextView) findViewById(R.id.follow_cancel_text);
		
		asses=(TextView) findViewById(R.id.td_asses);
		asses.setText(teacher.getRating()+"%");
		address=(TextView) findViewById(R.id.td_address);
		// Built as a leading space, then the grade and the address joined by a slash, in the form
		// " grade/address".
		address.setText(" "+teacher.getGrade()+"/"+teacher.getAddress());
		answer=(TextView) findViewById(R.id.td_answer);
		answer.setText(teacher.getAnswers());
		follow=(TextView) findViewById(R.id.td_follow);
		// A count cached in followMap by an earlier follow or unfollow wins over the teacher's own
		// follows field. For example, with follows "10" and one earlier follow, the map holds 11,
		// so 11 is shown.
		followCount = SystemParams.followMap.get(teacher.getUuid()) == null ? 0:SystemParams.followMap.get(teacher.getUuid());
		if (!SystemParams.followMap.containsKey(teacher.getUuid())) {
			follow.setText(teacher.getFollows());
			// Without a cached entry, the displayed text is the raw follows string and the counter
			// starts from its parsed value.
			followCount = SafeUtils.getInt(teacher.getFollows());
		}else{
			follow.setText(SafeUtils.getString(followCount));
		}
		profile=(TextView) findViewById(R.id.td_profile);
		profile.setText(StringUtils.isBlank(teacher.getProfile())?"暂无个人说明":teacher.getProfile());
		name=(TextView) findViewById(R.id.td_name);
		name.setText(teacher.getName());
		
		findViewById(R.id.follow_teacher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.loading(TeacherDetailActivity.this);
				// On success the count goes up by one and is cached under teacherUuid; any other
				// result code only closes the loader.
				HttpServiceClient.getInstance().followTeacher(uuid, teacherUuid, new Callback<DefaultResult>() {
					@Override
					public void success(DefaultResult result, Response response) {
						HelpUtils.closeLoading();
						if(result.getResultCode() == SystemParams.SUCCESS){
							HelpUtils.showToast(TeacherDetailActivity.this, "关注成功");
							followText.setVisibility(View.GONE);
							followCancelText.setVisibility(View.VISIBLE);
							followCount+=1;
							follow.setText(SafeUtils.getString(followCount));
							SystemParams.followMap.put(teacherUuid, followCount);
						}
					}
					@Override
					public void failure(RetrofitError error) {
						HelpUtils.closeLoading();
						HelpUtils.showError(error.getMessage(), TeacherDetailActivity.this, followText,"出错啦!");
					}
				});
			}
		});
		followCancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.loading(TeacherDetailActivity.this);
				HttpServiceClient.getInstance().cancelFollow(uuid, teacherUuid, new Callback<DefaultResult>() {
					@Override
					public void failure(RetrofitError error) {
						HelpUtils.closeLoading();
						HelpUtils.showError(error.getMessage(), TeacherDetailActivity.this, followText,"出错啦!");
					}
					@Override
					public void success(DefaultResult result, Response response) {
						HelpUtils.closeLoading();
						// Non-success codes return after closing the loader, leaving the buttons
						// and the count as they were.
						if(result.getResultCode() != SystemParams.SUCCESS){
							return;
						}
						HelpUtils.showToast(TeacherDetailActivity.this, "取消关注");
						followText.setVisibility(View.VISIBLE);
						followCancelText.setVisibility(View.GONE);
						// For example, a count of 11 becomes 10 and replaces the cached 11 in
						// followMap.
						followCount-=1;
						follow.setText(SafeUtils.getString(followCount));
						SystemParams.followMap.put(teacherUuid, followCount);
					}
				});
			}
		});
		showDemo=(TextView) findViewById(R.id.showDemo);
		showDemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HelpUtils.loading(TeacherDetailActivity.this);
				HttpServiceClient.getInstance().getTeacherDemo(teacherUuid, new Callback<AnswerDetailsResult>() {
					@Override
					public void success(AnswerDetailsResult result, Response response) {
						HelpUtils.closeLoading();
						if (result.getDatas() == null) {
							HelpUtils.showPopMenu(TeacherDetailActivity.this, showDemo, "老师暂无示范题");
						} else {
							Answer answer = result.getDatas();
							// The answer is handed over through the shared answerDetailMap, and
							// the same key is sent as an intent extra.
							SystemParams.answerDetailMap.put("answerdetailmap", answer);
							Intent intent = new Intent(TeacherDetailActivity.this, AnswerDetailsActivity.class);
							intent.putExtra("answerdetailmap", "answerdetailmap");
							startActivity(intent);
						}
					}
					@Override
					public void failure(RetrofitError error) {
						HelpUtils.closeLoading();
						HelpUtils.showError(error.getMessage(), TeacherDetailActivity.this, showDemo, "查看示范题失败");
					}
				});
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.teacher_detail, menu);
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs back() and Menu is swallowed; both return true, so the system gets no default
		// handling. Other keys go to Activity.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		case KeyEvent.KEYCODE_MENU:
			
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	private void back() {
		this.finish();
		// After this, teacherMap no longer holds the teacher, so reopening the screen needs a
		// fresh entry.
		SystemParams.teacherMap.clear();
	}
}
