/*
 * Stand-in for the BadgeView widget (com.jauker.widget.BadgeView), which no registry serves: a
 * small red round count badge laid over the top right corner of a target view. The badge is
 * hidden while its count is 0.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	private int badgeCount;

	public BadgeView(Context context) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.RED);
		setBackground(bg);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setBadgeCount(0);
	}

	/** Lays the badge over the target, into the target's parent FrameLayout. */
	public void setTargetView(View target) {
		// The library's BadgeView wraps a target whose parent is not a FrameLayout in a new
		// FrameLayout. This stub casts instead, so such a target throws.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		((FrameLayout) target.getParent()).addView(this);
	}

	/** Margins from the target's edges, in pixels (the caller converts from dp). */
	public void setBadgeMargin(int left, int top, int right, int bottom) {
		// The library's method takes dp, not pixels.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		setLayoutParams(lp);
	}

	public void setBadgeCount(int count) {
		badgeCount = count;
		setText(String.valueOf(count));
		setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	public int getBadgeCount() {
		return badgeCount;
	}
}
