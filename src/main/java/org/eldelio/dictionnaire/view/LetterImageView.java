/*
 * Draws a filled circle or rectangle behind centred white text. The fill colour is chosen from
 * R.array.colors by the text's hash, so the same text always gets the same colour.
 */
package org.eldelio.dictionnaire.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.eldelio.dictionnaire.R;

/**
 * 在彩色的圆形（或方形）底上画一个字（如课文序号），底色按这个字从 R.array.colors 中选。
 */
public class LetterImageView extends ImageView {
	private String letter = "";
	private boolean oval;
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetter(String letter) {
		this.letter = letter;
		String[] colors = getResources().getStringArray(R.array.colors);
		// Every entry must parse with Color.parseColor, such as "#RRGGBB". The absolute hash
		// modulo the array length picks the index.
		backgroundPaint.setColor(Color.parseColor(colors[Math.abs(letter.hashCode()) % colors.length]));
		invalidate();
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (oval) {
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, backgroundPaint);
		} else {
			canvas.drawRect(0, 0, w, h, backgroundPaint);
		}
		// The text size is half the shorter side. Since ascent is negative, a baseline at (h -
		// descent - ascent) / 2 centres the glyph box vertically.
		textPaint.setTextSize(Math.min(w, h) / 2f);
		canvas.drawText(letter, w / 2f, (h - textPaint.descent() - textPaint.ascent()) / 2f, textPaint);
	}
}
