/*
 * Offers three fixed senior-school grade labels as a pick list and, on tap, hands the chosen label
 * back to the screen named by activityName. The labels are copied from an array into a list at
 * construction, getView binds one label per row, and the click writes it into a static TextView of
 * MyDetailsActivity, AllTeachersActivity or RegisterActivity before finishing the hosting
 * Activity.
 */
package com.obdezo.student.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdezo.student.AllTeachersActivity;
import com.obdezo.student.MyDetailsActivity;
import com.obdezo.student.R;
import com.obdezo.student.RegisterActivity;
import com.obdezo.student.model.HolderGradeItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeniorSchoolAdapter extends BaseAdapter{
	
	private String[] seniorStrs = {"高一", "高二","高三"};
	/**
	 * Filled from seniorStrs in the constructor, so positions 0, 1 and 2 map to the three labels
	 * in array order.
	 */
	private List<String> seniorList = new ArrayList<String>();
	private Activity context;//上下文
	private LayoutInflater inflater = null;	//布局生成器
	private String activityName;
	
	public SeniorSchoolAdapter(Activity context, String activityName){
		
		seniorList.addAll( Arrays.asList( seniorStrs ) );

		this.context = context;
		this.activityName = activityName;
		
		inflater = LayoutInflater.from(context);	
		
	}

	@Override
	public int getCount() {
		// Always 3, the size of the fixed label list.
		return seniorList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		HolderGradeItemView holderGradeItemView = null;
		
		// Holder pattern: the label TextView is looked up once per inflated row and kept in the
		// view's tag.
		if(view==null){
			holderGradeItemView = new HolderGradeItemView();
			view = inflater.inflate(R.layout.grade_item, null);
			holderGradeItemView.text = (TextView)view.findViewById(R.id.content);
			view.setTag(holderGradeItemView);
		}else{
			holderGradeItemView = (HolderGradeItemView)view.getTag();
		}
		
		holderGradeItemView.text.setText( seniorList.get(position) );
		
		// The listener sits on the label's TextView, so only taps on the text pick a grade.
		holderGradeItemView.text.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
				// activityName picks where the chosen grade is written. "mydetail" and
				// "allteacher" go to those screens, and any other value goes to RegisterActivity.
				// The all-teachers screen is also sent MSG_NOTIFY.
				if("mydetail".equals(activityName)){
					MyDetailsActivity.my_grade_text.setText(seniorList.get(position));
				}else if("allteacher".equals(activityName)){
					AllTeachersActivity.teacher_grade.setText(seniorList.get(position));
					AllTeachersActivity.handler.sendEmptyMessage(AllTeachersActivity.MSG_NOTIFY);
				}else{
					RegisterActivity.grade.setText(seniorList.get(position));
				}
				// context is the Activity hosting the list, so finishing it closes the picker
				// after the label has been written.
				context.finish();
				
			}
			
		});
		
		return view;
	}

}
