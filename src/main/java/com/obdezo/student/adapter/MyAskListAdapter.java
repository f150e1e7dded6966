/*
 * Binds a list of Question objects to rows of my_ask_list_item and, on tap, loads the answer
 * details for answered questions. getView fills each row with the price, then either a spent
 * amount with a 0–5 star rating or a status image, and a date header that
 * SystemParams.dateHeaderMap limits to one row per formatted day. Question images come from a
 * Universal Image Loader set up in the constructor with a cache folder under external storage.
 * Tapping a row shows a waiting message for status "2" or "3"; otherwise an async
 * HttpServiceClient call stores the returned Answer in SystemParams.answerDetailMap and then
 * starts AnswerDetailsActivity.
 */
package com.obdezo.student.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.student.AnswerDetailsActivity;
import com.obdezo.student.R;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.Answer;
import com.obdezo.student.jsonmodel.AnswerDetailsResult;
import com.obdezo.student.jsonmodel.Question;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的提问列表适配器
 * 
 * */
public class MyAskListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied, so later changes to it show after the
	 * view is refreshed; null is read as an empty list by getCount.
	 */
	private ArrayList<Question> list;
	private Activity context;//上下文
	private LayoutInflater inflater = null;	//布局生成器
	private ImageLoader mImageLoader;	//用来加载图片
	private DisplayImageOptions options; //图片显示选项
	//内存卡路径
	protected static File extDir = Environment.getExternalStorageDirectory();
	
	/**
	 * The image cache folder is extDir plus "/askmath/myask". SafeUtils.checkPathExist runs on it
	 * before the loader is built with that path, and ic_launcher is passed as the drawable for the
	 * display options.
	 */
	public MyAskListAdapter(Activity context,
			ArrayList<Question> questionList) {
		this.context = context;
		this.list	 = questionList;

		inflater = LayoutInflater.from(context);	
		//图片加载器
		String tempPath = extDir.getPath()+"/askmath/myask";
		SafeUtils.checkPathExist(tempPath);
		// mImageLoader is still null when passed in here, so the loader this adapter uses is the
		// one initImageLoader returns.
		mImageLoader = HelpUtils.initImageLoader(context, mImageLoader, tempPath);
		options = HelpUtils.getDisplayImageOptions(R.drawable.ic_launcher);
	}
	
	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView is not asked for any position.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Question; getView reads list directly
		// instead of going through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
			// Holder pattern: child views are looked up once when a row is inflated and kept in
			// the view's tag, so a recycled row reuses them without findViewById.
			HolderView holderView = null;
			if(view==null){
				holderView = new HolderView();
				view = inflater.inflate(R.layout.my_ask_list_item, null);
				holderView.questionImg = (ImageView)view.findViewById(R.id.questionImg);
				holderView.statusImg = (ImageView)view.findViewById(R.id.statusImg);
				holderView.toplayout = (RelativeLayout)view.findViewById(R.id.my_ask_item_toplayout);
				holderView.weekday = (TextView)view.findViewById(R.id.item_ask_weekday);
				holderView.datetime = (TextView)view.findViewById(R.id.item_ask_datetime);
				holderView.askItemLayout = (LinearLayout)view.findViewById(R.id.askItemLayout);
				holderView.star1 = (ImageView)view.findViewById(R.id.star1);
				holderView.star2 = (ImageView)view.findViewById(R.id.star2);
				holderView.star3 = (ImageView)view.findViewById(R.id.star3);
				holderView.star4 = (ImageView)view.findViewById(R.id.star4);
				holderView.star5 = (ImageView)view.findViewById(R.id.star5);
				holderView.xiaofeiLayout = (RelativeLayout)view.findViewById(R.id.xiaofeiLayout);
				holderView.xiaofeiText = (TextView)view.findViewById(R.id.xiaofeiText);
				holderView.askQuestionPrice = (TextView)view.findViewById(R.id.askQuestionPrice);
				view.setTag(holderView);
			}else{
				holderView = (HolderView)view.getTag();
			}
			
			final Question question = list.get(position);
			// The price is shown with "分" appended, e.g. a price of 10 shows "10分".
			holderView.askQuestionPrice.setText( question.getPrice() + "分" );
			
			// A non-blank lessCount picks the spent-amount layout: the status image is hidden, the
			// text reads e.g. "消费 5分", and the stars are set from answerStar.
			if( !StringUtils.isBlank(question.getLessCount()) ){
				holderView.xiaofeiLayout.setVisibility(View.VISIBLE);
				holderView.statusImg.setVisibility(View.GONE);
				holderView.xiaofeiText.setText("消费 "+question.getLessCount()+"分");
				
				// answerStar is compared as the strings "0" to "5", and that many stars from star1
				// upward get the lit drawable, e.g. "3" lights star1 to star3 and grays star4 and
				// star5.
				if( "0".equals( question.getAnswerStar() )){
					holderView.star1.setBackgroundResource(R.drawable.star_gray);
					holderView.star2.setBackgroundResource(R.drawable.star_gray);
					holderView.star3.setBackgroundResource(R.drawable.star_gray);
					holderView.star4.setBackgroundResource(R.drawable.star_gray);
					holderView.star5.setBackgroundResource(R.drawable.star_gray);
				}
				else if( "1".equals( question.getAnswerStar() ) ){
					holderView.star1.setBackgroundResource(R.drawable.star);
					holderView.star2.setBackgroundResource(R.drawable.star_gray);
					holderView.star3.setBackgroundResource(R.drawable.star_gray);
					holderView.star4.setBackgroundResource(R.drawable.star_gray);
					holderView.star5.setBackgroundResource(R.drawable.star_gray);
				}
				else if( "2".equals( question.getAnswerStar() ) ){
					holderView.star1.setBackgroundResource(R.drawable.star);
					holderView.star2.setBackgroundResource(R.drawable.star);
					holderView.star3.setBackgroundResource(R.drawable.star_gray);
					holderView.star4.setBackgroundResource(R.drawable.star_gray);
					holderView.star5.setBackgroundResource(R.drawable.star_gray);
				}
				else if( "3".equals( question.getAnswerStar() ) ){
					holderView.star1.setBackgroundResource(R.drawable.star);
					holderView.star2.setBackgroundResource(R.drawable.star);
					holderView.star3.setBackgroundResource(R.drawable.star);
					holderView.star4.setBackgroundResource(R.drawable.star_gray);
					holderView.star5.setBackgroundResource(R.drawable.star_gray);
				}
				else if( "4".equals( question.getAnswerStar() ) ){
					holderView.star1.setBackgroundResource(R.drawable.star);
					holderView.star2.setBackgroundResource(R.drawable.star);
					holderView.star3.setBackgroundResource(R.drawable.star);
					holderView.star4.setBackgroundResource(R.drawable.star);
					holderView.star5.setBackgroundResource(R.drawable.star_gray);
				}
				else if( "5".equals( question.getAnswerStar() ) ){
					holderView.star1.setBackgroundResource(R.drawable.star);
					holderView.star2.setBackgroundResource(R.drawable.star);
					holderView.star3.setBackgroundResource(R.drawable.star);
					holderView.star4.setBackgroundResource(R.drawable.star);
					holderView.star5.setBackgroundResource(R.drawable.star);
				}
			}else{
				// Without a lessCount the row shows a status image and hides the spent layout;
				// status "2" to "5" select my_ask1 to my_ask4 in turn.
				holderView.xiaofeiLayout.setVisibility(View.GONE);
				holderView.statusImg.setVisibility(View.VISIBLE);
				
				if( "2".equals(question.getStatus()) ){	//待抢答
					holderView.statusImg.setBackgroundResource(R.drawable.my_ask1);
				}
				else if( "3".equals(question.getStatus()) ){ //解答中
					holderView.statusImg.setBackgroundResource(R.drawable.my_ask2);
				}
				else if( "4".equals(question.getStatus()) ){
					holderView.statusImg.setBackgroundResource(R.drawable.my_ask3);
				}
				else if( "5".equals(question.getStatus()) ){
					holderView.statusImg.setBackgroundResource(R.drawable.my_ask4);
				}
			}
			
			//每一天只出现一个日期标题
			String questionTime = SafeUtils.convertLongToString(SafeUtils.getLong(question.getCreateTime()),"yyyy年MM月dd日");
			// Only one row per day shows a date header. SystemParams.dateHeaderMap records, for each
			// formatted date, the position that showed it. A row shows the header if no position
			// is stored for its date, or if the stored position is its own, and then it stores
			// itself. Example: rows 0 and 1 have the same day. Row 0 stores that date with 0 and
			// shows the header. Row 1 finds 0, not 1, and hides it.
			if( null!= (SystemParams.dateHeaderMap.get(questionTime)) && position != SystemParams.dateHeaderMap.get(questionTime)){
				holderView.toplayout.setVisibility(View.GONE);
			}else{
				holderView.toplayout.setVisibility(View.VISIBLE);
				// The weekday and the formatted date both come from createTime read as a long, so
				// the two header texts always describe the same day.
				holderView.weekday.setText(SafeUtils.getWeekday(SafeUtils.getLong(question.getCreateTime())));
				holderView.datetime.setText( questionTime );
				SystemParams.dateHeaderMap.put(questionTime, position);
			}
			
			//加载图片
			mImageLoader.displayImage(question.getImgHttpUrl(), holderView.questionImg, options);

			// A new listener is set on every bind and replaces the one a recycled row had, so each
			// tap acts on the final question captured for this position.
			holderView.askItemLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View view) {
					// Only statuses "2" and "3" stop at a pop-up message; every other status,
					// including ones not listed, requests the answer details.
					if( "2".equals( question.getStatus()) ){
						HelpUtils.showPopMenu(context, view , "正在等待老师抢答,请耐心等待!");
					}
					else if("3".equals( question.getStatus()) ){
						HelpUtils.showPopMenu(context, view , "老师正在解答中,请耐心等待!");
					}
					else{
						// The loading indicator is shown before the async request and closed in
						// both success and failure.
						HelpUtils.loading(context);
						
						HttpServiceClient.getInstance().getAnswerDetail( question.getUuid(), new Callback<AnswerDetailsResult>(){
							@Override
							public void success(AnswerDetailsResult result,Response response) {
								Answer answer = result.getDatas();
								
								// The Answer goes into the shared map under the fixed key
								// "answerdetailmap" before the activity starts; each later tap
								// overwrites it.
								SystemParams.answerDetailMap.put("answerdetailmap", answer);
								HelpUtils.skipActivityNoFinish(context, AnswerDetailsActivity.class);
								
								HelpUtils.closeLoading();
							}
							@Override
							public void failure(RetrofitError error) {
								HelpUtils.closeLoading();
								// On failure the error's message and a fixed fallback text are
								// passed to showError, anchored to the tapped view.
								HelpUtils.showError(error.getMessage(), context, view,"获取答案详情失败");
							}
						});
						
					}
				}
			});
			
			// The same view, new or recycled, is returned with all of its fields reset for this
			// position.
			return view;
	    }
	 /**
     * ViewHolder 优化
     */
    public final class HolderView{
    	
    	public TextView askQuestionPrice;
    	public ImageView questionImg;
    	public ImageView statusImg;
    	public RelativeLayout toplayout;
    	public TextView weekday;
    	public TextView datetime;
    	public LinearLayout askItemLayout; //整个Item布局
    	
    	ImageView star1;
    	ImageView star2;
    	ImageView star3;
    	ImageView star4;
    	ImageView star5;
    	
    	public ImageView xiaofeiImg;
    	public RelativeLayout xiaofeiLayout;
    	public TextView xiaofeiText;
    }
}
