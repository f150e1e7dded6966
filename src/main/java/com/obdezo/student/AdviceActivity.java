/*
 * Feedback form: the submit button trims both fields and sends them with addAdvice only if neither
 * is blank. Success shows a thank-you toast and closes the screen. A failure shows the error
 * through HelpUtils, and incomplete input shows a popup.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdviceActivity extends Activity {

	private Button ok;
	private EditText content, qq;
	private String contentStr, qqStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initData() {
		ok = (Button) findViewById(R.id.btn_advice_ok);
		content = (EditText) findViewById(R.id.et_advice_context);
		qq = (EditText) findViewById(R.id.et_advice_qq);

		findViewById(R.id.goback).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 提交建议
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loading is shown before validation, so the incomplete-input branch must close it
				// too.
				HelpUtils.loading(AdviceActivity.this);
				contentStr = content.getText().toString().trim();
				qqStr = qq.getText().toString().trim();
				// Both fields are required; text made only of spaces counts as blank after trim.
				if (!StringUtils.isBlank(contentStr)
						&& !StringUtils.isBlank(qqStr)) {
					// Sends the QQ value first, then the content.
					HttpServiceClient.getInstance().addAdvice(qqStr,
							contentStr, new Callback<DefaultResult>() {

								// Any response that reaches success closes the screen; the
								// result's contents are not checked.
								public void success(DefaultResult result,
										Response response) {
									HelpUtils.closeLoading();
									HelpUtils.showToast(AdviceActivity.this,
											"提交成功，感谢您的建议");
									finish();
								}

								public void failure(RetrofitError error) {
									HelpUtils.closeLoading();
									// Passes the Retrofit error message along with a fallback text
									// and the submit button as the popup anchor.
									HelpUtils.showError(error.getMessage(),
											AdviceActivity.this, ok, "出错啦!");
								}
							});
				} else {
					HelpUtils.showPopMenu(AdviceActivity.this, ok, "请填写完整的信息");
					HelpUtils.closeLoading();
				}
			}
		});
	}
}
