package com.lorranix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that strikes its text through while addStrike is set (a previous price).
 */
public class CustomTextView extends TextView {
	public boolean addStrike;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getPaint().setStrikeThruText(addStrike);
		super.onDraw(canvas);
	}
}
