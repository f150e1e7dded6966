/*
 * Shows the result of a question search. The top half is the cropped photo read from
 * askmath/imgcrop/temp_crop.jpg under external storage. Below it, a WebView loads
 * HttpServiceClient.solrWebUrl plus the question_uuid extra. Tapping the photo opens
 * AskImageShowActivity, and the page can call back through detailListener to open
 * SolrQuestionDetailActivity for a chosen id. ask_all first calls getOnlineTeacherCount and ask_my
 * first calls getMyFollowsCount; each stores the count in SystemParams.teacherCount and opens
 * UserAskActivity with the uuid, creation time and ask type "1" or "2". A loading indicator stays
 * up until the page finishes.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.TeacherCount;
import com.obdezo.student.jsonmodel.TeacherCountResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SystemParams;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SolrQuestionListActivity extends Activity {

	private ImageView questionImg;
	/**
	 * Static, so it is evaluated once when the class is first loaded and shared by every instance.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();
	private Bitmap bitmap;
	/**
	 * Set in initView to the most recently created instance, so other code can reach this activity
	 * statically.
	 */
	public static SolrQuestionListActivity instance;
	private WebView questionList;
	private TextView solrResultText;
	private String questionUuid, questionCreatetime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solr_question_list);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.solr_question_list, menu);
		return true;
	}

	private void initView() {
		instance = this;

		questionImg = (ImageView) findViewById(R.id.question_img);

		// decodeFile returns null when the file is missing or cannot be decoded, and
		// setImageBitmap(null) then shows no image.
		bitmap = BitmapFactory.decodeFile(extDir.getPath() + "/askmath/"
				+ "imgcrop" + "/" + "temp_crop.jpg");
		questionImg.setImageBitmap(bitmap);

		questionImg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SolrQuestionListActivity.this,
						AskImageShowActivity.class);
				i.putExtra(
						"askimglocal",
						extDir.getPath() + "/askmath/" + "imgcrop" + "/"
								+ "temp_crop.jpg");
				startActivity(i);
			}
		});
		
		// Both extras are forwarded unchanged to UserAskActivity by the two ask buttons, and the
		// uuid also builds the search page URL.
		questionUuid = getIntent().getStringExtra("question_uuid");
		questionCreatetime = getIntent().getStringExtra("question_createtime");
		
		solrResultText = (TextView)findViewById(R.id.solr_result_text);
		
		findViewById(R.id.slor_back).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
		
		findViewById(R.id.ask_all).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				HttpServiceClient.getInstance().getOnlineTeacherCount(
						new Callback<TeacherCountResult>() {

							@Override
							public void success(
									TeacherCountResult result, Response arg1) {
								TeacherCount teacherCount = result
										.getDatas();
								// A null body or a zero count both record 0, and navigation to
								// UserAskActivity happens either way.
								if(teacherCount==null || teacherCount.getCount() == 0){
									SystemParams.teacherCount = 0;
								}else{
									SystemParams.teacherCount = teacherCount
											.getCount();
								}	
								Intent i = new Intent(SolrQuestionListActivity.this, UserAskActivity.class);
								i.putExtra("question_uuid", questionUuid);
								i.putExtra("question_ask_type", "1");
								i.putExtra("question_createtime", questionCreatetime);
								startActivity(i);
							}

							@Override
							public void failure(RetrofitError arg0) {
								HelpUtils.showError(arg0.getMessage(), SolrQuestionListActivity.this, findViewById(R.id.ask_all), "出错啦!");
							}
						});				
			}
		});
		
		findViewById(R.id.ask_my).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The user id comes from the "user_uuid" value that RegisterActivity saves after a
				// successful registration.
				HttpServiceClient.getInstance().getMyFollowsCount(HelpUtils.getValue("user_info", "user_uuid", SolrQuestionListActivity.this), new Callback<TeacherCountResult>() {
					@Override
					public void success(TeacherCountResult result,
							Response arg1) {
						TeacherCount teacherCount = result
								.getDatas();
						// With no followed teachers, only a pop-up is shown;
						// SystemParams.teacherCount is left unchanged and no screen opens.
						if(teacherCount==null || teacherCount.getCount() == 0){
							HelpUtils.showPopMenu(SolrQuestionListActivity.this, findViewById(R.id.ask_all), "您还没有关注老师哦,先关注自己心仪的老师吧");
						}else{
							SystemParams.teacherCount = teacherCount
									.getCount();
							Intent i = new Intent(SolrQuestionListActivity.this, UserAskActivity.class);
							i.putExtra("question_uuid", questionUuid);
							i.putExtra("question_ask_type", "2");
							i.putExtra("question_createtime", questionCreatetime);
							startActivity(i);
						}
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						HelpUtils.showError(arg0.getMessage(), SolrQuestionListActivity.this, findViewById(R.id.ask_all), "出错啦!");
					}
				});			
			}
		});
		
		questionList = (WebView)findViewById(R.id.solr_question_list);
		questionList.getSettings().setJavaScriptEnabled(true);
		questionList.addJavascriptInterface(new JavascriptInterface(this),
				"detailListener");
		// Loading starts asynchronously, so the client set below is in place before the page
		// finishes and its onPageFinished can close the indicator.
		questionList.loadUrl(HttpServiceClient.solrWebUrl + questionUuid);
		HelpUtils.loading(this);
		
		questionList.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {  
            	// The result heading is set only once the page has finished loading.
            	solrResultText.setText("搜索到的相似题");
            	HelpUtils.closeLoading();
            }                 
        });
	}
	
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context ctx) {
			context = ctx;
		}

		/**
		 * Lets the page read the uuid that built its URL.
		 */
		@android.webkit.JavascriptInterface
		public String getId() {
			return questionUuid;
		}

		/**
		 * Page scripts call this method on the WebView's bridge thread, not the UI thread. It only
		 * starts an activity with the chosen id as "question_id".
		 */
		@android.webkit.JavascriptInterface
		public void openDetailById(String id) {			
			Intent i = new Intent(SolrQuestionListActivity.this, SolrQuestionDetailActivity.class);
			i.putExtra("question_id", id);
			startActivity(i);
		}
	}
	
	/**
	 * Back does not just finish this activity; it goes to MainTabActivity through
	 * HelpUtils.skipActivity.
	 */
	private void back() {		
		HelpUtils.skipActivity(SolrQuestionListActivity.this, MainTabActivity.class);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the slor_back control, the menu key is consumed,
		// and other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			back();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
}
