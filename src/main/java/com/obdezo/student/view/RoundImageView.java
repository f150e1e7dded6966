/*
 * Draws its image cropped to a centred circle, with up to two rings around it whose colours and
 * shared thickness come from XML attributes. The rings take room from the circle, and a colour of
 * 0 turns a ring off.
 */
package com.obdezo.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdezo.student.R;

/**
 * 
 类 名 : RoundImageView
 功 能 : 圆形头像，可带内外两层边框
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		// All three attributes default to 0, so without them no rings are drawn and the circle
		// fills the view.
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		// 有几层边框（颜色为0表示不画该层）
		int borders = (mBorderInsideColor != 0 ? 1 : 0)
				+ (mBorderOutsideColor != 0 ? 1 : 0);
		float cx = width / 2f;
		float cy = height / 2f;
		// For a 100x80 view with thickness 4 and both rings, radius is 40 - 8 = 32.
		float radius = Math.min(width, height) / 2f - borders
				* mBorderThickness;

		// 图片按中心裁剪缩放到圆内
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius
				/ bitmap.getHeight());
		// A 200x100 bitmap in a 64 px circle scales by max(0.32, 0.64) = 0.64 to 128x64 and is
		// shifted so its centre meets the circle's, cutting off the sides.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy
				- bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
		// Cleared so the rings below are stroked in plain colour, not with the image.
		mPaint.setShader(null);

		// 边框：内层紧贴图片，外层在内层之外
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
		// A stroke is centred on its path, so half a thickness out puts the ring against the image
		// edge; the outer ring moves out a full thickness more, or takes this spot when there is
		// no inner ring.
		float ringRadius = radius + mBorderThickness / 2f;
		if (mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, ringRadius, mPaint);
			ringRadius += mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, ringRadius, mPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rendered into a new ARGB bitmap on each draw, at their intrinsic
		// size or, when that is missing, the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
