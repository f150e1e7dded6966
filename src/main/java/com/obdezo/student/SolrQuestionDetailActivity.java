/*
 * Shows one question's detail page in a WebView, loading HttpServiceClient.detailWebUrl followed
 * by the question_id extra from the launching intent. JavaScript is enabled, and the object
 * exposed as detailByIdListener lets the page read that id back. Both the on-screen back control
 * and the back key finish this activity.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdezo.student.api.HttpServiceClient;

public class SolrQuestionDetailActivity extends Activity {
	private WebView questionDetail;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solr_question_detail);
		initView();
	}

	private void initView() {
		findViewById(R.id.slor_detail_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						back();
					}
				});
		questionDetail = (WebView) findViewById(R.id.solr_question_detail);
		// A plain WebViewClient makes link navigation load inside this WebView instead of going to
		// an external browser.
		questionDetail.setWebViewClient(new WebViewClient());
		questionDetail.getSettings().setJavaScriptEnabled(true);
		questionDetail.addJavascriptInterface(new JavascriptInterface(this),
				"detailByIdListener");
		id = getIntent().getStringExtra("question_id");
		loadUrl(id);
	}

	private void loadUrl(String id) {
		questionDetail.loadUrl(HttpServiceClient.detailWebUrl + id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.solr_question_detail, menu);
		return true;
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context ctx) {
			context = ctx;
		}

		/**
		 * Without this annotation, the method is not visible to page scripts on API 17 and later.
		 */
		@android.webkit.JavascriptInterface
		public String getId() {
			return id;
		}		
	}
	
	private void back() {		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, the menu key is swallowed, and other keys use the default
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			back();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
