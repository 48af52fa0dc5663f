/*
 * Draws multi-line text with one paint, which holds its size, colour and typeface; the line array
 * sets both drawing and intrinsic size.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text over the area, one line per line break, 32sp.
 */
public class TextDrawable extends DrawableObject {
	private String[] mLines;

	public TextDrawable(Context context, String text) {
		super(context);
		mPaint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setColor(Color.BLACK);
		setText(text);
	}

	public void setText(String text) {
		// The -1 limit keeps trailing empty lines: "a\n" gives two lines, both counted in the
		// height.
		mLines = text.split("\n", -1);
		invalidateSelf();
	}

	public String getText() {
		return String.join("\n", mLines);
	}

	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		invalidateSelf();
	}

	public Typeface getTypeface() {
		return mPaint.getTypeface();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	public int getColor() {
		return mPaint.getColor();
	}

	private float lineHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so this is the full line height.
		return fm.descent - fm.ascent;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		float ascent = mPaint.getFontMetrics().ascent;
		for (int i = 0; i < mLines.length; i++)
			canvas.drawText(mLines[i], 0, i * lineHeight() - ascent, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Starts at 1, so empty text is still 1px wide.
		float w = 1;
		for (String line : mLines)
			w = Math.max(w, mPaint.measureText(line));
		return (int) Math.ceil(w);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) Math.ceil(lineHeight() * mLines.length);
	}

	@Override
	public int getType() {
		return TYPE_TEXT;
	}
}
