/*
 * Supplies three fixed grade labels to a list view and acts as a one-shot picker. When a label is
 * tapped, it is copied into a static text view on the screen selected by activityName and the
 * hosting activity finishes. Row views are recycled through a holder kept in the view tag. Only
 * the "allteacher" target is also notified through its handler.
 */
package com.obdezo.student.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MiddleSchoolAdapter extends BaseAdapter {
	private String[] middleStrs = { "初一", "初二", "初三"};
	private List<String> middleList = new ArrayList<String>();
	private LayoutInflater inflater = null;
	private Activity context;
	/**
	 * Chooses where a tapped label goes: "mydetail", "allteacher", or the registration grade field
	 * for any other value, including null.
	 */
	private String activityName;

	public MiddleSchoolAdapter(Activity context, String activityName) {
		middleList.addAll(Arrays.asList(middleStrs));
		this.context = context;
		this.activityName = activityName;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return middleList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; the label is taken from middleList when binding.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		HolderGradeItemView holderGradeItemView = null;
		// view为空，视为第一次显示
		if (view == null) {
			holderGradeItemView = new HolderGradeItemView();
			view = inflater.inflate(R.layout.grade_item, null);
			holderGradeItemView.text = (TextView) view
					.findViewById(R.id.content);
			// Caching the holder in the tag avoids repeated view lookups when rows are recycled.
			view.setTag(holderGradeItemView);
		} else {
			holderGradeItemView = (HolderGradeItemView) view.getTag();
		}
		holderGradeItemView.text.setText(middleList.get(position));
		// Rebinding the listener each time keeps the captured position correct for recycled rows.
		holderGradeItemView.text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("mydetail".equals(activityName)) {
					MyDetailsActivity.my_grade_text.setText(middleList.get(position));
				}else if("allteacher".equals(activityName)){
					AllTeachersActivity.teacher_grade.setText(middleList.get(position));
					// Sends MSG_NOTIFY so the teacher list can act on the new grade.
					AllTeachersActivity.handler.sendEmptyMessage(AllTeachersActivity.MSG_NOTIFY);
				}else
				{
					RegisterActivity.grade.setText(middleList.get(position));
				}
				// Closing the picker returns the user to the screen whose field was just set.
				context.finish();
			}
		});
		return view;

	}

}
