/*
 * Shows four intro pages in a ViewFlipper with a row of four indicator dots. A horizontal fling
 * moves one page at a time without wrapping, and the button on the fourth page opens the main
 * guide screen. Touch events go to a GestureDetector in dispatchTouchEvent before normal dispatch,
 * so swipes are recognised anywhere on the screen while child views still get their clicks.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.obdezo.student.utils.HelpUtils;

/**
 * 第一次进入时的引导页面，左右滑动切换四页，最后一页进入主页
 */
public class NavActivity extends Activity {
	private ViewFlipper flipper;// 引导页容器
	private ImageView[] points;// 页面指示点
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step_nav);
		initView();
	}

	private void initView() {
		flipper = (ViewFlipper) findViewById(R.id.viewpager);
		flipper.addView(View.inflate(this, R.layout.step_one, null));
		flipper.addView(View.inflate(this, R.layout.step_two, null));
		flipper.addView(View.inflate(this, R.layout.step_three, null));
		View last = View.inflate(this, R.layout.step_four, null);
		flipper.addView(last);

		// The dots must match the four flipper pages one to one by index, since showPoint compares
		// each index with the displayed child.
		points = new ImageView[] { (ImageView) findViewById(R.id.iv1),
				(ImageView) findViewById(R.id.iv2),
				(ImageView) findViewById(R.id.iv3),
				(ImageView) findViewById(R.id.iv4) };
		showPoint();

		// 最后一页的按钮进入主页
		Button start = (Button) last.findViewById(R.id.button1);
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpUtils.skipActivity(NavActivity.this, MainGuideActivity.class);
			}
		});

		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				// A positive dx means the finger moved left. For example, a fling from x 500 to x
				// 350 gives dx 150, which passes the 100-pixel threshold, so the next page shows
				// unless the last one is already displayed.
				float dx = e1.getX() - e2.getX();
				// 向左滑动到下一页，向右滑动回上一页，首尾不循环
				if (dx > 100 && flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
					flipper.showNext();
				} else if (dx < -100 && flipper.getDisplayedChild() > 0) {
					flipper.showPrevious();
				} else {
					// Short flings, and flings past the first or last page, are not consumed and
					// leave the dots unchanged.
					return false;
				}
				showPoint();
				return true;
			}
		});
	}

	// 当前页的指示点高亮
	private void showPoint() {
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == flipper.getDisplayedChild() ? R.drawable.login_point_selected
					: R.drawable.login_point);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 先交给手势判断滑动，页面上的按钮照常接收点击
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
