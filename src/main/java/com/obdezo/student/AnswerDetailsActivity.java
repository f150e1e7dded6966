/*
 * Shows one answered question as a chat-style list, lets the student rate the teacher's answer
 * with one to five stars, and then offers sharing to WeChat. onCreate runs initView, which wires
 * the buttons and picks the mode, and then initData, which turns the split profile strings of the
 * Answer into list rows. Both read the same Answer, taken from the static
 * SystemParams.answerDetailMap. The star taps in onClick keep the isSelect flags and assessCount
 * in step, and assess sends that count to the server. Sharing runs showPopMenu, then share, then
 * wechatShare, whose background download hands off to the main-thread handler that sends the
 * request and calls addVoucher.
 */
package com.obdezo.student;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.chat.ChatMsgEntity;
import com.obdezo.student.chat.ChatMsgViewAdapter;
import com.obdezo.student.jsonmodel.Answer;
import com.obdezo.student.jsonmodel.AnswerDetailsResult;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.share.ImageService;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnswerDetailsActivity extends Activity implements OnClickListener{
	
	private ListView answerDetailList;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Rows for the list in display order: the question image first, then the question entries,
	 * then the answer entries.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	
	/**
	 * Read from the static map in initView and used without a null check there and in initData, so
	 * the entry must be stored before this activity starts.
	 */
	private Answer answer;
	private TextView answerDetailTitle;
	
	private String userIcon;//用户头像
	
	private ImageView star1,star2,star3,star4,star5;
	/**
	 * The selected stars always form a run from star 1 upward, and onClick keeps each flag
	 * matching the drawable shown on its star.
	 */
	private boolean isSelect1=false;
	private boolean isSelect2=false;
	private boolean isSelect3=false;
	private boolean isSelect4=false;
	private boolean isSelect5=false;
	/**
	 * Number of selected stars, from 0 to 5. It is sent to the server as the rating.
	 */
	private int assessCount=0;
	
	private Button share;
	
	private RelativeLayout assessCommitLayout;
	
	/**
	 * Created on the first showPopMenu call and then reused; each later call only swaps in a newly
	 * inflated content view.
	 */
	private PopupWindow mpopupWindow;
	private ImageView wxFriend;
	private ImageView wxTimeline;
	private IWXAPI wxApi;
	private WXMediaMessage wxMessage;
	/**
	 * Built on the main thread in wechatShare and sent later from the handler once the thumbnail
	 * has arrived.
	 */
	private Req req;
	
	private TextView teacher_answer_back;
	/**
	 * Any non-blank extra under "answerdetailmap" puts the screen into read-only demo mode in
	 * initView.
	 */
	private String teacherDemo="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_details);
		initView();
		initData();
	}
	
	private void initView(){
		findViewById(R.id.answerdetails_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		assessCommitLayout=(RelativeLayout) findViewById(R.id.assess_commit_layout);
		share=(Button) findViewById(R.id.btn_share);
		userIcon=HelpUtils.getValue("user_info", "user_icon", this);//用户头像
		answer= SystemParams.answerDetailMap.get("answerdetailmap");//聊天数据
		answerDetailList=(ListView) findViewById(R.id.answerdetail_list);
		star1=(ImageView)findViewById(R.id.assessStar1);
		star2=(ImageView)findViewById(R.id.assessStar2);
		star3=(ImageView)findViewById(R.id.assessStar3);
		star4=(ImageView)findViewById(R.id.assessStar4);
		star5=(ImageView)findViewById(R.id.assessStar5);
		// 判断是否评价过
		if(SafeUtils.getInt(answer.getAnswerStar())>0){
			// 已经评价(显示分享)
			findViewById(R.id.assess_done).setVisibility(View.INVISIBLE);
			// Reached when the stored rating parses above zero. INVISIBLE hides the submit button
			// but keeps its layout space, and the stars get no listeners in this branch, so a
			// rated answer cannot be re-rated.
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showPopMenu();
				}
			});
		}else{
			// 未评价
			star1.setOnClickListener(this);
			star2.setOnClickListener(this);
			star3.setOnClickListener(this);
			star4.setOnClickListener(this);
			star5.setOnClickListener(this);
		}
		
		// The rule for submitting: with 0 stars only a hint is shown, with 1 or 2 stars a
		// confirmation layer appears first, and with 3 to 5 stars the rating is sent at once.
		findViewById(R.id.assess_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交评价
				if(assessCount==0){
					//未选星提示
					HelpUtils.showPopMenu(AnswerDetailsActivity.this, v, "请给老师的答案一个评价哦!");
				}else if(assessCount>0&&assessCount<3){
					//显示评价二次逼问框
					assessCommitLayout.setVisibility(View.VISIBLE);
					// These two listeners are set again on every tap of the submit button, and
					// each set replaces the previous one, so only one pair is ever active.
					findViewById(R.id.assess_commit_view).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//隐藏评价
							assessCommitLayout.setVisibility(View.GONE);
						}
					});
					
					// Continuing calls assess and then hides the layer. The server reply arrives
					// later through the callback.
					findViewById(R.id.assess_commit_goon).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//继续提交
							assess();
							assessCommitLayout.setVisibility(View.GONE);
						}
					});
				}else {
					//正式提交评价
					assess();
				}
			}
		});
		
		//老师历史答案返回
		teacher_answer_back=(TextView)findViewById(R.id.teacher_answer_back);
		answerDetailTitle=(TextView)findViewById(R.id.answerDetailTitle);
		// If reading the extra fails, the fallback to "" keeps the normal rating mode.
		try {
			teacherDemo=getIntent().getStringExtra("answerdetailmap");
		} catch (Exception e) {
			teacherDemo="";
		}
		// Demo mode runs after the rating branch above, so it overrides whatever that branch
		// showed.
		if(!StringUtils.isBlank(teacherDemo)){
			//隐藏评价按钮
			findViewById(R.id.assess_done).setVisibility(View.GONE);
			//显示星星
			showStar();
			
			answerDetailTitle.setText("示范题");
			teacher_answer_back.setText("老师详情");
			
			share.setVisibility(View.GONE);
			
			// setOnClickListener makes a view clickable again, so these calls must stay after the
			// listener setup above to keep the stars inert.
			star1.setClickable(false);
			star2.setClickable(false);
			star3.setClickable(false);
			star4.setClickable(false);
			star5.setClickable(false);
		}
	}
	//PopupWindow展示分享内容
	protected void showPopMenu() {
		// A new view and new listeners are built on every call. The listeners reach the shared
		// mpopupWindow field, which is assigned below, before any tap can occur.
		View view = View.inflate(this, R.layout.share_item, null);
		wxFriend=(ImageView)view.findViewById(R.id.imageView1);
		wxTimeline=(ImageView)view.findViewById(R.id.imageView2);
		Button btn_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
		btn_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		// Each target button opens the loading indicator here; share or wechatShare closes it.
		wxFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享到微信好友
				HelpUtils.loading(AnswerDetailsActivity.this);
				share(0);
			}
		});
		wxTimeline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享到微信朋友圈
				HelpUtils.loading(AnswerDetailsActivity.this);
				share(1);
			}
		});
		// A tap on the background of the root view dismisses the popup, while taps on the child
		// buttons are handled by their own listeners.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
		if(mpopupWindow == null){
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		// star1 serves only as the anchor whose window the popup attaches to; position comes from
		// Gravity.BOTTOM with zero offsets.
		mpopupWindow.showAtLocation(star1,Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
	
	//分享
	protected void share(int flag) {
		// flag 0 targets a chat and any other value targets the timeline, as mapped in
		// wechatShare. A fresh API object is created and registered on every share.
		wxApi = WXAPIFactory.createWXAPI(this,HttpServiceClient.WECHATKEY, true);
		wxApi.registerApp(HttpServiceClient.WECHATKEY);
		if(!wxApi.isWXAppInstalled()){
			HelpUtils.closeLoading();
			HelpUtils.showToast(this, "请先安装微信");
		}else{
			wechatShare(flag);
		}
	}
	/**
	 * 微信分享
	 * @param flag
	 */
	private void wechatShare(int flag) {
		// Only the message is assembled here. The request is sent from the handler after the
		// thumbnail image has downloaded on a background thread.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = HttpServiceClient.WECHATURL;
		wxMessage = new WXMediaMessage(webpage);
		wxMessage.title = "你造吗！我又用“问数学”APP应用解了道题。";
		wxMessage.description ="你造吗！我又用“问数学”APP应用解了道题。拍照智能搜题、难题老师抢答、悬赏快速解答，而且老师都是认证过的";
		// The worker writes the shared data field and then signals the handler. If getImage
		// throws, no message is sent, so nothing is shared and no voucher is requested.
		new Thread(){
			public void run() {
				try {
					data = ImageService.getImage(HttpServiceClient.WECHATIMGURL);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			};
		}.start();
		//构造一个Req
		req = new Req();
		// req is assigned on the main thread within this same call. The handler's message is
		// handled on that thread's looper only after this method returns, so handleMessage always
		// finds req set. Using the current time in milliseconds makes each tap's transaction value
		// differ.
		req.transaction = String.valueOf(System.currentTimeMillis());//transaction唯一标识一个请求
		req.message = wxMessage;
		req.scene =flag ==0? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;// SendMessageToWX.Req.WXSceneSession  是发送到聊天界面    // SendMessageToWX.Req.WXSceneTimeline 是发送到朋友圈
		// The loading indicator closes here, before the image download and the send have finished.
		HelpUtils.closeLoading();
	}
	/**
	 * Written by the download thread and read by the handler on the main thread.
	 */
	byte [] data = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				wxMessage.setThumbImage(bmp);
				// The voucher request follows the send right away, keyed by the stored user uuid.
				// It does not wait for any result from WeChat.
				wxApi.sendReq(req);
				// 添加代金券
				HttpServiceClient.getInstance().addVoucher(HelpUtils.getValue("user_info","user_uuid", AnswerDetailsActivity.this),new retrofit.Callback<DefaultResult>() {
					@Override
					public void success(DefaultResult result, Response arg1) {
						result.getResultCode().intValue();
					}
					@Override
					public void failure(RetrofitError error) {
						HelpUtils.showToast(AnswerDetailsActivity.this, "系统异常，稍后重试");
					}
				});
			}
		}
	};
	
	/**
	 * Sends the current assessCount for this answer. On a success code it swaps the submit button
	 * for the share button, so the share popup becomes reachable without reopening the screen.
	 */
	private void assess(){
		HelpUtils.loading(this);
		// The count travels as a string; for example, three selected stars send the text for 3.
		HttpServiceClient.getInstance().assessAnswer(answer.getAnswerUuid(), SafeUtils.getString(assessCount), new Callback<AnswerDetailsResult>(){
			@Override
			public void success(AnswerDetailsResult answerResult, Response arg1) {
				// Any code other than SystemParams.SUCCESS is reported as a failed rating, and the
				// submit button stays in place for another try.
				int code=answerResult.getResultCode();
				switch (code) {
				case SystemParams.SUCCESS:
					findViewById(R.id.assess_done).setVisibility(View.GONE);
					share.setVisibility(View.VISIBLE);
					share.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopMenu();
						}
					});
					
					HelpUtils.closeLoading();
					HelpUtils.showPopMenu(AnswerDetailsActivity.this, findViewById(R.id.assess_done),"评价成功,快快分享给小伙伴吧!");
					break;
				default:
					HelpUtils.closeLoading();
					HelpUtils.showPopMenu(AnswerDetailsActivity.this, findViewById(R.id.assess_done),"评价失败");
					break;
				}
			}
	
			@Override
			public void failure(RetrofitError error) {
				HelpUtils.showError(error.getMessage(), AnswerDetailsActivity.this, findViewById(R.id.assess_done),"评价失败");
				HelpUtils.closeLoading();
			}
		});
	}
	
	/**
	 * Paints the stars from the stored rating string. Blank or "0" turns them all gray. Only "1"
	 * to "5" match a branch, so any other text leaves the current drawables unchanged. The
	 * isSelect flags are not touched here.
	 */
	private void showStar(){
		if(!StringUtils.isBlank(answer.getAnswerStar())&&!"0".equals(answer.getAnswerStar())){
			if("1".equals(answer.getAnswerStar())){
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star_gray);
				star3.setBackgroundResource(R.drawable.star_gray);
				star4.setBackgroundResource(R.drawable.star_gray);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("2".equals(answer.getAnswerStar())){
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star_gray);
				star4.setBackgroundResource(R.drawable.star_gray);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("3".equals(answer.getAnswerStar())){
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star);
				star4.setBackgroundResource(R.drawable.star_gray);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("4".equals(answer.getAnswerStar())){
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star);
				star4.setBackgroundResource(R.drawable.star);
				star5.setBackgroundResource(R.drawable.star_gray);
			}else if("5".equals(answer.getAnswerStar())){
				star1.setBackgroundResource(R.drawable.star);
				star2.setBackgroundResource(R.drawable.star);
				star3.setBackgroundResource(R.drawable.star);
				star4.setBackgroundResource(R.drawable.star);
				star5.setBackgroundResource(R.drawable.star);
			}
		}else{
			star1.setBackgroundResource(R.drawable.star_gray);
			star2.setBackgroundResource(R.drawable.star_gray);
			star3.setBackgroundResource(R.drawable.star_gray);
			star4.setBackgroundResource(R.drawable.star_gray);
			star5.setBackgroundResource(R.drawable.star_gray);
		}
	}
	
	private void initData() {
		
		//确定星星
		showStar();
		//图片
		ChatMsgEntity entityIcon=new ChatMsgEntity();
		// The question image row always comes first and carries the student's icon from user_info.
		entityIcon.setUserIcon(userIcon);
		entityIcon.setType("3");
		entityIcon.setMessage(answer.getQuestionImgPath());
		entityIcon.setMsgType(false);//设置非对话用户的消息显示在左边
		mDataArrays.add(entityIcon);
		
		//问题标识
		String questionProfileType=answer.getQuestionProfileType();//获取标识
		String questionProfileTime=answer.getQuestionProfileTime();//获取时间集合
		String questionProfile = answer.getQuestionProfile();//获取内容
		String [] questionType;//标识
		String [] questionContent;//内容
		String [] questionTime;//时间
		// Type, content and time are parallel lists packed into three strings with the same
		// separator. When the type string is non-blank, content and time must also be non-null and
		// split into at least as many parts, or the indexing below throws. String.split drops
		// trailing empty pieces, so an empty last content counts as missing.
		if(!StringUtils.isBlank(questionProfileType)){
			questionType = questionProfileType.split("&question&");
			questionContent= questionProfile.split("&question&");
			questionTime=questionProfileTime.split("&question&");
			// Index i is shared by all three arrays. For example, types
			// "1&question&null&question&2" split into ["1","null","2"]; index 1 is skipped, and
			// rows are built from content[0]/time[0] and content[2]/time[2].
			for(int i=0;i<questionType.length;i++){
				ChatMsgEntity entity = new ChatMsgEntity();
				if("null".equals(questionType[i])||(StringUtils.isBlank(questionType[i]))){
					continue;
				}else{
					// Question types other than 1 and 2 still produce a row, but with no type set
					// on the entity.
					if("1".equals(questionType[i])){
						entity.setType("1");
					}else if("2".equals(questionType[i])){
						entity.setType("2");
					}
				}
				entity.setUserIcon(userIcon);
				entity.setMessage(questionContent[i]);
				entity.setTime(questionTime[i]);
				entity.setMsgType(false);//设置非对话用户的消息显示在左边
				mDataArrays.add(entity);
			}
		}
		
		//答案标识
		String answerProfileType=answer.getAnswerProfileType();//获取标识
		String answerProfileTime=answer.getAnswerProfileTime();//获取时间集合
		String answerProfile = answer.getAnswerProfile();//获取内容
		String[] answerType;
		String[] answerContent;
		String[] answerTime;
		// Built the same way as the question rows but with the "&answer&" separator. These rows
		// also accept type 3, and they carry the icon from answer.getUserIconUrl() instead of the
		// student's.
		if(!StringUtils.isBlank(answerProfileType)){
			answerType = answerProfileType.split("&answer&");
			answerContent= answerProfile.split("&answer&");
			answerTime=answerProfileTime.split("&answer&");
			for(int j=0;j<answerType.length;j++){
				ChatMsgEntity entity1 = new ChatMsgEntity();
				if("null".equals(answerType[j])||(StringUtils.isBlank(answerType[j]))){
					continue;
				}else {
					if("1".equals(answerType[j])){
						entity1.setType("1");
					}else if("2".equals(answerType[j])){
						entity1.setType("2");
					}else if("3".equals(answerType[j])){
						entity1.setType("3");
					}
				}
				entity1.setUserIcon(answer.getUserIconUrl());
				entity1.setMessage(answerContent[j]);
				entity1.setTime(answerTime[j]);
				entity1.setMsgType(true);//设置非对话用户的消息显示在右边
				mDataArrays.add(entity1);
			}
		}
		
		// The adapter is created only once every row has been added, so the list is never rebuilt
		// on this screen.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		answerDetailList.setAdapter(mAdapter);
	}
	
	
	/**
	 * Shared by the back arrow and the hardware back key, so the static player in
	 * ChatMsgViewAdapter is stopped on either exit.
	 */
	private void back() {
		ChatMsgViewAdapter.mMediaPlayer.stop();//停止播放音频
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// The back and menu keys are consumed by returning true; the menu key does nothing else.
		// All other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			//屏蔽菜单键
		}else {
			return super.onKeyDown(keyCode,event);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping star k when it is unselected selects stars 1 to k and sets the count to k.
		// Tapping it when it is selected trims the run: if star k+1 is also selected, stars above
		// k are cleared and the count becomes k; otherwise only star k is cleared and the count
		// becomes k-1.
		switch (v.getId()) {
		case R.id.assessStar1:
			if(isSelect1){
				// For example, with stars 1 to 4 selected, tapping star 1 clears 2 to 4 and sets
				// the count to 1. A second tap clears star 1 and sets the count to 0.
				if(isSelect2){
					star2.setBackgroundResource(R.drawable.star_gray);
					isSelect2=false;
					star3.setBackgroundResource(R.drawable.star_gray);
					isSelect3=false;
					star4.setBackgroundResource(R.drawable.star_gray);
					isSelect4=false;
					star5.setBackgroundResource(R.drawable.star_gray);
					isSelect5=false;
					assessCount=1;
				}else{
					star1.setBackgroundResource(R.drawable.star_gray);
					isSelect1=false;
					assessCount=0;
				}
			}else{
				star1.setBackgroundResource(R.drawable.star);
				isSelect1=true;
				 star2.setBackgroundResource(R.drawable.star_gray);
				 isSelect2=false;
				 star3.setBackgroundResource(R.drawable.star_gray);
				 isSelect3=false;
				 star4.setBackgroundResource(R.drawable.star_gray);
				 isSelect4=false;
				 star5.setBackgroundResource(R.drawable.star_gray);
				 isSelect5=false;
				 assessCount=1;
			}

			break;
			
		case R.id.assessStar2:
			if(isSelect2){
				// With stars 1 to 4 selected, star 3 is selected, so the count drops to 2. If only
				// stars 1 and 2 are selected, star 2 is cleared and the count becomes 1.
				if(isSelect3){
					star3.setBackgroundResource(R.drawable.star_gray);
					isSelect3=false;
					star4.setBackgroundResource(R.drawable.star_gray);
					isSelect4=false;
					star5.setBackgroundResource(R.drawable.star_gray);
					isSelect5=false;
					assessCount=2;
				}else{
					star2.setBackgroundResource(R.drawable.star_gray);
					isSelect2=false;
					assessCount=1;
				}
			}else{
				star2.setBackgroundResource(R.drawable.star);
				isSelect2=true;
				star1.setBackgroundResource(R.drawable.star);
				isSelect1=true;
				
				star3.setBackgroundResource(R.drawable.star_gray);
				isSelect3=false;
				star4.setBackgroundResource(R.drawable.star_gray);
				isSelect4=false;
				star5.setBackgroundResource(R.drawable.star_gray);
				isSelect5=false;
				assessCount=2;
			}
			break;
			
		case R.id.assessStar3:
			if(isSelect3){
				// The same trim rule applies: star 4 decides whether to keep three stars or fall
				// back to two.
				if(isSelect4){
					star4.setBackgroundResource(R.drawable.star_gray);
					isSelect4=false;
					star5.setBackgroundResource(R.drawable.star_gray);
					isSelect5=false;
					assessCount=3;
				}else{
					star3.setBackgroundResource(R.drawable.star_gray);
					isSelect3=false;
					assessCount=2;
				}
			}else{
				star3.setBackgroundResource(R.drawable.star);
				isSelect3=true;
				star2.setBackgroundResource(R.drawable.star);
				isSelect2=true;
				star1.setBackgroundResource(R.drawable.star);
				isSelect1=true;
				star4.setBackgroundResource(R.drawable.star_gray);
				isSelect4=false;
				star5.setBackgroundResource(R.drawable.star_gray);
				isSelect5=false;
				assessCount=3;
			}
			break;
			
		case R.id.assessStar4:
			if(isSelect4){
				// When star 5 is selected, only it is cleared and the count becomes 4. Otherwise
				// star 4 is the top star and is cleared, leaving 3.
				if(isSelect5){
					star5.setBackgroundResource(R.drawable.star_gray);
					isSelect5=false;
					assessCount=4;
				}else{
					star4.setBackgroundResource(R.drawable.star_gray);
					isSelect4=false;
					assessCount=3;
				}
			}else{
				star4.setBackgroundResource(R.drawable.star);
				isSelect4=true;
				star3.setBackgroundResource(R.drawable.star);
				isSelect3=true;
				star2.setBackgroundResource(R.drawable.star);
				isSelect2=true;
				star1.setBackgroundResource(R.drawable.star);
				isSelect1=true;
				star5.setBackgroundResource(R.drawable.star_gray);
				isSelect5=false;
				assessCount=4;
			}
			break;
			
		case R.id.assessStar5:
			// Star 5 is the top star, so a tap on it either selects all five or clears only
			// itself.
			if(isSelect5){
				star5.setBackgroundResource(R.drawable.star_gray);
				isSelect5=false;
				assessCount=4;
			}else{
				star5.setBackgroundResource(R.drawable.star);
				isSelect5=true;
				star4.setBackgroundResource(R.drawable.star);
				isSelect4=true;
				star3.setBackgroundResource(R.drawable.star);
				isSelect3=true;
				star2.setBackgroundResource(R.drawable.star);
				isSelect2=true;
				star1.setBackgroundResource(R.drawable.star);
				isSelect1=true;
				assessCount=5;
			}
			break;

		default:
			break;
		}
	}
	
}
