/*
 * Lets a student build a question as a chat-style list of typed text and held-to-record voice
 * clips, pick an optional reward, and post every item to the question help service. send() and
 * onTouchEvent each add an entity to mDataArrays for display, and add matching entries to the
 * three parallel profile lists that drive the upload. onTouchEvent runs the recording through
 * start() and stop(), which control the SoundMeter and a self-reposting amplitude poll on
 * mHandler. The done button opens showPopMenu; its reward buttons come back through onClick to set
 * questionPrice, and its confirm button sends one uploadByAsyncHttpClient request per item. When
 * count reaches zero after successful replies, the reward is deducted and a result panel appears;
 * leaving through any exit path deletes the recorded files via delFile.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.chat.ChatMsgEntity;
import com.obdezo.student.chat.ChatMsgViewAdapter;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.SoundMeter;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 学生提问
 */
public class UserAskActivity extends Activity implements OnClickListener {
	private LinearLayout del_re;// 语音删除
	private LinearLayout record;// 语音录制
	/**
	 * File name made from the press time in milliseconds plus ".amr"; the release handling uses it
	 * again to build the clip's full path.
	 */
	private String voiceName;
	/**
	 * startVoiceT is set on press and endVoiceT on a normal release; their difference in whole
	 * seconds is the clip length, e.g. 2600 ms gives 2.
	 */
	private long startVoiceT, endVoiceT;
	private TextView user_ask_btn_rcd;// 语音按钮
	/**
	 * Static, so it is read once when the class loads and shared by every instance.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();// 获取扩展存储设备的文件目录
	/**
	 * Milliseconds between amplitude samples taken by mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private ChatMsgViewAdapter mAdapter;// 消息视图的Adapter
	/**
	 * Backs mAdapter; every add must be followed by notifyDataSetChanged for the list to redraw.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();// 消息对象数组
	private TextView userAskDone;// 完成
	private ListView userAskList;
	private Button mBtnSend;// 发送btn
	private EditText mEditTextContent;// 消息文本
	private RelativeLayout user_ask_text_bottom;// 输入框
	private LinearLayout userAskTip;// 体提示框
	private LinearLayout userAskTip1;// 体提示框
	private boolean isVoiceMode = false;// 输入模式切换
	/**
	 * Only onTouchEvent changes this, and it decides whether an ACTION_DOWN or an ACTION_UP is
	 * acted on, so a release without a started recording is ignored.
	 */
	private int recordState = 1;// 录音状态
	private Handler mHandler = new Handler();// 音频ui
	private boolean isShort = false;// 是否录取时间过短
	private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding,
			voice_rcd_hint_tooshort;
	private View rcChat_popup;// 录音提示
	private SoundMeter mSensor;// 音频操作对象
	private PopupWindow mpopupWindow;// 菜单弹出框
	private String questionUuid;// 问题Uuid
	/**
	 * Holds "1" for a text item and "2" for a voice item, at the same index as profileList.
	 */
	private List<String> profileTypeList = new ArrayList<String>();
	private List<String> profileList = new ArrayList<String>();// 问题list
	/**
	 * Holds "0" for text and the clip length in seconds for voice.
	 */
	private List<String> profileTimeList = new ArrayList<String>();// 时间list
	/**
	 * Set when the confirm button is pressed and lowered by each reply whose resultCode is "200".
	 */
	private int count = 0;// 待上传条数
	int tickCount = 1;
	/**
	 * Read in initView and put on every entity so the adapter can show the user's icon.
	 */
	private String iconUrl = "";// 用户头像
	/**
	 * Holds only voice clip paths; text items never add to it.
	 */
	private List<String> tempFilePath = new ArrayList<String>();// 需删除文件路径
	private List<AsyncHttpResponseHandler> uploadHandlers = new ArrayList<AsyncHttpResponseHandler>();// 上传回调(库只弱引用,在此保留到应答送达)
	/**
	 * Comes from the starting intent and is sent as the "type" field of every upload.
	 */
	private String asktype;
	private TextView findCount;
	private ImageView text, voice;
	AlertDialog mDialog;
	/**
	 * Static, so the value is shared by all instances of this activity.
	 */
	private static int shownCount = 0;
	/****************** 选择悬赏 ******************/
	private Button btn1, btn2, btn3, btn4, btn5, btn6;
	/**
	 * Empty means no reward chosen; otherwise it holds one of "10", "20", "30", "50", "80" or
	 * "100", and it becomes "0" at confirm if still blank.
	 */
	private String questionPrice = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_ask);
		// Keeps the keyboard closed when the screen opens, even though the text box exists.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run first, because initData uses userAskList and iconUrl, which initView
		// sets.
		initView();
		initData();
	}

	private RelativeLayout submitLayout;
	private RelativeLayout bcLayout;

	/**
	 * 初始化控件
	 */
	private void initView() {
		bcLayout = (RelativeLayout) findViewById(R.id.bclayout);
		submitLayout = (RelativeLayout) findViewById(R.id.submitLayout);
		// The submit layout shows at first and is hidden by a tap on itself.
		submitLayout.setVisibility(View.VISIBLE);
		submitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitLayout.setVisibility(View.GONE);
			}
		});
		iconUrl = HelpUtils.getValue("user_info", "user_icon", this);
		userAskTip = (LinearLayout) findViewById(R.id.user_ask_tip);
		userAskTip1 = (LinearLayout) findViewById(R.id.user_ask_tip1);
		// The uuid is sent with every upload and used for the rollback call if an upload fails.
		questionUuid = getIntent().getStringExtra("question_uuid");
		asktype = getIntent().getStringExtra("question_ask_type");

		// One SoundMeter is created here and reused for every recording.
		mSensor = new SoundMeter();
		findViewById(R.id.user_ask_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		userAskList = (ListView) findViewById(R.id.user_ask_list);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.user_ask_sendmessage);
		user_ask_text_bottom = (RelativeLayout) findViewById(R.id.user_ask_text_bottom);
		text = (ImageView) findViewById(R.id.user_ask_ivPopUp);
		text.setOnClickListener(this);
		voice = (ImageView) findViewById(R.id.user_ask_ivPopUp_voice);
		voice.setOnClickListener(this);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		record = (LinearLayout) findViewById(R.id.record);
		user_ask_btn_rcd = (TextView) findViewById(R.id.user_ask_btn_rcd);
		userAskDone = (TextView) findViewById(R.id.user_ask_done);
		userAskDone.setOnClickListener(this);
		findCount = (TextView) findViewById(R.id.find_count);
		findViewById(R.id.ask_again).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Recorded clips are removed before moving on, so none are left behind on storage.
				delFile();
				HelpUtils.skipActivity(UserAskActivity.this, MainTabActivity.class);
			}
		});
		findViewById(R.id.alert_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same cleanup as above, but this opens MainTabActivity with the extra
				// activity_name set to "MSG" and then finishes this screen.
				delFile();
				Intent intent = new Intent(UserAskActivity.this, MainTabActivity.class);
				intent.putExtra("activity_name", "MSG");
				startActivity(intent);
				UserAskActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_ask, menu);
		return true;
	}


	/**
	 * Seeds the list with one entity of type "3" that carries the user icon; it is not added to
	 * profileList, so it is never uploaded.
	 */
	private void initData() {
		ChatMsgEntity entity0 = new ChatMsgEntity();
		entity0.setType("3");
		entity0.setMsgType(false);
		entity0.setUserIcon(iconUrl);
		mDataArrays.add(entity0);
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		userAskList.setAdapter(mAdapter);
	}

	/**
	 * Shows the leave-confirmation layout instead of finishing; the two button listeners are set
	 * again on each call.
	 */
	private void back() {
		bcLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.answeralert_begin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bcLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.answeralert_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cancel button clears the list, deletes the clips and finishes the activity,
				// so the question is dropped without any upload.
				mDataArrays.clear();
				delFile();
				finish();
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		switch (view.getId()) {
		// Switches to voice mode: the keyboard and text bar are hidden, the hold button is shown,
		// and isVoiceMode is set so onTouchEvent starts handling presses.
		case R.id.user_ask_ivPopUp:
			InputMethodManager imm1 = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
			user_ask_text_bottom.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
			user_ask_btn_rcd.setVisibility(View.VISIBLE);
			isVoiceMode = true;
			// The listener consumes nothing; the actual recording is handled in the activity's
			// onTouchEvent.
			user_ask_btn_rcd.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			break;
		// Back to text mode; isVoiceMode false makes onTouchEvent skip all recording logic.
		case R.id.user_ask_ivPopUp_voice:
			user_ask_text_bottom.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			user_ask_btn_rcd.setVisibility(View.GONE);
			isVoiceMode = false;
			break;
		case R.id.user_ask_done:
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			showPopMenu();
			break;
		case R.id.btn_send:
			send();
			break;
		// Each reward case toggles. Tapping a different value selects it and resets the other five
		// backgrounds; tapping the selected value again clears questionPrice to "" and
		// unhighlights that button. Example: button2 then button2 gives "20", then "".
		case R.id.button1:
			if (StringUtils.isBlank(questionPrice) || !questionPrice.equals("10")) {
				questionPrice = "10";
				btn1.setBackgroundResource(R.drawable.xuanshang_click);
				btn2.setBackgroundResource(R.drawable.xuanshang);
				btn3.setBackgroundResource(R.drawable.xuanshang);
				btn4.setBackgroundResource(R.drawable.xuanshang);
				btn5.setBackgroundResource(R.drawable.xuanshang);
				btn6.setBackgroundResource(R.drawable.xuanshang);

			} else {
				questionPrice = "";
				btn1.setBackgroundResource(R.drawable.xuanshang);
			}
			break;
		case R.id.button2:
			if (StringUtils.isBlank(questionPrice) || !questionPrice.equals("20")) {
				questionPrice = "20";
				btn2.setBackgroundResource(R.drawable.xuanshang_click);
				btn1.setBackgroundResource(R.drawable.xuanshang);
				btn3.setBackgroundResource(R.drawable.xuanshang);
				btn4.setBackgroundResource(R.drawable.xuanshang);
				btn5.setBackgroundResource(R.drawable.xuanshang);
				btn6.setBackgroundResource(R.drawable.xuanshang);

			} else {
				questionPrice = "";
				btn2.setBackgroundResource(R.drawable.xuanshang);
			}
			break;
		case R.id.button3:
			if (StringUtils.isBlank(questionPrice) || !questionPrice.equals("30")) {
				questionPrice = "30";
				btn3.setBackgroundResource(R.drawable.xuanshang_click);
				btn2.setBackgroundResource(R.drawable.xuanshang);
				btn1.setBackgroundResource(R.drawable.xuanshang);
				btn4.setBackgroundResource(R.drawable.xuanshang);
				btn5.setBackgroundResource(R.drawable.xuanshang);
				btn6.setBackgroundResource(R.drawable.xuanshang);

			} else {
				questionPrice = "";
				btn3.setBackgroundResource(R.drawable.xuanshang);
			}
			break;
		case R.id.button4:
			if (StringUtils.isBlank(questionPrice) || !questionPrice.equals("50")) {
				questionPrice = "50";
				btn4.setBackgroundResource(R.drawable.xuanshang_click);
				btn2.setBackgroundResource(R.drawable.xuanshang);
				btn3.setBackgroundResource(R.drawable.xuanshang);
				btn1.setBackgroundResource(R.drawable.xuanshang);
				btn5.setBackgroundResource(R.drawable.xuanshang);
				btn6.setBackgroundResource(R.drawable.xuanshang);

			} else {
				questionPrice = "";
				btn4.setBackgroundResource(R.drawable.xuanshang);
			}
			break;
		case R.id.button5:
			if (StringUtils.isBlank(questionPrice) || !questionPrice.equals("80")) {
				questionPrice = "80";
				btn5.setBackgroundResource(R.drawable.xuanshang_click);
				btn2.setBackgroundResource(R.drawable.xuanshang);
				btn3.setBackgroundResource(R.drawable.xuanshang);
				btn4.setBackgroundResource(R.drawable.xuanshang);
				btn1.setBackgroundResource(R.drawable.xuanshang);
				btn6.setBackgroundResource(R.drawable.xuanshang);

			} else {
				questionPrice = "";
				btn5.setBackgroundResource(R.drawable.xuanshang);
			}
			break;
		case R.id.button6:
			// The largest reward, "100", follows the same toggle pattern as the cases above.
			if (StringUtils.isBlank(questionPrice) || !questionPrice.equals("100")) {
				questionPrice = "100";
				btn6.setBackgroundResource(R.drawable.xuanshang_click);
				btn2.setBackgroundResource(R.drawable.xuanshang);
				btn3.setBackgroundResource(R.drawable.xuanshang);
				btn4.setBackgroundResource(R.drawable.xuanshang);
				btn5.setBackgroundResource(R.drawable.xuanshang);
				btn1.setBackgroundResource(R.drawable.xuanshang);
			} else {
				questionPrice = "";
				btn6.setBackgroundResource(R.drawable.xuanshang);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Empty input is ignored, so no blank text item reaches the upload lists.
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setMessage(contString);
			entity.setType("1");
			entity.setMsgType(false);
			entity.setUserIcon(iconUrl);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			// Scrolls to the newest entry.
			userAskList.setSelection(userAskList.getCount() - 1);
			// Adds to all three parallel lists at the same index: the text as content, time "0"
			// and type "1".
			profileList.add(contString);
			profileTimeList.add("0");
			profileTypeList.add("1");
		}
	}

	/**
	 * 录音操作
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without the external storage directory nothing is recorded and the event goes unhandled.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (isVoiceMode) {
			int[] location = new int[2];
			// The button's top-left corner in window coordinates; the press and release checks
			// below compare the event's X and Y with it.
			user_ask_btn_rcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			// recordState is 1 when idle and 2 while recording. A recording starts only on a press
			// below and to the right of the button's top-left corner in the window.
			if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				// A press above or to the left of the button's corner starts nothing, and
				// recordState stays 1.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
					user_ask_btn_rcd.setBackgroundResource(R.drawable.user_ask_voice_bg_click);
					user_ask_btn_rcd.setText("松开结束");
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// The recording hint replaces the loading hint after 100 ms.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							// isShort stops this delayed hint from showing the recording view
							// after a release that came too soon. It is cleared again by the 300
							// ms task below.
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
								del_re.setVisibility(View.GONE);
								record.setVisibility(View.VISIBLE);
							}
						}
					}, 100);
					startVoiceT = System.currentTimeMillis();
					voiceName = startVoiceT + ".amr";
					// start() begins the SoundMeter and schedules the first amplitude poll;
					// recordState 2 then lets the matching ACTION_UP through.
					start(voiceName);
					recordState = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
				// Releasing above the button's top edge discards the clip: recording stops,
				// recordState goes back to 1, and the file at the expected path is deleted, so
				// nothing is added to the lists.
				if (event.getY() < btn_rc_Y && event.getX() > btn_rc_X) {// 放弃录音
					user_ask_btn_rcd.setBackgroundResource(R.drawable.user_ask_voice_bg);
					user_ask_btn_rcd.setText("按住说话");
					rcChat_popup.setVisibility(View.GONE);
					del_re.setVisibility(View.GONE);
					record.setVisibility(View.VISIBLE);
					stop();
					recordState = 1;
					File file = new File(extDir.getPath() + "/askmath/userrecord/" + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					recordState = 1;
					// Integer division truncates, so 999 ms gives 0 and counts as too short, while
					// 1500 ms gives 1.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					// A clip under one second shows the too-short hint for 300 ms and returns
					// early, so it is added to neither the chat list nor the upload lists.
					if (time < 1) {
						isShort = true;
						user_ask_btn_rcd.setBackgroundResource(R.drawable.user_ask_voice_bg);
						user_ask_btn_rcd.setText("按住说话");
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShort = false;
							}
						}, 300);
						return false;
					}
					// A voice entity is type "2"; its message holds the file path and its time
					// holds the length in seconds.
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setType("2");
					entity.setMessage(extDir.getPath() + "/askmath/userrecord/" + voiceName);
					entity.setTime(SafeUtils.getString(time));
					entity.setMsgType(false);
					entity.setUserIcon(iconUrl);
					mDataArrays.add(entity);
					mAdapter.notifyDataSetChanged();
					rcChat_popup.setVisibility(View.GONE);
					user_ask_btn_rcd.setBackgroundResource(R.drawable.user_ask_voice_bg);
					del_re.setVisibility(View.VISIBLE);
					record.setVisibility(View.GONE);
					user_ask_btn_rcd.setText("按住说话");
					String voicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/askmath/userrecord/" + voiceName;
					// The path goes into profileList for upload and into tempFilePath so delFile
					// can remove it later.
					profileList.add(voicePath);
					tempFilePath.add(voicePath);
					profileTypeList.add("2");
					profileTimeList.add(SafeUtils.getString(time));
				}

			}
			// Runs for every event in voice mode, moves included, and also after the press and
			// release handling above, so on those events the settings here take effect last.
			if (event.getY() < btn_rc_Y) {// 上滑到按钮上方, 显示取消
				del_re.setVisibility(View.VISIBLE);
				record.setVisibility(View.GONE);
			} else if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 仍在按钮区域内
				del_re.setVisibility(View.GONE);
				record.setVisibility(View.VISIBLE);
			} else {// 其他情况恢复按钮状态
				user_ask_btn_rcd.setBackgroundResource(R.drawable.user_ask_voice_bg);
				user_ask_btn_rcd.setText("按住说话");
			}
		}
		return super.onTouchEvent(event);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Samples the amplitude, updates the meter image, then schedules itself again, so it repeats
	 * every POLL_INTERVAL ms until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * The sensor is started before the first poll is scheduled, so the first sample comes 300 ms
	 * into the recording.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	@SuppressLint("NewApi")
	private void stop() {
		// Pending runnables are removed before the sensor stops, so no poll runs against a stopped
		// sensor; the meter then returns to the lowest image.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		record.setBackground(getResources().getDrawable(R.drawable.amp1));
	}

	@SuppressLint("NewApi")
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
			record.setBackground(getResources().getDrawable(R.drawable.amp1));
			break;
		case 1:
			record.setBackground(getResources().getDrawable(R.drawable.amp1));
			break;
		case 2:
			record.setBackground(getResources().getDrawable(R.drawable.amp2));
			break;
		case 3:
			record.setBackground(getResources().getDrawable(R.drawable.amp2));
			break;
		case 4:
			record.setBackground(getResources().getDrawable(R.drawable.amp3));
			break;
		case 5:
			record.setBackground(getResources().getDrawable(R.drawable.amp3));
			break;
		case 6:
			record.setBackground(getResources().getDrawable(R.drawable.amp4));
			break;
		case 7:
			record.setBackground(getResources().getDrawable(R.drawable.amp4));
			break;
		case 8:
			record.setBackground(getResources().getDrawable(R.drawable.amp5));
			break;
		case 9:
			record.setBackground(getResources().getDrawable(R.drawable.amp5));
			break;
		case 10:
			record.setBackground(getResources().getDrawable(R.drawable.amp5));
			break;
		case 11:
			record.setBackground(getResources().getDrawable(R.drawable.amp5));
			break;
		default:
			break;
		}
	}

	/**
	 * 上传求助问题
	 */
	private synchronized void uploadByAsyncHttpClient(final String url, File file, final String type, final String profileType, final String profile,
			final String profileTime, final String price) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// A missing or empty file is left out, which is the case for text items, whose file
			// argument is null.
			if (file != null && file.exists() && file.length() > 0) {
				params.put("profile", file);
			}
			params.put("uuid", questionUuid);
			params.put("type", type);
			params.put("contentType", profileType);
			params.put("contentTime", profileTime);
			params.put("content", profile);
			params.put("price", price);
			params.put("userUuid", HelpUtils.getValue("user_info", "user_uuid", this));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			{
				// Runs when the handler is constructed, before the post is issued.
				uploadHandlers.add(this);
			}

			@Override
			public void onStart() {
				Log.v("uploadByAsyncHttpClient", "onStart");
			}

			@Override
			public void onSuccess(String content) {
				Log.v("uploadByAsyncHttpClient", "onSuccess");
				try {
					// A reply without resultCode or resultDesc throws JSONException, which is
					// printed, and count is not lowered.
					JSONObject jo = new JSONObject(content);
					String resultCode = jo.getString("resultCode");
					String resultDesc = jo.getString("resultDesc");
					if (resultCode.equals("200")) {
						// count is the number of requests still waiting for a reply. It is set to
						// profileList.size() before the uploads start. With an empty list, one
						// request is sent while count is 0, so it drops to -1 and is clamped back
						// to 0. The finishing steps below therefore still run once.
						count--;
						if (count < 0) {
							count = 0;
						}
						if (count == 0) {
							// These steps run once, when the last pending request succeeds:
							// loading closes, the numeric reward is taken from
							// TApplication.account, and the static question-list activity instance
							// is finished.
							HelpUtils.closeLoading();
							TApplication.account -= SafeUtils.getInt(questionPrice);
							SolrQuestionListActivity.instance.finish();
							// A non-cancelable dialog showing the loading layout; its content is
							// set after show().
							mDialog = new AlertDialog.Builder(userAskTip.getContext()).create();
							mDialog.show();
							mDialog.setContentView(R.layout.loading);
							mDialog.setCancelable(false);
							// With no teachers found, the alternate tip panel is shown; its two
							// buttons do the same as ask_again and alert_confirm in initView.
							if (SystemParams.teacherCount == 0) {
								userAskTip1.setVisibility(View.VISIBLE);
								mDialog.dismiss();
								findViewById(R.id.ask_again1).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										delFile();
										HelpUtils.skipActivity(UserAskActivity.this, MainTabActivity.class);
									}
								});
								findViewById(R.id.alert_confirm1).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										delFile();
										Intent intent = new Intent(UserAskActivity.this, MainTabActivity.class);
										intent.putExtra("activity_name", "MSG");
										startActivity(intent);
										UserAskActivity.this.finish();
									}
								});
							} else {
								userAskTip.setVisibility(View.VISIBLE);
								// Counts below MINTEACHERCOUNT are shown right away with no
								// animation.
								if (SystemParams.teacherCount < SystemParams.MINTEACHERCOUNT) {
									findCount.setText(SafeUtils.getString(SystemParams.teacherCount));
									mDialog.dismiss();
								} else {
									// shownCount is capped at MAXTEACHERCOUNT. Counts from
									// MINTEACHERCOUNT up to that cap are shown exactly as they
									// are.
									if (SystemParams.teacherCount > SystemParams.MAXTEACHERCOUNT) {
										shownCount = SystemParams.MAXTEACHERCOUNT;
									} else {
										shownCount = SystemParams.teacherCount;
									}
									// Each tick adds one to the field tickCount, which starts at 1 and
									// is never reset here. From the tick where tickCount reaches 3 on,
									// the real shownCount is shown and the loading dialog is closed.
									// Earlier ticks show getRandomNum(10) + (tickCount + 1) * 10; for
									// example, tickCount = 2 gives a value from 30 to 39.
									CountDownTimer countDownTimer = new CountDownTimer(4000L, 1000L) { // 总时长,计时的时间间隔
										@Override
										public void onTick(long millisUntilFinished) {
											tickCount++;
											if (tickCount >= 3) {
												findCount.setText(SafeUtils.getString(shownCount));
												mDialog.dismiss();
											} else {
												findCount.setText(getRandomNum(10) + (tickCount + 1) * 10 + "");
											}
										}

										@Override
										public void onFinish() {
											HelpUtils.closeLoading();
										}
									};
									countDownTimer.start();
								}
							}
						}
					} else {
						// A non-200 code shows the server's resultDesc and leaves count unchanged,
						// so the finishing steps do not run for that reply.
						HelpUtils.showPopMenu(UserAskActivity.this, mBtnSend, resultDesc);// 失败
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Every failing request closes loading, shows an error, and sends its own rollback
				// call for questionUuid; the rollback result is ignored.
				Log.e("uploadByAsyncHttpClient", "onFailure error : " + error.toString() + "content : " + content);
				HelpUtils.closeLoading();
				HelpUtils.showPopMenu(UserAskActivity.this, user_ask_btn_rcd, "求助失败,系统内部错误");// 失败
				HttpServiceClient.getInstance().rollBackQuestionStatus(questionUuid, new Callback<DefaultResult>() {

					@Override
					public void success(DefaultResult arg0, Response arg1) {
					}

					@Override
					public void failure(RetrofitError arg0) {
					}

				});
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure, so the loading indicator closes even when
				// JSON parsing fails.
				Log.v("uploadByAsyncHttpClient", "onFinish");
				HelpUtils.closeLoading();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing; back goes through the confirmation layout
		// instead of finishing directly.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Deletes each recorded clip path; the delete results are ignored and the list is not cleared.
	 */
	private void delFile() {
		if (tempFilePath.size() > 0) {
			for (String str : tempFilePath) {
				File file = new File(str);
				file.delete();
			}
		}
	}

	/**
	 * Returns an int from 0 to max - 1; for example, max 10 gives 0 to 9.
	 */
	private static int getRandomNum(int max) {
		return (int) (Math.random() * max);

	}

	private void showPopMenu() {
		// A new view is inflated on every call, so btn1 to btn6 are rebound to fresh buttons each
		// time the menu opens.
		View view = View.inflate(this, R.layout.userask_tip, null);
		Button userask_confirm = (Button) view.findViewById(R.id.userask_confirm);
		Button userask_cancel = (Button) view.findViewById(R.id.userask_cancel);
		TextView myaccount = (TextView) view.findViewById(R.id.myaccount);
		// Shows the current points balance that a successful upload deducts from.
		myaccount.setText("我的积分: " + TApplication.account);
		userask_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mpopupWindow.dismiss();
			}
		});
		btn1 = (Button) view.findViewById(R.id.button1);
		btn2 = (Button) view.findViewById(R.id.button2);
		btn3 = (Button) view.findViewById(R.id.button3);
		btn4 = (Button) view.findViewById(R.id.button4);
		btn5 = (Button) view.findViewById(R.id.button5);
		btn6 = (Button) view.findViewById(R.id.button6);

		userask_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StringUtils.isBlank(questionPrice)) {
					questionPrice = "0";
				}
				// profileList, profileTimeList and profileTypeList are parallel lists. Index i
				// refers to the same item in all three, so anything that adds an item must add to
				// all three in the same order. Each item becomes its own request.
				if (profileList.size() > 0) {
					// count is set to the full total before any request goes out, so each reply
					// decrements from that total; for example, three items need three "200"
					// replies.
					count = profileList.size();
					HelpUtils.loading(UserAskActivity.this);
					for (int i = 0; i < profileList.size(); i++) {
						// A voice item sends its file with empty content; a text item sends its
						// text as content and no file.
						if ("2".equals(profileTypeList.get(i))) {
							uploadByAsyncHttpClient(HttpServiceClient.questionHelpUrl, new File(profileList.get(i)), asktype, "2", "", profileTimeList.get(i),
									questionPrice);
						} else {
							uploadByAsyncHttpClient(HttpServiceClient.questionHelpUrl, null, asktype, "1", profileList.get(i), profileTimeList.get(i),
									questionPrice);
						}
					}
					SystemParams.dateHeaderMap.clear();
				} else {
					// With no items, one request is still sent with empty content fields, so a
					// reward-only question is posted.
					uploadByAsyncHttpClient(HttpServiceClient.questionHelpUrl, null, asktype, "", "", "", questionPrice);
				}
				// Closes after the requests are queued; their replies arrive later through the
				// handlers.
				mpopupWindow.dismiss();
			}
		});
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		// The popup is built once and reused; only its content view is replaced on later calls.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			// A background drawable together with outside touch lets a tap outside the popup
			// dismiss it.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		// Shown at the bottom of the window that holds mBtnSend, filling the screen.
		mpopupWindow.showAtLocation(mBtnSend, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
}
