/*
 * Shows the web page whose address arrives in the intent extra "url" inside a WebView, with a back
 * control that finishes the activity. A loading indicator is opened when the page is requested and
 * closed by the WebViewClient's onPageFinished callback.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obdezo.student.utils.HelpUtils;

/**
 * support webview.
 * All need for webview is that the string has full url with http.
 */
public class MyWebViewActivity extends Activity {

	private WebView wv_help;
	private RelativeLayout help_goback;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		url = getIntent().getStringExtra("url");
		help_goback = (RelativeLayout) findViewById(R.id.help_goback);
		help_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wv_help = (WebView) findViewById(R.id.wv_help);
		// LOAD_NO_CACHE makes the view fetch content from the network rather than from its cache,
		// so each opening asks for the current page.
		wv_help.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (wv_help != null) {
			wv_help.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					HelpUtils.closeLoading();
				}
			});

			loadUrl(url);
		}
	}

	/**
	 * 加载URL
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		if (wv_help != null) {
			wv_help.loadUrl(url);
			HelpUtils.loading(this);
			wv_help.reload();
			
		}
	}
}
