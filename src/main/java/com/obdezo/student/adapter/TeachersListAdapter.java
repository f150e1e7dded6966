/*
 * Binds Teacher objects to rows of teachers_list_item and opens a teacher's detail screen on tap.
 * The constructor sets up a Universal Image Loader with a cache folder under external storage and
 * default_portrait as the display drawable. getView fills name, grade and address, rating
 * percentage, portrait and a five-star display from the teacher's star string. A tap stores the
 * Teacher in SystemParams.teacherMap under "teacher" and then starts TeacherDetailActivity.
 */
package com.obdezo.student.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.student.R;
import com.obdezo.student.TeacherDetailActivity;
import com.obdezo.student.jsonmodel.Teacher;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.SystemParams;
import com.obdezo.student.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 老师列表适配器
 * 
 * */
public class TeachersListAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Held by reference, not copied; getCount reads a null list as 0 rows, while getItem indexes
	 * into it directly.
	 */
	private ArrayList<Teacher> teachers;
	private LayoutInflater inflater = null;
	
	//内存卡路径
	protected static File extDir = Environment.getExternalStorageDirectory();
	//图片加载类
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	public TeachersListAdapter(Activity context, ArrayList<Teacher> teachers){
		
		this.context = context;
		this.teachers = teachers;
		inflater = LayoutInflater.from(context);
		
		// The image cache folder is extDir plus "/askmath/teachers", checked with
		// SafeUtils.checkPathExist before it is passed to the loader.
		String tempPath = extDir.getPath()+"/askmath/teachers";
		SafeUtils.checkPathExist(tempPath);
		// mImageLoader is still null here, so the loader in use is the one initImageLoader
		// returns.
		mImageLoader = HelpUtils.initImageLoader(context, mImageLoader, tempPath);
		options = HelpUtils.getDisplayImageOptions(R.drawable.default_portrait);
	}
	
	@Override
	public int getCount() {
		return teachers==null?0:teachers.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Unlike getItemId, this returns the Teacher itself, and getView relies on that by casting
		// the result.
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Holder pattern: child views are found once per inflated row and kept in the tag, so
		// recycled rows skip findViewById.
		HolderView holderView = null;
		if(view==null){
			holderView = new HolderView();
			view = inflater.inflate(R.layout.teachers_list_item, null);
			holderView.star1 = (ImageView)view.findViewById(R.id.star1);
			holderView.star2 = (ImageView)view.findViewById(R.id.star2);
			holderView.star3 = (ImageView)view.findViewById(R.id.star3);
			holderView.star4 = (ImageView)view.findViewById(R.id.star4);
			holderView.star5 = (ImageView)view.findViewById(R.id.star5);
			holderView.teacher_name = (TextView)view.findViewById(R.id.teacher_name);
			holderView.teacher_address = (TextView)view.findViewById(R.id.teacher_address);
			holderView.usericon_img = (RoundImageView)view.findViewById(R.id.usericon_img);
			holderView.teacher_price = (TextView)view.findViewById(R.id.teacher_price);
			holderView.teacher_item_layout = (RelativeLayout)view.findViewById(R.id.teacher_item_layout);
			view.setTag(holderView);
		}else{
			holderView = (HolderView)view.getTag();
		}
		
		final Teacher teacher = (Teacher)getItem(position);
		
		// A null name becomes an empty string; grade and address are concatenated as they are, so
		// a null one prints as "null". For grade "高二" the text is " 高二/" followed by the address.
		holderView.teacher_name.setText( teacher.getName() == null ?"" :teacher.getName());
		holderView.teacher_address.setText( " " + teacher.getGrade() + "/" + teacher.getAddress() );
		// The rating is shown as a percentage, e.g. 95 gives " 好评:95%".
		holderView.teacher_price.setText(" 好评:"+teacher.getRating()+"%");
		
		// The portrait is loaded asynchronously into the round image view with the options built
		// in the constructor.
		mImageLoader.displayImage(teacher.getIcon(), holderView.usericon_img, options);
		
		// Stars are set as image sources here. "1" to "5" light that many stars; "0" or any other
		// value shows all five gray, whatever a recycled row last showed.
		if("1".equals( teacher.getStar() )){
			holderView.star1.setImageResource(R.drawable.star);
			holderView.star2.setImageResource(R.drawable.star_gray);
			holderView.star3.setImageResource(R.drawable.star_gray);
			holderView.star4.setImageResource(R.drawable.star_gray);
			holderView.star5.setImageResource(R.drawable.star_gray);
		}
		else if("2".equals( teacher.getStar() )){
			holderView.star1.setImageResource(R.drawable.star);
			holderView.star2.setImageResource(R.drawable.star);
			holderView.star3.setImageResource(R.drawable.star_gray);
			holderView.star4.setImageResource(R.drawable.star_gray);
			holderView.star5.setImageResource(R.drawable.star_gray);
		}
		else if("3".equals( teacher.getStar() )){
			holderView.star1.setImageResource(R.drawable.star);
			holderView.star2.setImageResource(R.drawable.star);
			holderView.star3.setImageResource(R.drawable.star);
			holderView.star4.setImageResource(R.drawable.star_gray);
			holderView.star5.setImageResource(R.drawable.star_gray);
		}
		else if("4".equals( teacher.getStar() )){
			holderView.star1.setImageResource(R.drawable.star);
			holderView.star2.setImageResource(R.drawable.star);
			holderView.star3.setImageResource(R.drawable.star);
			holderView.star4.setImageResource(R.drawable.star);
			holderView.star5.setImageResource(R.drawable.star_gray);
		}
		else if("5".equals( teacher.getStar() )){
			holderView.star1.setImageResource(R.drawable.star);
			holderView.star2.setImageResource(R.drawable.star);
			holderView.star3.setImageResource(R.drawable.star);
			holderView.star4.setImageResource(R.drawable.star);
			holderView.star5.setImageResource(R.drawable.star);
		}
		else{
			holderView.star1.setImageResource(R.drawable.star_gray);
			holderView.star2.setImageResource(R.drawable.star_gray);
			holderView.star3.setImageResource(R.drawable.star_gray);
			holderView.star4.setImageResource(R.drawable.star_gray);
			holderView.star5.setImageResource(R.drawable.star_gray);
		}
		
		// A fresh listener is set on every bind and replaces the one a recycled row had, so a tap
		// always uses the teacher captured for this position.
		holderView.teacher_item_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Stored under the fixed key "teacher" before the detail screen is started; each
				// tap overwrites the previous entry.
				SystemParams.teacherMap.put("teacher", teacher);
				
				HelpUtils.skipActivityNoFinish(context, TeacherDetailActivity.class);
				
			}
		});
		
		
		return view;
	}
	
 	
	/**
	 * Holds the child views of one inflated row; the fields are package-private and are set only
	 * in getView.
	 */
	public class HolderView{
		TextView  teacher_name;
		TextView teacher_address;
		TextView teacher_price;
		RoundImageView usericon_img;
		RelativeLayout teacher_item_layout;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
	}
	
 }
