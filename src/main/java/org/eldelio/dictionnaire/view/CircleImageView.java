/*
 * Draws a BitmapDrawable as a circle that fills the shorter side of the padded area, scaled to
 * cover it and centred, with an optional white ring on its edge. Drawables that are not bitmaps
 * fall back to normal ImageView drawing. mBorderWidth is protected, so subclasses can change it
 * after construction.
 */
package org.eldelio.dictionnaire.view;

import android.content.Context;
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

/**
 * 圆形图片（头像），外加一圈白边
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int mBorderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 2 dp converted to pixels, for example 4 px at density 2.0.
		mBorderWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)
				|| ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width, height) / 2f;
		// A view with no room inside its padding draws nothing.
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// 按短边缩放，居中裁成圆形
		float scale = 2 * radius
				/ Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200x100 bitmap in a circle of radius 50 gets scale 1.0. It is then shifted so
		// its centre lands on (cx, cy), cropping 50 px from each side horizontally.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// After the covering scale the circle stays inside the bitmap, so the CLAMP mode only
		// matters at the very edges.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		mBitmapPaint.setShader(shader);
		// The image circle shrinks by the full border width. The stroke is centred at radius minus
		// half the width, so it covers exactly the band between the two circles.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
